package app.services.system.startup.lifecycle;

import android.app.Activity;

/**
 * Keeps the activity that was created last, with its listener.
 */
public class ActivityLifecycleHelper {
    /** An activity that registers itself here. */
    public interface ActivityLifecycleListener {
    }

    public static Activity current;
    public static ActivityLifecycleListener listener;

    public static void register(Activity activity, ActivityLifecycleListener activityListener) {
        current = activity;
        listener = activityListener;
    }
}
