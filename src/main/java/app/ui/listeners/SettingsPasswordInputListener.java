/*
 * Receives the old and new passwords from the change-password dialog and sends a change request
 * for the current user, with ChangePasswordCallback handling the reply. The fragment's settings
 * are loaded on first use if they are not already set. When the stored user ID is blank no request
 * is sent, yet the dialog's progress indicator is still shown.
 */
package app.ui.listeners;

import app.session2.SessionPrefs;
import app.net.TradingApi;
import app.ui.dialog.ChangePasswordDialog;

import com.briletia.msebroker.activities.fragment.SettingsFragment;

public class SettingsPasswordInputListener implements ChangePasswordDialog.ChangePasswordListener {
    public final SettingsFragment fragment;

    public SettingsPasswordInputListener(SettingsFragment fragment1) {
        this.fragment = fragment1;
    }
    @Override
    public void onPasswordChanged(String oldPwd, String newPwd) {
        if(this.fragment.settings == null){
            this.fragment.settings = SessionPrefs.getInstance(this.fragment.getActivity());
        }

        if(!this.fragment.settings.getUserId().equals("")){
            TradingApi tradingApi = new TradingApi(this.fragment.getActivity(),1);
            tradingApi.changePassword(this.fragment.settings.getUserId(), oldPwd, newPwd, new ChangePasswordCallback(this.fragment));
        }

        this.fragment.changePasswordDialog.setProgressVisible(true);
    }

}
