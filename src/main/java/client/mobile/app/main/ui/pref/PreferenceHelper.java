package client.mobile.app.main.ui.pref;

import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import java.lang.reflect.Method;

/**
 * PreferenceManager.setPreferences is hidden; it is called by reflection.
 */
public class PreferenceHelper {

    /** True when the screen was taken as the manager's new root. */
    public static boolean setPreferences(PreferenceManager manager, PreferenceScreen screen) {
        try {
            Method m = PreferenceManager.class.getDeclaredMethod("setPreferences", PreferenceScreen.class);
            m.setAccessible(true);
            return (Boolean) m.invoke(manager, screen);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
