/*
 * Handles the reply to placing an order from the trade screen. Every outcome re-enables and
 * refocuses orderButton and hides progressLayout, so the user can submit again. A reply starting
 * with DB is split into a status and a message. Statuses 1 and 2 count as success: they show a
 * notice, store orderParam as the password when the session skips the trading password, and reset
 * the quantity, validity, price wheel and trading limit. Other replies show a failure notice.
 */
package app.ui.listeners;

import android.view.View;

import com.briletia.msebroker.activities.R;
import com.briletia.msebroker.activities.fragment.TradeFragment;

import java.net.SocketTimeoutException;

import app.net.TradingApi;
import app.session.ResponseParser;
import app.session2.SessionPrefs;
import app.session2.UiHelper;

public class TradeOrderCallback implements TradingApi.TradingCallback {

    private final TradeFragment tradeFragment;
    private final String orderParam;

    public TradeOrderCallback(TradeFragment fragment, String orderParam) {
        tradeFragment = fragment;
        this.orderParam = orderParam;
    }

    @Override
    public void onError(final Throwable error) {
        if (tradeFragment.isAdded()) {
            tradeFragment.progressLayout.setVisibility(View.GONE);
            tradeFragment.orderButton.setEnabled(true);
            tradeFragment.orderButton.setFocusable(true);
            if (error instanceof SocketTimeoutException) {
                tradeFragment.showLoading(tradeFragment.getString(R.string.connection_timeout));
            } else {
                tradeFragment.activity.showNotice(tradeFragment.getString(R.string.no_network));
            }
        }
    }

    @Override
    public void onServerError(String response) {
        if (tradeFragment.isAdded()) {
            tradeFragment.progressLayout.setVisibility(View.GONE);
            tradeFragment.orderButton.setEnabled(true);
            tradeFragment.orderButton.setFocusable(true);
            tradeFragment.showLoading(response);
        }
    }

    @Override
    public void onSuccess(String result) {
        if (tradeFragment.isAdded()) {
            tradeFragment.orderButton.setEnabled(true);
            tradeFragment.orderButton.setFocusable(true);
            tradeFragment.progressLayout.setVisibility(View.GONE);
            if (!result.trim().equals("")) {
                if (result.contains("SESSEXPD")) {
                    ResponseParser parser = ResponseParser.getInstance(tradeFragment.activity);
                    parser.parseSessionExpiry(result);
                    tradeFragment.activity.showSessionExpired();
                    return;
                }
                // "DB,<ref>*<status>*<message>": status 1 = success, 2 = success with warning, else failure
                String[] response = result.trim().split(",");
                String errorMsgId = null;
                String warnMsg = null;
                String errorMsg = null;
                // A reply whose first field is not DB leaves all three values null and falls
                // through to the generic error_trade notice.
                if (response[0].equals("DB")) {
                    // The limit -1 keeps trailing empty fields, so "R1*1*" splits to ["R1","1",""]
                    // and response1[2] exists even when the message is empty.
                    String[] response1 = response[1].split("\\*", -1);
                    if (response1[1].equals("1")) {
                        errorMsgId = response1[1];
                    } else if (response1[1].equals("2")) {
                        errorMsgId = response1[1];
                        warnMsg = response1[2];
                    } else {
                        errorMsgId = response1[1];
                        errorMsg = response1[2];
                    }
                }
                // Statuses 1 and 2 both count as success; for example, "DB,R1*2*low margin" sets
                // errorMsgId to "2" and warnMsg to "low margin", which gives the
                // success-with-warning notice.
                if (errorMsgId != null && (errorMsgId.equals("1") || errorMsgId.equals("2"))) {
                    if (tradeFragment.session == null) {
                        tradeFragment.session = SessionPrefs.getInstance(tradeFragment.activity);
                    }
                    // When the session skips the trading password step, the order parameter passed
                    // to this callback is saved as the session password.
                    if (tradeFragment.session.isSkipTradingPwd()) {
                        tradeFragment.session.setPassword(orderParam);
                    }
                    if (errorMsgId.equals("2")) {
                        // The second argument to showNotice is false for both success
                        // statuses and true for every failure.
                        tradeFragment.showNotice(
                                tradeFragment.getString(R.string.order_success_with_warning) + " (" + warnMsg + ")",
                                false);
                    } else {
                        tradeFragment.showNotice(tradeFragment.getString(R.string.order_success), false);
                    }
                    // After a successful order the form is cleared: the skip-confirmation box is
                    // unchecked and given its off drawable from the theme, the quantity is emptied
                    // and validity is reset to today, then the price wheel, validity picker and
                    // trading limit are refreshed.
                    tradeFragment.skipConfirmationBox.setChecked(false);
                    tradeFragment.skipConfirmationBox.setButtonDrawable(UiHelper.resolveThemeResource(tradeFragment.activity, R.attr.checkbox_off));
                    tradeFragment.qtyEdit.setText("");
                    tradeFragment.validityText.setText(tradeFragment.getString(R.string.today));
                    tradeFragment.refreshPriceWheel();
                    tradeFragment.setupValidityPicker();
                    tradeFragment.requestTradingLimit();
                    // The price picker, price field and prefix label are restored to selectedIndex
                    // only when priceList has entries, and selectedIndex must be a valid index
                    // into both priceList and labelList.
                    if (tradeFragment.priceList.size() > 0) {
                        tradeFragment.pricePicker.setCurrentItem(tradeFragment.selectedIndex);
                        tradeFragment.priceEdit.setText(tradeFragment.priceList.get(tradeFragment.selectedIndex));
                        tradeFragment.pricePrefixText.setText(tradeFragment.labelList.get(tradeFragment.selectedIndex));
                    }
                } else if (errorMsg != null && errorMsg.length() > 0) {
                    // For example, "DB,R1*0*rejected" gives the order_failed notice followed by
                    // "(rejected)", while a failure status with an empty message falls through to
                    // the generic error_trade notice.
                    tradeFragment.showNotice(tradeFragment.getString(R.string.order_failed) + " (" + errorMsg + ")", true);
                } else {
                    tradeFragment.showNotice(tradeFragment.getString(R.string.error_trade), true);
                    tradeFragment.orderButton.setEnabled(true);
                    tradeFragment.orderButton.setFocusable(true);
                }
            }
        }
    }
}
