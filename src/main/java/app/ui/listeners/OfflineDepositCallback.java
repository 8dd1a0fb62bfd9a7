/*
 * Handles the reply to a request made from the offline deposit screen. Every outcome first hides
 * the progress bar, and failures show a fixed retry message. A successful JSON reply with
 * responseFlag "0" stores the client's trust account on the fragment.
 */
package app.ui.listeners;

import android.view.View;
import app.net.TradingApi;
import app.session.ResponseParser;
import app.session2.UiHelper;

import com.briletia.msebroker.activities.api.parser.gson.CashWithdrawalStatusObject;
import com.briletia.msebroker.activities.fragment.OfflineDepositFragment;

public class OfflineDepositCallback implements TradingApi.TradingCallback {
    public final OfflineDepositFragment fragment;

    public OfflineDepositCallback(OfflineDepositFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onServerError(String response) {
        this.fragment.progressBar.setVisibility(View.GONE);
        this.fragment.showLoading("Failed, Please try again.");
    }

    @Override
    public void onError(Throwable t) {
        this.fragment.progressBar.setVisibility(View.GONE);
        this.fragment.showLoading("Failed, Please try again.");
    }

    @Override
    public void onSuccess(String response) {
        this.fragment.progressBar.setVisibility(View.GONE);
        // An empty reply ends handling silently after the progress bar is hidden.
        if (response.equals("")) {
            return;
        }
        // Session expiry is checked before JSON parsing, so an expiry reply is never parsed as a
        // status object.
        if (response.contains("SESSEXPD")) {
            ResponseParser.getInstance(this.fragment.activity).parseSessionExpiry(response);
            this.fragment.activity.showSessionExpired();
            return;
        }
        CashWithdrawalStatusObject responseObj = (CashWithdrawalStatusObject) UiHelper.getInstance().parseJson(response, CashWithdrawalStatusObject.class);
        // Only a flag of exactly "0" counts as success. A success without clientInfo leaves
        // trustAccount unchanged and shows nothing.
        if (responseObj.responseFlag != null && responseObj.responseFlag.equals("0")) {
            if (responseObj.clientInfo != null) {
                this.fragment.trustAccount = responseObj.clientInfo.wTrustAccount;
                return;
            }
            return;
        }
        // Any other flag, including null, shows the server's responseMsg, or the retry text when
        // that message is null.
        if (responseObj.responseMsg != null) {
            this.fragment.showLoading(responseObj.responseMsg);
        } else {
            this.fragment.showLoading("Failed, Please try again.");
        }
    }
}
