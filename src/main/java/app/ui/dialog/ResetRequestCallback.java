package app.ui.dialog;

import android.view.View;
import android.widget.Toast;

import app.net.TradingApi;
import app.session.ResponseParser;
import app.session.model.ApiResponse;

/**
 * Handles the reply to step one of the password reset. A reply with a security question moves
 * the dialog to step two for the returned user; any other reply shows the server's message.
 */
public class ResetRequestCallback implements TradingApi.TradingCallback {

    public final ForgotPasswordDialog dialog;

    public ResetRequestCallback(ForgotPasswordDialog dialog) {
        this.dialog = dialog;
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
        ApiResponse resp = ResponseParser.getInstance(dialog.context).parseDepositResponse(response);
        if (resp.secQuestion != null && resp.secQuestion.length() > 0) {
            dialog.userId = resp.userId;
            dialog.questionView.setText(resp.secQuestion);
            dialog.stepOneLayout.setVisibility(View.GONE);
            dialog.stepTwoLayout.setVisibility(View.VISIBLE);
        } else if (resp.fpMessage != null && resp.fpMessage.length() > 0) {
            Toast.makeText(dialog.context, resp.fpMessage, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(dialog.context, "Failed, Please try again.", Toast.LENGTH_SHORT).show();
        }
    }
}
