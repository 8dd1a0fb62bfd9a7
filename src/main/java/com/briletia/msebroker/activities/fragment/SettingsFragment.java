/*
 * Builds the settings screen and routes clicks on its entries to dialogs or to another fragment.
 * onCreate inflates the preferences XML into the base class's preference manager through
 * reflection and hands the result to PreferenceHelper. It then wires the menu style, trade
 * password, change password, update interval and about entries, reading their current values from
 * the SessionPrefs singleton. Clicks reach onPreferenceClick, which opens option dialogs whose
 * callbacks receive this fragment, opens a password dialog, or shows AboutUsFragment. Open dialogs
 * are kept in fields so onDestroyView and onHiddenChanged can dismiss them.
 */
package com.briletia.msebroker.activities.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import app.session.ResponseParser;
import app.session2.SessionPrefs;
import app.ui.dialog.ChangePasswordDialog;
import app.ui.dialog.ConfirmationDialog;
import app.ui.dialog.NoticeDialog;
import app.ui.dialog.OptionListDialog;
import app.ui.listeners.MenuStyleCallback;
import app.ui.listeners.SettingsPasswordInputListener;
import app.ui.listeners.UpdateIntervalCallback;
import client.mobile.app.main.ui.pref.PreferenceHelper;

import com.briletia.msebroker.activities.MainActivity;
import com.briletia.msebroker.activities.R;
import com.briletia.msebroker.activities.custom_views.preferences.PreferenceFragment;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class SettingsFragment extends PreferenceFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener,
        android.preference.Preference.OnPreferenceClickListener {

    public SettingsListener settingsListener;
    public OptionListDialog listDialog;
    public ConfirmationDialog confirmDialog;
    public NoticeDialog messageDialog;
    public ChangePasswordDialog changePasswordDialog;
    public MainActivity mainActivity;
    /**
     * Set in onCreate and read by every entry's summary and click logic, so it must be filled
     * before any listener fires.
     */
    public SessionPrefs settings;
    /**
     * Kept as a field so the change listener below can set the check state itself.
     */
    public CheckBoxPreference tradePasswordPref;

    /**
     * Each call creates a new dialog and overwrites messageDialog, so only the most recent notice
     * is dismissed by onDestroyView or onHiddenChanged.
     */
    public void showMessage(String message) {
        messageDialog = new NoticeDialog(getActivity());
        messageDialog.message = message;
        messageDialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = SessionPrefs.getInstance(getActivity());

        // preferenceManager comes from the custom PreferenceFragment base; it must already exist
        // here, so this check sits after super.onCreate.
        if (preferenceManager == null) {
            throw new RuntimeException("This should be called after super.onCreate.");
        }

        FragmentActivity activity = getActivity();
        PreferenceScreen root = getPreferenceScreen();
        PreferenceScreen preferenceScreen = null;

        // PreferenceManager.inflateFromResource is hidden, so it is called by reflection
        try {
            // The hidden method is looked up by its exact (Context, int, PreferenceScreen)
            // signature; if any reflective step fails, the exception is only logged and
            // preferenceScreen stays null.
            Method method = PreferenceManager.class.getDeclaredMethod("inflateFromResource", Context.class, int.class, PreferenceScreen.class);
            method.setAccessible(true);
            preferenceScreen = (PreferenceScreen) method.invoke(preferenceManager, activity, R.xml.preferences, root);
        } catch (Exception e) {
            Log.w("a", "Couldn't call PreferenceManager.inflateFromResource by reflection", e);
        }


        // havePrefs, initDone and handler belong to the base class. Message 1 is posted only when
        // setPreferences succeeds, a screen was inflated and setup is done, and the
        // pending-message check keeps it from being queued twice.
        if(PreferenceHelper.setPreferences(preferenceManager, preferenceScreen)) {
            if(preferenceScreen != null) {
                havePrefs = true;
                if(initDone  && !handler.hasMessages(1)) {
                    handler.obtainMessage(1).sendToTarget();
                }
            }
        }


        // Each key looked up here must exist in R.xml.preferences; a missing one makes
        // findPreference return null and the next call throw NullPointerException.
        Preference menuStyles = findPreference(getString(R.string.menu_styles));
        // Any stored style other than classic_opt, including an unknown value, is summarised as
        // floating.
        menuStyles.setSummary((settings.getMenuStyle().equals(getString(R.string.classic_opt))) ? getString(R.string.classic) : getString(R.string.floating));
        menuStyles.setOnPreferenceClickListener(this);

        tradePasswordPref = ((CheckBoxPreference) findPreference(getString(R.string.trade_password)));
        tradePasswordPref.setChecked(settings.isSkipTradingPwd());
        // The flag is flipped from the stored value, not from newValue. Example: stored true
        // becomes false on both the checkbox and SessionPrefs. Returning false stops the framework
        // from persisting newValue itself.
        tradePasswordPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if(settings.isSkipTradingPwd()) {
                    tradePasswordPref.setChecked(false);
                    settings.setSkipTradingPwd(false);
                }
                else {
                    tradePasswordPref.setChecked(true);
                    settings.setSkipTradingPwd(true);
                }
                return false;
            }
        });

        Preference changePassword = findPreference(getString(R.string.change_password));
        changePassword.setOnPreferenceClickListener(this);

        Preference updateInterval = findPreference(getString(R.string.update_interval));
        // The stored interval string is shown as is; it is the same string compared against the
        // option labels in onPreferenceClick.
        updateInterval.setSummary(settings.getIntervals());
        updateInterval.setOnPreferenceClickListener(this);

        Preference aboutApp = findPreference(getString(R.string.about_us));
        aboutApp.setOnPreferenceClickListener(this);

        // The host activity must be a MainActivity, otherwise the cast throws ClassCastException.
        mainActivity = (MainActivity) getActivity();
        mainActivity.setRefreshVisible(false);
        ((MainActivity) getActivity()).setRefreshVisible(false);
        // onResume registers again and onPause unregisters, so registration follows the visible
        // lifetime after this first call.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }



    /**
     * Registered as a listener, but no key is handled.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key){
    }

    /**
     * Dispatches on the clicked key and always returns false for every key.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {


        // Each dialog row is {label, "", flag}, and "1" marks the current choice. If the stored
        // style matches neither option, no rows are added and the dialog opens empty.
        if(preference.getKey().equals(getString(R.string.menu_styles))){

            ArrayList<String[]> items = new ArrayList<String[]>();
            String classicOpt = "0";
            String floatingOpt = "0";

            if(settings.getMenuStyle().equals(getString(R.string.classic_opt))){
                classicOpt = "1"; floatingOpt = "0";

                items.add(new String[]{getString(R.string.classic), "", classicOpt});
                items.add(new String[]{getString(R.string.floating), "", floatingOpt});

            } else if(settings.getMenuStyle().equals(getString(R.string.floating_opt))){
                classicOpt = "0"; floatingOpt = "1";

                items.add(new String[]{getString(R.string.classic), "", classicOpt});
                items.add(new String[]{getString(R.string.floating), "", floatingOpt});
            }

            listDialog = new OptionListDialog(2, getActivity(),
                    items, new MenuStyleCallback(this));
            listDialog.title = getString(R.string.menuStyles);
            listDialog.show();


        } else if(preference.getKey().equals(getString(R.string.update_interval))) {

            ArrayList<String[]> items = new ArrayList<>();

            String streamingOpt = "0";
            String fiveSecOpt = "0";
            String tenSecOpt = "0";
            String fifteenSecOpt = "0";
            String thirtySecOpt = "0";
            String offOpt = "0";

            // The first matching string sets its flag to "1"; if none matches, all six rows stay
            // "0". Rows are always added in the same fixed order.
            if(settings.getIntervals().equals(getString(R.string.streaming))) {
                streamingOpt ="1";
            } else if(settings.getIntervals().equals(getString(R.string.seconds5))) {
                fiveSecOpt = "1";
            } else if(settings.getIntervals().equals(getString(R.string.seconds10))) {
                tenSecOpt = "1";
            } else if(settings.getIntervals().equals(getString(R.string.seconds15))) {
                fifteenSecOpt = "1";
            } else if(settings.getIntervals().equals(getString(R.string.seconds30))) {
                thirtySecOpt = "1";
            } else if(settings.getIntervals().equals(getString(R.string.streaming_off))) {
                offOpt = "1";
            }


            items.add(new String[]{getString(R.string.streaming), "", streamingOpt});
            items.add(new String[]{getString(R.string.seconds5), "", fiveSecOpt});
            items.add(new String[]{getString(R.string.seconds10), "", tenSecOpt});
            items.add(new String[]{getString(R.string.seconds15), "", fifteenSecOpt});
            items.add(new String[]{getString(R.string.seconds30), "", thirtySecOpt});
            items.add(new String[]{getString(R.string.streaming_off), "", offOpt});

            listDialog = new OptionListDialog(true, getActivity(),
                    items, new UpdateIntervalCallback(this));
            listDialog.title = getString(R.string.updateInterval);
            listDialog.show();

        } else if(preference.getKey().equals(getString(R.string.change_password))){

            // Nothing happens unless both the login data and its saFlag exist. A status of
            // "I", in any case, shows a notice instead of the password dialog.
            if(ResponseParser.getInstance(mainActivity).getLoginData()!=null &&
                    ResponseParser.getInstance(mainActivity).getLoginData().saFlag!=null) {
                // The comparison ignores case, so "i" also leads to the notice.
                if (ResponseParser.getInstance(mainActivity).getLoginData().saFlag.equalsIgnoreCase("I")) {
                    String contactNo = "1800 555 0199";
                    String message = "Please go to ExampleBroker Website to set up your secret answer in order to proceed change password. Or contact us at " + contactNo + " for assistance.";
                    showMessage(message);
                } else {
                    // The listener receives this fragment so it can act on the entered passwords.
                    changePasswordDialog = new ChangePasswordDialog(getActivity(), new SettingsPasswordInputListener(this));
                    changePasswordDialog.show();
                }
            }

        } else if(preference.getKey().equals(getString(R.string.about_us))){
            mainActivity.showFragment(new AboutUsFragment(), 15, false);
        }

        // Returning false reports the click as not consumed, for every key.
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only dialogs that are currently showing are dismissed; null fields are skipped.
        if(messageDialog!=null && messageDialog.isShowing()) messageDialog.dismiss();
        if(listDialog!=null && listDialog.isShowing()) listDialog.dismiss();
        if(changePasswordDialog!=null && changePasswordDialog.isShowing()) changePasswordDialog.dismiss();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Dialogs are dismissed only when hiding; nothing is reopened when the fragment is shown
        // again.
        if(hidden) {
            if(messageDialog!=null && messageDialog.isShowing()) messageDialog.dismiss();
            if(listDialog!=null && listDialog.isShowing()) listDialog.dismiss();
            if(changePasswordDialog!=null && changePasswordDialog.isShowing()) changePasswordDialog.dismiss();
        }
    }

    @Override
    public void onPause() {
        // Unregistered before super.onPause so no change callback arrives while paused.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }


    public interface SettingsListener{
    }
}
