package app.ui.listeners;

import app.ui.dialog.ForgotPasswordDialog;

/**
 * Listener of the forgot-password dialog opened from the login screen. SecurityAnswerCallback
 * reaches the login screen through holder once the answer is accepted.
 */
public class LoginFragmentCallback implements ForgotPasswordDialog.ForgotPasswordListener {
    public final LoginLinkSpan holder;

    public LoginFragmentCallback(LoginLinkSpan holder) {
        this.holder = holder;
    }
}
