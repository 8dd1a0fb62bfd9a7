/*
 * Listens to the version dialog that LoginTask shows for an outdated app: confirming opens the
 * Play Store through LoginFragment.openPlayStore, and cancelling does nothing.
 */
package app.ui.listeners;

import app.ui.dialog.ConfirmationDialog;

import com.briletia.msebroker.activities.fragment.LoginFragment;

public class RetryLoginCallback implements ConfirmationDialog.ConfirmationListener {
	public final LoginFragment fragment;

	public RetryLoginCallback(LoginFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onConfirm() {
		LoginFragment.openPlayStore(fragment);
	}

	@Override
	public void onCancel() {
		// ignore
	}
}
