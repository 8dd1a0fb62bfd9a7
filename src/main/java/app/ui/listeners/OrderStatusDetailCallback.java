/*
 * Handles the reply to an order request made from the order status detail fragment. Every outcome
 * hides progressLayout when it exists. Server errors and failures show a message and then call
 * loadOrderDetail again. A successful reply is parsed by DetailRecordParser into the fragment's
 * orderListener. The parsed fields then decide between a message, a dialog and a confirmation.
 */
package app.ui.listeners;

import android.view.View;
import app.net.TradingApi;
import app.network.parser.DetailRecordParser;
import app.session.ResponseParser;
import app.ui.dialog.NoticeDialog;

import com.briletia.msebroker.activities.R;
import com.briletia.msebroker.activities.fragment.OrderStatusDetailFragment;

import java.net.SocketTimeoutException;

public class OrderStatusDetailCallback implements TradingApi.TradingCallback {
    public final OrderStatusDetailFragment fragment;
    /**
     * This text is passed to session.setPassword after a successful reply, when the session has
     * isSkipTradingPwd set.
     */
    public final String orderRequest;

    public OrderStatusDetailCallback(OrderStatusDetailFragment fragment, String orderRequest) {
        this.fragment = fragment;
        this.orderRequest = orderRequest;
    }

    @Override
    public void onServerError(String response) {
        if (this.fragment.isAdded()) {
            if (this.fragment.progressLayout != null) {
                this.fragment.progressLayout.setVisibility(View.GONE);
                // The server message is shown only when progressLayout exists, but loadOrderDetail
                // runs either way.
                this.fragment.showLoading(response);
            }
            this.fragment.loadOrderDetail();
        }
    }

    @Override
    public void onError(Throwable t) {
        if (this.fragment.isAdded()) {
            if (this.fragment.progressLayout != null) {
                this.fragment.progressLayout.setVisibility(View.GONE);
            }
            // A timeout shows connection_timeout in the fragment. Any other error shows no_network
            // through the activity's notice.
            if (t instanceof SocketTimeoutException) {
                this.fragment.showLoading(this.fragment.getString(R.string.connection_timeout));
            } else {
                this.fragment.activity.showNotice(this.fragment.getString(R.string.no_network));
            }
            this.fragment.loadOrderDetail();
        }
    }

    @Override
    public void onSuccess(String response) {
        int resId;
        if (!this.fragment.isAdded()) {
            return;
        }
        if (this.fragment.progressLayout != null) {
            this.fragment.progressLayout.setVisibility(View.GONE);
        }
        // A reply that is empty or only whitespace ends handling silently, with the progress
        // layout already hidden.
        if (response.trim().equals("")) {
            return;
        }
        if (response.contains("SESSEXPD")) {
            ResponseParser.getInstance(this.fragment.activity).parseSessionExpiry(response);
            this.fragment.activity.showSessionExpired();
            return;
        }
        DetailRecordParser parser = new DetailRecordParser(response);
        parser.parse();
        this.fragment.orderListener = parser.info;
        // value takes precedence over message. When value is set, the fragment shows it and stops.
        // Otherwise message is shown in a dialog, and the OK action closes an open amend dialog.
        if (this.fragment.orderListener.value != null || this.fragment.orderListener.message != null) {
            if (this.fragment.orderListener.value != null) {
                this.fragment.showLoading(this.fragment.orderListener.value);
                return;
            } else {
                this.fragment.showDialog(this.fragment.orderListener.message, new NoticeDialog.NoticeListener() {
                    @Override
                    public void onOk() {
                        if (OrderStatusDetailCallback.this.fragment.amendDialog != null && OrderStatusDetailCallback.this.fragment.amendDialog.isShowing()) {
                            OrderStatusDetailCallback.this.fragment.amendDialog.dismiss();
                        }
                        // This case-sensitive check reads orderListener when OK is pressed. A
                        // message containing "invalid trading pin" opens the relogin dialog.
                        if (OrderStatusDetailCallback.this.fragment.orderListener.message.contains("invalid trading pin")) {
                            OrderStatusDetailFragment.showRelogDialog(OrderStatusDetailCallback.this.fragment);
                        }
                    }
                });
                return;
            }
        }
        // A null type gives error_trade. A non-null one stores the request, closes the amend
        // dialog and reports the cancel as submitted.
        if (this.fragment.orderListener.type == null) {
            resId = R.string.error_trade;
        } else {
            if (this.fragment.session.isSkipTradingPwd()) {
                this.fragment.session.setPassword(this.orderRequest);
            }
            if (this.fragment.amendDialog != null && this.fragment.amendDialog.isShowing()) {
                this.fragment.amendDialog.dismiss();
            }
            resId = R.string.cancel_order_submitted;
        }
        this.fragment.showLoading(this.fragment.getString(resId));
    }
}
