/*
 * Advances the activity's lastUpdateMillis by the stream watcher's timeout and then refreshes the
 * exchange label.
 */
package app.callbacks;

import app.session2.InactivityWatcher;

import com.briletia.msebroker.activities.MainActivity;

/**
 * Adds the watcher's timeout to the activity's idle time and checks it.
 */
public class TimeUpdater implements Runnable {

    public final MainActivity activity;

    public TimeUpdater(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        InactivityWatcher inactivityWatcher = activity.streamWatcher;
        // Without a streamWatcher nothing changes; with a 30000 ms timeout, a lastUpdateMillis of
        // 1000 becomes 31000.
        if (inactivityWatcher != null) {
            activity.lastUpdateMillis = activity.lastUpdateMillis + (long) inactivityWatcher.getTimeoutMillis();
            activity.updateExchangeLabel();
        }
    }
}
