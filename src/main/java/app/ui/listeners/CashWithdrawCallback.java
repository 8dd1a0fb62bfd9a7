/*
 * Handles the reply to a cash withdrawal submission. Every callback first makes the submit button
 * visible and enabled again, so it can be retried whatever the outcome. A responseFlag of "0"
 * shows a success dialog whose OK opens CashWithdrawStatusListingFragment. Any other flag shows
 * the server's responseMsg, or a retry message when that is null.
 */
package app.ui.listeners;

import android.view.View;

import app.net.TradingApi;
import app.session.ResponseParser;
import app.session2.UiHelper;
import app.ui.dialog.NoticeDialog;

import com.briletia.msebroker.activities.api.parser.gson.CommonReponseObject;
import com.briletia.msebroker.activities.fragment.CashWithdrawStatusListingFragment;
import com.briletia.msebroker.activities.fragment.CashWithdrawalFragment;

public class CashWithdrawCallback implements TradingApi.TradingCallback {
    public final CashWithdrawalFragment fragment;

    public CashWithdrawCallback(CashWithdrawalFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onServerError(String reponse) {
        fragment.submitButton.setVisibility(View.VISIBLE);
        fragment.submitButton.setEnabled(true);
        fragment.showLoading("Failed, Please try again.");
    }

    @Override
    public void onError(Throwable t) {
        fragment.submitButton.setVisibility(View.VISIBLE);
        fragment.submitButton.setEnabled(true);
        String.valueOf(t.getMessage());
        fragment.showLoading("Failed, Please try again.");
    }

    @Override
    public void onSuccess(String response) {
        // The button is restored before the empty check, so even an empty reply, which shows
        // nothing, leaves it usable again.
        fragment.submitButton.setVisibility(View.VISIBLE);
        fragment.submitButton.setEnabled(true);
        if (!response.equals("")) {
            if (response.contains("SESSEXPD")) {
                ResponseParser.getInstance(fragment.activity).parseSessionExpiry(response);
                fragment.activity.showSessionExpired();
            } else {
                CommonReponseObject responseObj = (CommonReponseObject) UiHelper.getInstance().parseJson(response, CommonReponseObject.class);
                // For example, responseFlag "1" with a non-null responseMsg shows that message. A
                // null responseFlag takes the same failure branch as any value other than "0".
                if (responseObj.responseFlag != null && responseObj.responseFlag.equals("0")) {
                    fragment.showDialog("Submitted Successful", new NoticeDialog.NoticeListener() {
                        @Override
                        public void onOk() {
                            CashWithdrawStatusListingFragment selected = new CashWithdrawStatusListingFragment();
                            // The back navigation runs before the listing fragment is shown, so
                            // the listing is added on top of whatever the back step leaves.
                            fragment.activity.onBackPressed();
                            fragment.activity.showFragment(selected, -1, false);
                        }
                    });
                } else {
                    if (responseObj.responseMsg != null) {
                        fragment.showLoading(responseObj.responseMsg);
                    } else fragment.showLoading("Failed, Please try again.");
                }
            }
        }
    }
}
