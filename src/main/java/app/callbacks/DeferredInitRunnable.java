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
        activity.initPending = false;

        if (activity.progressLayout != null) {
            activity.progressLayout.setVisibility(View.VISIBLE);
        }

        activity.initToolbar();
        activity.enableMenu(true);
        activity.initDrawer();
        activity.setDrawerLocked(false);
        activity.initSearch();

        // Reset before the check task runs, because SessionCheckTask skips all fragment refreshing
        // while it is set.
        MainActivity.skipRefresh = false;
        if (activity.mainLayout != null) {
            activity.mainLayout.setVisibility(View.VISIBLE);
        }
        activity.resumeUpdates();
        // prefs must exist before the task starts, since SessionCheckTask reads the user ID from
        // it.
        if (activity.prefs == null) {
            activity.prefs = SessionPrefs.getInstance(activity);
        }
        new SessionCheckTask(activity).execute();
    }
}
