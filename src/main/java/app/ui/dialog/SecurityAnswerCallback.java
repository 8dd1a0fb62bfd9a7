/*
 * Handles the reply to the security-answer request sent by ForgotPasswordDialog. Every outcome
 * hides the dialog's progress bar, and errors show a generic toast. A parsed reply either hands
 * the user to the change-password dialog or shows the server's message.
 */
package app.ui.dialog;

import android.view.View;
import android.widget.Toast;

import app.net.TradingApi;
import app.session.ResponseParser;
import app.session.model.ApiResponse;
import app.ui.listeners.LoginFragmentCallback;

import com.briletia.msebroker.activities.MainActivity;
import com.briletia.msebroker.activities.fragment.LoginFragment;

public class SecurityAnswerCallback implements TradingApi.TradingCallback {

    public final ForgotPasswordDialog dialog;
    public final String username;

    public SecurityAnswerCallback(ForgotPasswordDialog dialog, String u) {
        this.dialog = dialog;
        username = u;
    }

    @Override
    public void onServerError(String reason) {
        dialog.progressBar.setVisibility(View.GONE);
        Toast.makeText(dialog.context, "Failed, Please try again.", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError(Throwable t) {
        dialog.progressBar.setVisibility(View.GONE);
        Toast.makeText(dialog.context, "Failed, Please try again.", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess(String response) {

        dialog.progressBar.setVisibility(View.GONE);
        // An empty body ends here with no message to the user.
        if (!response.equals("")) {
            ResponseParser parser = ResponseParser.getInstance(dialog.context);
            ApiResponse dataMap = parser.parseDepositResponse(response);

            // Flag O opens the change-password dialog for username through MainActivity. The casts
            // require the listener to be a LoginFragmentCallback and its login callback to be a
            // MainActivity, or a ClassCastException is thrown. The dialog closes even when no
            // listener or callback is present.
            if (dataMap.fpFlag != null && dataMap.fpFlag.equals("O")) {
                if (dialog.listener != null) {
                    LoginFragment.LoginCallback loginCallback = ((LoginFragmentCallback) dialog.listener).holder.loginFragment.loginCallback;
                    if (loginCallback != null) {
                        ((MainActivity) loginCallback).showChangePasswordDialog(username, true);
                    }
                }
                dialog.dismiss();
            } else {
                if (dataMap.fpMessage != null) {
                    Toast.makeText(dialog.context, dataMap.fpMessage, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(dialog.context, "Failed, Please try again.", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
