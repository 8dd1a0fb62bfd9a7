/*
 * Acts on the OK of the first-time-login notice by opening the main activity's change password
 * dialog for the trimmed user name typed on the login fragment.
 */
package app.ui.listeners;

import app.ui.dialog.NoticeDialog;

import com.briletia.msebroker.activities.MainActivity;
import com.briletia.msebroker.activities.fragment.LoginFragment;

public class LoginPinCallback implements NoticeDialog.NoticeListener {
	public final LoginTask holder;

	public LoginPinCallback(LoginTask task) {
		this.holder = task;
	}

	@Override
	public void onOk() {
		// The fragment comes from the LoginTask that built this callback, and loginCallback must
		// be a MainActivity or the cast throws.
		final LoginFragment fragment = holder.fragment;
		((MainActivity) fragment.loginCallback).showChangePasswordDialog(fragment.userNameField.getText().toString().trim(), false);
	}
}
