/*
 * Applies the refresh interval picked from a settings option list. The first option shows a
 * streaming warning and waits for confirmation; any other option is applied at once. Applying sets
 * the refresh mode on the main activity, shows the value as the preference summary and saves it
 * under "intervals".
 */
package app.ui.listeners;

import app.ui.dialog.ConfirmationDialog;
import app.ui.dialog.OptionListDialog;
import com.briletia.msebroker.activities.MainActivity;
import com.briletia.msebroker.activities.R;
import com.briletia.msebroker.activities.fragment.SettingsFragment;

public  class UpdateIntervalCallback implements OptionListDialog.OptionListener {

    public final SettingsFragment settingsFragment;

    public UpdateIntervalCallback(SettingsFragment settingsFragment) {
        this.settingsFragment = settingsFragment;
    }

    /**
     * values[0] is the chosen label and serves as the mode, the summary and the stored value. The
     * array is final so that the confirmation listener can read it.
     */
    @Override
    public void onItemSelected(int rawIndex, final String[] values) {
        if (rawIndex == 0) {
            // display warning msg
            settingsFragment.confirmDialog = new ConfirmationDialog(settingsFragment.getActivity(), new ConfirmationDialog.ConfirmationListener() {

                // Nothing is applied until the user confirms; cancelling keeps the previous
                // interval.
                @Override
                public void onConfirm() {
                    ((MainActivity) settingsFragment.settingsListener).setRefreshMode(values[0]);

                    settingsFragment.findPreference(settingsFragment
                            .getString(R.string.update_interval)).setSummary(values[0]);

                    settingsFragment.settings.prefs.edit().putString("intervals", values[0]).apply();
                }

                @Override
                public void onCancel() {

                }
            });
            settingsFragment.confirmDialog.title = settingsFragment.getString(R.string.streaming);
            settingsFragment.confirmDialog.message = settingsFragment.getString(R.string.streaming_msg);
            settingsFragment.confirmDialog.show();
        } else {
            ((MainActivity) settingsFragment.settingsListener).setRefreshMode(values[0]);

            settingsFragment.findPreference(settingsFragment
                    .getString(R.string.update_interval)).setSummary(values[0]);
            settingsFragment.settings.prefs.edit().putString("intervals", values[0]).apply();
        }
        // The option list closes right away, even while the confirmation is still open.
        settingsFragment.listDialog.dismiss();
    }

    @Override
    public void onInputSubmitted(String input) {

    }
}
