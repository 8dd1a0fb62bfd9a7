/*
 * Handles the server's reply to the settlement submission from the online deposit screen and, when
 * the deposit is accepted, starts the payment activity. Each reply path makes the submit button
 * visible and hides the progress bar. A non-empty reply without the session-expiry marker is
 * parsed as JSON into an OnlineDepositObject, and a responseFlag of "0" means accepted. The
 * returned deposit ID, the callback URL and the first client-detail record fill a
 * HashKeys.PaymentRequestBuilder, together with fixed values and resource strings. The builder's
 * bundle is then passed to PaymentActivity, which is started for a result under request code 321.
 */
package app.ui.listeners;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.net.TradingApi;
import app.payment.keys.HashKeys;
import app.session.ResponseParser;
import app.session2.UiHelper;

import com.obsaria.sdk.payment.PaymentActivity;
import com.briletia.msebroker.activities.MainActivity;
import com.briletia.msebroker.activities.R;
import com.briletia.msebroker.activities.api.parser.gson.OnlineDepositObject;
import com.briletia.msebroker.activities.fragment.OnlineDepositFragment;

public class OnlineDepositCallback2 implements TradingApi.TradingCallback {
    public final OnlineDepositFragment fragment;
    public OnlineDepositCallback2(OnlineDepositFragment onlineDepositFragment) {
        this.fragment = onlineDepositFragment;
    }

    @Override
    public void onSuccess(String resposeString) {
        // Only this callback checks attachment; onServerError and onError update the views without
        // it.
        if (!this.fragment.isAdded()) {
            return;
        }
        this.fragment.submitButton.setVisibility(View.VISIBLE);
        this.fragment.submitButton.setEnabled(true);
        this.fragment.progressBar.setVisibility(View.GONE);
        // For an empty reply only the button and progress-bar reset above happens, because the
        // re-enable of the amount field sits inside this block.
        if(!resposeString.equals("")) {
            if(resposeString.contains("SESSEXPD")){
                ResponseParser.getInstance(this.fragment.activity).parseSessionExpiry(resposeString);
                this.fragment.activity.showSessionExpired();
            }else{

                OnlineDepositFragment depositFragment = this.fragment;

                // The parsed object is used directly, so its responseFlag decides between
                // launching payment and showing the failure message.
                OnlineDepositObject onlinecall = (OnlineDepositObject) UiHelper.getInstance().parseJson(resposeString, OnlineDepositObject.class);
                if(onlinecall.responseFlag!=null&&onlinecall.responseFlag.equals("0")){
                    String ClientEmail = null;
                    String ClientPhone = null;
                    String ClientICNo = null;

                    // Only the first client-detail record is read; any field missing from it stays
                    // null.
                    if (onlinecall.clntdtls != null && onlinecall.clntdtls.size() > 0) {
                        ClientEmail = onlinecall.clntdtls.get(0).ClientEmail != null ? onlinecall.clntdtls.get(0).ClientEmail : null;
                        ClientPhone = onlinecall.clntdtls.get(0).ClientPhone != null ? onlinecall.clntdtls.get(0).ClientPhone : null;
                        ClientICNo = onlinecall.clntdtls.get(0).ClientICNo != null ? onlinecall.clntdtls.get(0).ClientICNo : null;
                    }

                    HashKeys.PaymentRequestBuilder builder = new HashKeys.PaymentRequestBuilder();
                    builder.source = "SDK";
                    // Service ID, password and merchant name come from string resources; draftText
                    // is the two-decimal amount set by the click listener.
                    builder.serviceId = depositFragment.getString(R.string.cuseghl_serviceid);
                    builder.password = depositFragment.getString(R.string.cuseghl_password);
                    builder.merchantName = depositFragment.getString(R.string.cuseghl_merchant);
                    builder.draftText = depositFragment.draftText;
                    builder.remark =  depositFragment.remarksEditText.getText().toString();

                    builder.clientId = depositFragment.activity.getSelectedAccount().clientCode;
                    // The order ID and the payment ID are both the deposit ID returned by the
                    // server.
                    builder.orderId = builder.paymentId = onlinecall.onlineDepositID;

                    // Currency, language, payment type, transaction type and channel are fixed for
                    // every request.
                    builder.currency = "MYR";
                    builder.language = "EN";
                    builder.paymentType = "500";
                    builder.txnType = "SALE";
                    builder.paymentChannel = "ANY";
                    builder.callbackUrl = onlinecall.merchantCallbackURL;
                    builder.paymentUrl = "https://test2pay.ghl.com/IPGSG/Payment.aspx";
                    // This resource value replaces the one assigned on the previous line, so the
                    // resource decides the payment URL.
                    builder.paymentUrl = depositFragment.getString(R.string.cuseghl_url);

                    // Email and phone are set only together; if either is null, neither is set.
                    // The ID number is set on its own.
                    if (ClientEmail != null && ClientPhone != null) {
                        builder.customerEmail = ClientEmail;
                        builder.customerPhone = ClientPhone;
                    }

                    if (ClientICNo != null) {
                        builder.customerIdNo = ClientICNo;
                    }

                    Bundle bundle = builder.toBundle();
                    MainActivity main = depositFragment.activity;
                    Intent intent = new Intent(main, PaymentActivity.class);
                    intent.putExtras(bundle);
                    // Started from the activity rather than the fragment, so the result is
                    // delivered to MainActivity under code 321.
                    main.startActivityForResult(intent, 321);

                }else{
                    this.fragment.submitButton.setVisibility(View.VISIBLE);
                    this.fragment.submitButton.setEnabled(true);
                    // Shows the server's responseMsg when there is one, otherwise a generic retry
                    // message.
                    fragment.showLoading(onlinecall.responseMsg==null?"Failed, Please try again.":onlinecall.responseMsg);

                }
            }

            // Runs for any non-empty reply, including session expiry, so the form can be used
            // again.
            this.fragment.amountEditText .setEnabled(true);
            this.fragment.submitButton.setEnabled(true);
        }
    }
    @Override
    public void onServerError(String exception) {
        // A server error and a network failure are handled the same way: the form is restored and
        // a generic retry message is shown.
        this.fragment.submitButton.setVisibility(View.VISIBLE);
        this.fragment.submitButton.setEnabled(true);
        this.fragment.amountEditText.setEnabled(true);
        this.fragment.progressBar.setVisibility(View.GONE);
        fragment.showLoading("Failed, Please try again.");
    }

    @Override
    public void onError(Throwable throwable){
        this.fragment.submitButton.setVisibility(View.VISIBLE);
        this.fragment.submitButton.setEnabled(true);
        this.fragment.amountEditText.setEnabled(true);
        this.fragment.progressBar.setVisibility(View.GONE);
        fragment.showLoading("Failed, Please try again.");
    }


}
