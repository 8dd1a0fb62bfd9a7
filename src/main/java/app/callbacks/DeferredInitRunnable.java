/*
 * Completes MainActivity's set-up on the UI thread once the WebSocket connects, as posted by
 * MainActivityHolder.onConnected, and then starts SessionCheckTask.
 */
package app.callbacks;

import android.view.View;

import app.session2.SessionPrefs;

import com.briletia.msebroker.activities.MainActivity;

/**
 * Finishes setting up MainActivity and starts the SessionCheckTask.
 */
public class DeferredInitRunnable implements Runnable {

    public final MainActivityHolder host;

    public DeferredInitRunnable(MainActivityHolder host) {
        this.host = host;
    }

    @Override
    public void run() {
        MainActivity activity = host.activity;
        activity.loginPending = false;

        if (activity.loadingLayout != null) {
            activity.loadingLayout.setVisibility(View.VISIBLE);
        }

        activity.loadAccounts();
        activity.popFragment(true);
        activity.ensureGridMenu();
        activity.applyStatusBar(false);
        activity.applyMenuStyle();

        // Cleared before the task runs, because SessionCheckTask.onPostExecute skips all
        // refreshing while loggedOut is set.
        MainActivity.loggedOut = false;
        if (activity.toolbar != null) {
            activity.toolbar.setVisibility(View.VISIBLE);
        }
        activity.startStreaming();
        // prefs must exist before execute(), since the task's background step reads the user id
        // from it.
        if (activity.prefs == null) {
            activity.prefs = SessionPrefs.getInstance(activity);
        }
        new SessionCheckTask(activity).execute();
    }
}
