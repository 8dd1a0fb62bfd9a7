/*
 * Checks the cash withdrawal form held in the fragment and, when every check passes, posts a JSON
 * withdrawal request through TradingApi with a CashWithdrawCallback bound to the same fragment.
 * The fragment supplies all state: the last request time, the submit button, the input fields, the
 * spinner texts and the selected account. The submit button is hidden and disabled first. Each
 * rejected check shows it again and reports the reason through showLoading.
 */
package app.ui.listeners;

import android.os.SystemClock;
import android.view.View;

import app.net.TradingApi;
import app.util.StringUtils;
import com.briletia.msebroker.activities.fragment.CashWithdrawalFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class CashWithdrawalSubmitClickListener implements View.OnClickListener {
    public final CashWithdrawalFragment fragment;

    public CashWithdrawalSubmitClickListener(CashWithdrawalFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Taps within 1000 ms of the last stored time are dropped. elapsedRealtime is monotonic, so
     * wall-clock changes do not affect the gap. For example, a last time of 5000 and a tap at 5600
     * give 600, which is ignored.
     */
    @Override
    public void onClick(View v) {
        // mis-clicking prevention
        if (SystemClock.elapsedRealtime() - fragment.lastRequestTime < 1000L)
            return;
        // The time is stored before validation, so a rejected submit also starts a new one-second
        // window.
        fragment.lastRequestTime = SystemClock.elapsedRealtime();

        // The button is hidden and disabled before the checks, and within this method only the
        // failure branches below restore it.
        fragment.submitButton.setVisibility(View.GONE);
        fragment.submitButton.setEnabled(false);

        // check if any of the field is empty
        if (StringUtils.isTextEqual(fragment.bankSpinnerText, "")) {
            fragment.submitButton.setVisibility(View.VISIBLE);
            fragment.submitButton.setEnabled(true);
            fragment.showLoading("Bank to be deposited cannot be empty!");
            return;
        }

        if (StringUtils.isInputEqual(fragment.amountEdit, "")) {
            fragment.submitButton.setVisibility(View.VISIBLE);
            fragment.submitButton.setEnabled(true);
            fragment.showLoading("Amount cannot be empty!");
            return;
        }

        if (StringUtils.isInputEqual(fragment.bankAccEdit, "")) {
            fragment.submitButton.setVisibility(View.VISIBLE);
            fragment.submitButton.setEnabled(true);
            fragment.showLoading("Bank account No cannot be empty!");
            return;
        }

        // This combined check is the only one that reads the withdrawal type text. The other three
        // conditions were already rejected above with their own messages.
        if (StringUtils.isTextEqual(fragment.withdrawalTypeSpinnerText, "") || StringUtils.isTextEqual(fragment.bankSpinnerText, "") || StringUtils.isInputEqual(fragment.amountEdit, "") || StringUtils.isInputEqual(fragment.bankAccEdit, "")) {
            fragment.submitButton.setVisibility(View.VISIBLE);
            fragment.submitButton.setEnabled(true);
            fragment.showLoading("Please fill up all the field.");
            return;
        }

        // Amount text that does not parse as a double counts as zero. "0" and "0.00" are both rejected here.
        double amountValue;
        try {
            amountValue = Double.parseDouble(fragment.amountEdit.getText().toString());
        } catch (NumberFormatException e) {
            amountValue = 0;
        }
        if (amountValue == 0) {
            fragment.submitButton.setVisibility(View.VISIBLE);
            fragment.submitButton.setEnabled(true);
            fragment.showLoading("Withdrawal Amount must be more than RM0.00!");
            return;
        }

        // Any withdrawal type text other than exactly "WITHDRAWAL AS CHQ" is sent as IBG.
        String withdrawalType = "IBG";
        if (StringUtils.isTextEqual(fragment.withdrawalTypeSpinnerText, "WITHDRAWAL AS CHQ")) {
            withdrawalType = "CHQ";
        }

        // Client and branch codes come from the activity's selected account at submit time. The
        // amount, account number and both trust amounts are sent as the raw text in their views,
        // not as the parsed number.
        TradingApi api = new TradingApi(fragment.activity, 1);
        String clientCode = fragment.activity.getSelectedAccount().clientCode;
        String branchCode = fragment.activity.getSelectedAccount().branchCode;
        String requestDate = fragment.requestDate;
        String bankToDeposit = fragment.bankToBeDeposited;
        String accountNo = fragment.bankAccEdit.getText().toString();
        String amount = fragment.amountEdit.getText().toString();
        String availTrustAmount = fragment.trustAmountText.getText().toString();
        String availTrustAmountOs = fragment.availWithdrawText.getText().toString();
        String remark = fragment.remarkEdit.getText().toString();
        // The callback is attached before enqueue, so the reply goes to CashWithdrawCallback.
        api.callback = new CashWithdrawCallback(fragment);

        JSONObject params = new JSONObject();
        try {
            params.put("clientCode", clientCode);
            params.put("branchCode", branchCode);
            params.put("requestDate", requestDate);
            params.put("withdrawalType", withdrawalType);
            params.put("bankToBeDeposited", bankToDeposit);
            params.put("bankAccNo", accountNo);
            params.put("amount", amount);
            params.put("remark", remark);
            params.put("AvailTrustAmt", availTrustAmount);
            params.put("AvailTrustAmtMinusOS", availTrustAmountOs);
        } catch (JSONException e) {
            // A JSONException only logs the stack trace. The request is still sent with whatever
            // keys were added before it.
            e.printStackTrace();
        }

        api.enqueue(api.service.requestCashWithdrawal(params.toString()));
    }
}
