/*
 * Applies the menu style picked from a settings option list. It saves the style, tells the main
 * activity to restyle, shows the picked label as the preference summary and closes the list.
 */
package app.ui.listeners;

import app.ui.dialog.OptionListDialog;
import com.briletia.msebroker.activities.MainActivity;
import com.briletia.msebroker.activities.R;
import com.briletia.msebroker.activities.fragment.SettingsFragment;

public class MenuStyleCallback implements OptionListDialog.OptionListener {


    public final SettingsFragment settingsFragment;

    public MenuStyleCallback(SettingsFragment settingsFragment) {
        this.settingsFragment = settingsFragment;
    }

    @Override
    public void onItemSelected(int rawIndex, String[] currentItem) {

        // Index 0 stores the classic value and every other index stores the floating value; for
        // example, index 1 saves floating_opt under "menu_styles".
        String selectedValue = rawIndex == 0 ? settingsFragment.getString(R.string.classic_opt) : settingsFragment.getString(R.string.floating_opt);
        settingsFragment.settings.prefs.edit().putString("menu_styles",
                selectedValue).apply();

        // When set, the listener must be the MainActivity, because it is cast without a check.
        if (settingsFragment.settingsListener != null) {
            ((MainActivity) settingsFragment.settingsListener).applyMenuStyle();
        }
        settingsFragment.findPreference(settingsFragment
                .getString(R.string.menu_styles)).setSummary(currentItem[0]);
        settingsFragment.listDialog.dismiss();

    }

    @Override
    public void onInputSubmitted(String input) {

    }
}
