/*
 * Creates the hidden PreferenceManager in onCreate, supplies a ListView with the list id, and
 * binds the manager's screen to it at activity creation when havePrefs is set, or whenever
 * MSG_BIND_PREFERENCES reaches handler. onDestroyView drops the list and any queued bind. When
 * reflection fails the failure is logged and the manager stays null; findPreference then returns
 * null and bindPreferences does nothing.
 */
package com.briletia.msebroker.activities.custom_views.preferences;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * A support-library Fragment showing framework Preferences in a ListView. The PreferenceManager's
 * constructor and getPreferenceScreen are hidden, so they are reached by reflection. Message 1 on
 * handler binds the screen to the list once the view exists.
 */
public class PreferenceFragment extends Fragment {

    /**
     * Passed as the int argument of the hidden constructor.
     */
    public static final int FIRST_REQUEST_CODE = 100;
    public static final int MSG_BIND_PREFERENCES = 1;

    public PreferenceManager preferenceManager;
    public ListView listView;
    public boolean havePrefs;
    public boolean initDone;

    /**
     * Runs on the main looper, so binding happens on the UI thread whichever thread sends the
     * message.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_BIND_PREFERENCES) {
                bindPreferences();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Constructor<PreferenceManager> c = PreferenceManager.class.getDeclaredConstructor(android.app.Activity.class, int.class);
            c.setAccessible(true);
            preferenceManager = c.newInstance(getActivity(), FIRST_REQUEST_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(getActivity());
        listView.setId(android.R.id.list);
        return listView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Binds only when preferences are already there; initDone records that this point has been
        // passed.
        if (havePrefs) {
            bindPreferences();
        }
        initDone = true;
    }

    @Override
    public void onDestroyView() {
        listView = null;
        // Drops a queued bind so it cannot run against the destroyed view.
        handler.removeMessages(MSG_BIND_PREFERENCES);
        super.onDestroyView();
    }

    public PreferenceScreen getPreferenceScreen() {
        try {
            Method m = PreferenceManager.class.getDeclaredMethod("getPreferenceScreen");
            m.setAccessible(true);
            return (PreferenceScreen) m.invoke(preferenceManager);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public Preference findPreference(CharSequence key) {
        return preferenceManager == null ? null : preferenceManager.findPreference(key);
    }

    public void bindPreferences() {
        PreferenceScreen screen = getPreferenceScreen();
        // The screen is null when reflection fails or nothing was set, and listView is null after
        // onDestroyView; in either case nothing is bound.
        if (screen != null && listView != null) {
            screen.bind(listView);
        }
    }
}
