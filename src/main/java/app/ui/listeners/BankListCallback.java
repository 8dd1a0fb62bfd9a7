/*
 * Handles the reply to a bank-list request for the cash withdrawal screen. Replies containing
 * "SESSEXPD" go to the activity's session-expiry handling. Other non-empty replies are read as
 * JSON and appended to fragment.bankList. Both failure callbacks show one retry message through
 * showLoading.
 */
package app.ui.listeners;

import app.net.TradingApi;
import app.session.ResponseParser;
import app.session2.UiHelper;

import com.briletia.msebroker.activities.api.parser.gson.BankListObject;
import com.briletia.msebroker.activities.fragment.CashWithdrawalFragment;

/**
 * Appends the bank list to fragment.bankList in server order. Each entry is {description, code,
 * "0"}.
 */
public class BankListCallback implements TradingApi.TradingCallback {
    public final CashWithdrawalFragment fragment;

    public BankListCallback(CashWithdrawalFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onServerError(String response) {
        fragment.showLoading("Failed, Please try again.");
    }

    @Override
    public void onError(Throwable t) {
        fragment.showLoading("Failed, Please try again.");
    }

    @Override
    public void onSuccess(String response) {
        // An empty reply is dropped with no message and no change to the list.
        if (!response.equals("")) {
            if (response.contains("SESSEXPD")) {
                ResponseParser.getInstance(fragment.activity).parseSessionExpiry(response);
                fragment.activity.showSessionExpired();
            } else {
                BankListObject responseObj = (BankListObject) UiHelper.getInstance().parseJson(response, BankListObject.class);
                // A reply with no BankItemList adds nothing. bankList is never cleared here, so a
                // second successful reply lands after the first reply's entries.
                if (responseObj.BankItemList != null) {
                    for (BankListObject.BankItem data : responseObj.BankItemList) {
                        fragment.bankList.add(new String[]{data.BankCodeDesc, data.BankCode, "0"});
                    }
                }
            }
        }
    }
}
