/*
 * Parses a bank list response and appends one three-element array per bank to the fragment's
 * depositBankItems. Each array holds the bank's description, its code and the fixed string "0".
 */
package app.ui.listeners;

import app.net.TradingApi;
import app.session2.UiHelper;

import com.briletia.msebroker.activities.api.parser.gson.BankListObject;
import com.briletia.msebroker.activities.fragment.OfflineDepositFragment;

import java.util.List;

public class OfflineWithdrawBankCallback implements TradingApi.TradingCallback {
    public final OfflineDepositFragment fragment;

    public OfflineWithdrawBankCallback(OfflineDepositFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Server errors and failures are ignored, so the list keeps its current entries and nothing is
     * shown.
     */
    @Override
    public void onServerError(String response) {
    }

    @Override
    public void onError(Throwable t) {
    }

    @Override
    public void onSuccess(String response) {
        BankListObject responseObj = (BankListObject) UiHelper.getInstance().parseJson(response, BankListObject.class);
        List<BankListObject.BankItem> list = responseObj.BankItemList;
        // A response without a bank list adds nothing. Entries are never cleared here, so each
        // success appends to whatever the list already holds.
        if (list != null) {
            for (BankListObject.BankItem item : list) {
                String[] array = new String[3];
                array[0] = item.BankCodeDesc;
                array[1] = item.BankCode;
                array[2] = "0";
                this.fragment.depositBankItems.add(array);
            }
        }
    }
}
