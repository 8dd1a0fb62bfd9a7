/*
 * Handles the server reply to an order placed from the preview screen. When the fragment is
 * attached, each callback hides the loading layout; errors then show a message and go back. A
 * session-expired reply ends the session. Otherwise a comma-separated status decides between a
 * failure and a success confirmation. On success, when the session skips the trading password, the
 * orderId given at construction is stored through setPassword.
 */
package app.ui.listeners;

import android.view.View;

import app.net.TradingApi;
import app.session.ResponseParser;
import app.session2.SessionPrefs;
import com.briletia.msebroker.activities.R;
import com.briletia.msebroker.activities.fragment.OrderPreviewFragment;

import java.net.SocketTimeoutException;

public class OrderPreviewCallback implements TradingApi.TradingCallback{
    public final OrderPreviewFragment orderPreviewFragment;
    public final String orderId;

    public OrderPreviewCallback(OrderPreviewFragment orderPreviewFragment, String orderId) {
        this.orderPreviewFragment = orderPreviewFragment;
        this.orderId = orderId;
    }

    @Override
    public void onServerError(String response) {
        if (orderPreviewFragment.isAdded()) {
            if (orderPreviewFragment.loadingLayout != null) {
                orderPreviewFragment.loadingLayout.setVisibility(View.GONE);
            }

            orderPreviewFragment.showLoading(response);
            // Going back leaves the preview screen once the server message is shown.
            orderPreviewFragment.activity.onBackPressed();
        }
    }

    @Override
    public void onError(Throwable t) {
        if (orderPreviewFragment.isAdded()) {
            if (orderPreviewFragment.loadingLayout != null) {
                orderPreviewFragment.loadingLayout.setVisibility(View.GONE);
            }

            // Here a timeout goes through showLoading and any other failure through the activity
            // notice; both are followed by going back.
            if (t instanceof SocketTimeoutException) {
                orderPreviewFragment.showLoading(orderPreviewFragment.getString(R.string.connection_timeout));
            } else {
                orderPreviewFragment.activity.showNotice(orderPreviewFragment.getString(R.string.no_network));
            }

            orderPreviewFragment.activity.onBackPressed();
        }
    }

    @Override
    public void onSuccess(String response) {

        if (orderPreviewFragment.isAdded()) {
            if (orderPreviewFragment.loadingLayout != null) {
                orderPreviewFragment.loadingLayout.setVisibility(View.GONE);
            }

            if (!response.trim().equals("")) {
                if (response.contains("SESSEXPD")) {
                    ResponseParser.getInstance(orderPreviewFragment.activity).parseSessionExpiry(response);
                    orderPreviewFragment.activity.showSessionExpired();
                } else {

                    String[] compontents = response.trim().split(",");
                    String statusCode = null;
                    String errMsg = null;
                    String errWarnign = null;
                    // Only replies starting with "DB" set a status; any other first field leaves
                    // it null and reports a plain failure.
                    if (compontents[0].equals("DB")) {
                        // The second comma field is split on '*' and needs at least two parts; the
                        // second part is the flag.
                        String[] orderStatus = compontents[1].split("\\*");
                        // Any flag other than "1" reads a third '*' field when present.
                        if (orderStatus[1].equals("1")) {
                            statusCode = orderStatus[0];
                        } else if (orderStatus[1].equals("2")) {
                            statusCode = orderStatus[0];
                            errWarnign = orderStatus.length > 2 ? orderStatus[2] : "";
                        } else {
                            statusCode = orderStatus[0];
                            errMsg = orderStatus.length > 2 ? orderStatus[2] : null;
                        }
                        // The status checked below is the flag itself, the second '*' part.
                        statusCode = orderStatus[1];
                    }

                    // Examples: "DB,A*1" gives the plain success text, "DB,A*2*low" gives success
                    // with " (low)" appended, and "DB,A*0*bad" gives failure with " (bad)"
                    // appended.
                    if (statusCode == null || (!statusCode.equals("1") && !statusCode.equals("2"))) {
                        if (errMsg != null && errMsg.length() > 0) {
                            errMsg = orderPreviewFragment.getString(R.string.order_failed) + " (" + errMsg + ")";
                        } else {
                            errMsg = orderPreviewFragment.getString(R.string.order_failed);
                        }
                        orderPreviewFragment.showConfirmation(errMsg, true);
                    } else {

                        // add pwd to prefs
                        if (orderPreviewFragment.session == null) {
                            // The session is fetched only when the fragment has none, then kept on
                            // the fragment.
                            orderPreviewFragment.session = SessionPrefs.getInstance(orderPreviewFragment.activity);
                        }

                        if (orderPreviewFragment.session.isSkipTradingPwd()) {
                            orderPreviewFragment.session.setPassword(orderId);
                        }
                        String successMsg = null;
                        if (statusCode.equals("2")) {
                            // With flag "2" and no third part the warning is empty, which gives an
                            // empty pair of brackets.
                            successMsg = orderPreviewFragment.getString(R.string.order_success_with_warning) + " (" + errWarnign + ")";
                        } else {
                            successMsg = orderPreviewFragment.getString(R.string.order_success);
                        }
                        orderPreviewFragment.showConfirmation(successMsg, false);
                    }
                }
            }
        }
    }
}
