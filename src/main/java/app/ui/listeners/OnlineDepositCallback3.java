package app.ui.listeners;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.net.TradingApi;
import app.session2.UiHelper;
import com.obsaria.sdk.payment.PaymentActivity;
import com.briletia.msebroker.activities.R;
import com.briletia.msebroker.activities.api.parser.gson.OnlineDepositObject;
import com.briletia.msebroker.activities.fragment.OnlineDepositFragment;

/**
 * Handles the reply to an online deposit request. On success it opens the payment screen.
 */
public class OnlineDepositCallback3 implements TradingApi.TradingCallback {
    public final OnlineDepositFragment onlineDepositFragment;

    public OnlineDepositCallback3(OnlineDepositFragment onlineDepositFragment) {
        this.onlineDepositFragment = onlineDepositFragment;
    }

    @Override
    public void onMessage(String error) {
        // Both error paths re-enable the amount field and the submit button so the user can retry.
        onlineDepositFragment.amountEditText.setEnabled(true);
        onlineDepositFragment.submitButton.setVisibility(View.VISIBLE);
        onlineDepositFragment.submitButton.setEnabled(true);
    }

    @Override
    public void onFailure(Throwable t) {
        onlineDepositFragment.amountEditText.setEnabled(true);
        onlineDepositFragment.submitButton.setVisibility(View.VISIBLE);
        onlineDepositFragment.submitButton.setEnabled(true);
    }

    @Override
    public void onResponse(String response) {
        onlineDepositFragment.submitButton.setVisibility(View.VISIBLE);
        onlineDepositFragment.submitButton.setEnabled(true);
        // An empty response only re-enables the amount field below, and no payment starts.
        if (!response.equals("")) {

            String email = null;
            String clientId = null;
            String name = null;

            OnlineDepositObject onlineDepositObject = (OnlineDepositObject) UiHelper.getInstance().parseJson(response, OnlineDepositObject.class);
            // Only responseFlag "0" goes on to payment. Anything else shows responseMsg, or a
            // generic failure text when it is null.
            if (onlineDepositObject.responseFlag != null && onlineDepositObject.responseFlag.equals("0")) {
                // Details come from the first clntdtls entry only. Missing fields stay null.
                if (onlineDepositObject.clntdtls != null && onlineDepositObject.clntdtls.size() > 0) {
                    email = (onlineDepositObject.clntdtls.get(0).ClientEmail != null) ? onlineDepositObject.clntdtls.get(0).ClientEmail : null;
                    clientId = (onlineDepositObject.clntdtls.get(0).ClientPhone != null) ? onlineDepositObject.clntdtls.get(0).ClientPhone : null;
                    name = (onlineDepositObject.clntdtls.get(0).ClientICNo != null) ? onlineDepositObject.clntdtls.get(0).ClientICNo : null;
                }

                c.c.b.f.b_2.a_2 builder = new c.c.b.f.b_2.a_2();
                builder.h = "SDK";
                builder.d = onlineDepositFragment.getString(R.string.cuseghl_serviceid);
                builder.i0 = onlineDepositFragment.getString(R.string.cuseghl_password);
                builder.q = onlineDepositFragment.getString(R.string.cuseghl_merchant);
                builder.i = onlineDepositFragment.draftText;
                builder.g = onlineDepositFragment.remarksEditText.getText().toString();
                builder.l = onlineDepositFragment.activity.getUserInfo().customerId;
                builder.f = builder.e = onlineDepositObject.onlineDepositID;
                builder.a = "MYR";
                builder.v = "EN";
                builder.w = "500";
                builder.c = "SALE";
                builder.b = "ANY";
                builder.u = onlineDepositObject.merchantCallbackURL;
                builder.h0 = "https://test2pay.ghl.com/IPGSG/Payment.aspx";
                builder.h0 = onlineDepositFragment.getString(R.string.cuseghl_url);
                // Email and clientId are passed only as a pair. If either is null, neither is set.
                if (email != null && clientId != null) {
                    builder.m = email;
                    builder.n = clientId;
                }
                if (name != null) {
                    builder.k = name;
                }

                final Bundle bundle = builder.a();
                // open the payment screen; its result comes back to the activity with request code 321
                Intent intent = new Intent(onlineDepositFragment.activity, PaymentActivity.class);
                intent.putExtras(bundle);
                onlineDepositFragment.activity.startActivityForResult(intent, 321);
            } else {
                if (onlineDepositObject.responseMsg != null)
                    onlineDepositFragment.showLoading(onlineDepositObject.responseMsg);
                else
                    onlineDepositFragment.showLoading("Failed, Please try again.");
            }
        }
        // Runs on every reply, including the empty and failed-flag cases.
        onlineDepositFragment.amountEditText.setEnabled(true);

    }
}
