/*
 * Handles the server reply that opens an online deposit. When the JSON reply is flagged "0", it
 * builds a payment request from fixed values, string resources, form inputs and the first client
 * detail. It then starts the payment activity for a result. Any other flag shows the server
 * message or a generic failure. Except when the fragment is detached on success, each path
 * re-enables the amount field so the user can submit again.
 */
package app.ui.listeners;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.net.TradingApi;
import app.payment.keys.HashKeys;
import app.session2.UiHelper;
import com.obsaria.sdk.payment.PaymentActivity;
import com.briletia.msebroker.activities.R;
import com.briletia.msebroker.activities.api.parser.gson.OnlineDepositObject;
import com.briletia.msebroker.activities.fragment.OnlineDepositFragment;

public class OnlineDepositCallback3 implements TradingApi.TradingCallback {
    public final OnlineDepositFragment onlineDepositFragment;

    public OnlineDepositCallback3(OnlineDepositFragment onlineDepositFragment) {
        this.onlineDepositFragment = onlineDepositFragment;
    }

    /**
     * Errors show no message here; they only restore the amount field and the submit button.
     */
    @Override
    public void onServerError(String error) {
        onlineDepositFragment.amountEditText.setEnabled(true);
        onlineDepositFragment.submitButton.setVisibility(View.VISIBLE);
        onlineDepositFragment.submitButton.setEnabled(true);
    }

    @Override
    public void onError(Throwable t) {
        onlineDepositFragment.amountEditText.setEnabled(true);
        onlineDepositFragment.submitButton.setVisibility(View.VISIBLE);
        onlineDepositFragment.submitButton.setEnabled(true);
    }

    @Override
    public void onSuccess(String response) {
        // When the fragment is detached, nothing is restored, including the amount field.
        if (!onlineDepositFragment.isAdded()) {
            return;
        }
        onlineDepositFragment.submitButton.setVisibility(View.VISIBLE);
        onlineDepositFragment.submitButton.setEnabled(true);
        if (!response.equals("")) {

            String email = null;
            String clientId = null;
            String name = null;

            OnlineDepositObject onlineDepositObject = (OnlineDepositObject) UiHelper.getInstance().parseJson(response, OnlineDepositObject.class);
            // Only the first entry of clntdtls is read; with no entries, the customer fields stay
            // unset in the request.
            if (onlineDepositObject.responseFlag != null && onlineDepositObject.responseFlag.equals("0")) {
                if (onlineDepositObject.clntdtls != null && onlineDepositObject.clntdtls.size() > 0) {
                    // The phone value is kept in clientId and the IC number in name, and they fill
                    // customerPhone and customerIdNo below.
                    email = (onlineDepositObject.clntdtls.get(0).ClientEmail != null) ? onlineDepositObject.clntdtls.get(0).ClientEmail : null;
                    clientId = (onlineDepositObject.clntdtls.get(0).ClientPhone != null) ? onlineDepositObject.clntdtls.get(0).ClientPhone : null;
                    name = (onlineDepositObject.clntdtls.get(0).ClientICNo != null) ? onlineDepositObject.clntdtls.get(0).ClientICNo : null;
                }

                // Service ID, password and merchant name come from string resources, and the
                // client ID is the selected account's client code.
                HashKeys.PaymentRequestBuilder builder = new HashKeys.PaymentRequestBuilder();
                builder.source = "SDK";
                builder.serviceId = onlineDepositFragment.getString(R.string.cuseghl_serviceid);
                builder.password = onlineDepositFragment.getString(R.string.cuseghl_password);
                builder.merchantName = onlineDepositFragment.getString(R.string.cuseghl_merchant);
                builder.draftText = onlineDepositFragment.draftText;
                builder.remark = onlineDepositFragment.remarksEditText.getText().toString();
                builder.clientId = onlineDepositFragment.activity.getSelectedAccount().clientCode;
                // The deposit ID from the reply is used as both the order ID and the payment ID.
                builder.orderId = builder.paymentId = onlineDepositObject.onlineDepositID;
                builder.currency = "MYR";
                builder.language = "EN";
                builder.paymentType = "500";
                builder.txnType = "SALE";
                builder.paymentChannel = "ANY";
                builder.callbackUrl = onlineDepositObject.merchantCallbackURL;
                builder.paymentUrl = "https://test2pay.ghl.com/IPGSG/Payment.aspx";
                builder.paymentUrl = onlineDepositFragment.getString(R.string.cuseghl_url);
                // Email and phone are set only as a pair, so a reply with an email but no phone
                // sets neither. The ID number is set on its own.
                if (email != null && clientId != null) {
                    builder.customerEmail = email;
                    builder.customerPhone = clientId;
                }
                if (name != null) {
                    builder.customerIdNo = name;
                }

                final Bundle bundle = builder.toBundle();
                // open the payment screen; its result comes back to the activity with request code 321
                Intent intent = new Intent(onlineDepositFragment.activity, PaymentActivity.class);
                intent.putExtras(bundle);
                onlineDepositFragment.activity.startActivityForResult(intent, 321);
            } else {
                // A missing or non-"0" responseFlag ends here with the server's text, or with the
                // generic text when responseMsg is null.
                if (onlineDepositObject.responseMsg != null)
                    onlineDepositFragment.showLoading(onlineDepositObject.responseMsg);
                else
                    onlineDepositFragment.showLoading("Failed, Please try again.");
            }
        }
        // Runs after both branches and also after an empty reply, which skips parsing entirely.
        onlineDepositFragment.amountEditText.setEnabled(true);

    }
}
