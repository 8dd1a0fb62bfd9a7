/*
 * Makes a span of login text clickable: a tap opens the forgot-password dialog with a callback
 * tied to this span, and the link is drawn underlined.
 */
package app.ui.listeners;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import app.ui.dialog.ForgotPasswordDialog;
import com.briletia.msebroker.activities.fragment.LoginFragment;

public class LoginLinkSpan extends ClickableSpan {

    public final LoginFragment loginFragment;

    public LoginLinkSpan(LoginFragment loginFragment) {
        this.loginFragment = loginFragment;
    }

    @Override
    public void onClick(View widget) {
        ForgotPasswordDialog dialog = new ForgotPasswordDialog(loginFragment.activity, new LoginFragmentCallback(this));
        dialog.show();
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // The default draw state is applied first, so only the underline is added on top of it.
        super.updateDrawState(ds);
        ds.setUnderlineText(true);
    }
}
