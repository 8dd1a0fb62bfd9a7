/*
 * Handles the reply to a new-order request sent by TradeFragment.submitOrder. On network or server
 * errors it hides the progress view and re-enables the order button. On success it fills an
 * OrderDetail from the request and the fragment's form, reads the reply and branches. A
 * session-expiry marker goes to the activity. Expired or non-trading-day errors ask about a
 * next-day order through ConfirmCallback, and other errors show a notice with PinErrorCallback. A
 * fund shortfall asks to proceed through ShortFundCallback, and a plain request key goes to
 * TradeFragment.handleParsedOrder.
 */
package com.briletia.msebroker.activities.fragment;

import android.view.View;

import app.net.TradingApi;
import app.network.parser.ParseRequest;
import app.network.parser.model.OrderDetail;
import app.request.model.OrderRequest;
import app.session.ResponseParser;
import app.session2.SessionPrefs;
import app.ui.dialog.ConfirmationDialog;
import app.ui.dialog.NoticeDialog;

import com.briletia.msebroker.activities.R;

import java.net.SocketTimeoutException;

/**
 * Holds the fragment, the request it sent and the PIN, so the follow-up dialogs can resubmit or
 * confirm the same order.
 */
public class OrderCallback implements TradingApi.TradingCallback
{
    public final TradeFragment fragment;

    public final OrderRequest request;

    public final String password;

    public OrderCallback(TradeFragment tradeFragment, OrderRequest request, String password)
    {
        this.fragment = tradeFragment;
        this.request = request;
        this.password = password;
    }

    @Override
    public void onError(Throwable throwable)
    {
        // The reply can arrive after the fragment has left its activity. Touching its views or
        // resources then would fail, so the reply is dropped.
        if (!fragment.isAdded())
        {
            return;
        }
        // submitOrder disabled the button before sending, so it is enabled again here to let the
        // user retry.
        fragment.progressLayout.setVisibility(View.GONE);
        fragment.orderButton.setEnabled(true);
        fragment.orderButton.setFocusable(true);
        if (throwable instanceof SocketTimeoutException)
        {
            fragment.showLoading(fragment.getString(R.string.connection_timeout));
        }
        else
        {
            fragment.activity.showNotice(fragment.getString(R.string.no_network));
        }
    }

    @Override
    public void onSuccess(String response)
    {
        if (!fragment.isAdded())
        {
            return;
        }
        fragment.progressLayout.setVisibility(View.GONE);
        if (response.trim().equals(""))
        {
            return;
        }
        // A reply containing SESSEXPD is parsed for session expiry, and the activity shows its
        // expiry handling instead of any order dialog.
        if (response.contains("SESSEXPD"))
        {
            ResponseParser parser = ResponseParser.getInstance(fragment.activity);
            parser.parseSessionExpiry(response);
            fragment.activity.showSessionExpired();
        }
        else
        {
            // The detail is built from the request that was sent, plus the stock name, market
            // code, currency (key "180" of accountDetail), lot size and modality text taken from
            // the fragment.
            OrderDetail parser = new OrderDetail();
            parser.stockName = fragment.stockInfo.stockName;
            parser.stockCode = this.request.stockCode;
            parser.orderType = this.request.orderType;
            parser.price = this.request.price;
            parser.lot = this.request.lot;
            parser.clientCode = this.request.clientCode;
            parser.extra = fragment.stockInfo.marketCode;
            parser.currency = fragment.accountDetail.getString("180");
            parser.lotSize = fragment.lotSize;
            parser.entryMode = this.request.entryMode;
            parser.modality = fragment.modalityText.getText().toString();
            String s = this.request.stopPrice;
            if (s != null)
            {
                parser.stopPrice = s;
            }
            // For GTD (1003) the label is GTD. It becomes the next-day label only when the order
            // carries an order date that differs from the activity's exchange date and equals the
            // expiry date.
            if (fragment.validityType == 1003)
            {
                parser.validityLabel = fragment.getString(R.string.gtd);
                parser.expiryDate = this.request.expiryDate;
                String orderDate = this.request.orderDate;
                if (orderDate != null)
                {
                    String tradeDate = fragment.activity.exchangeDateText;
                    if (!(tradeDate != null && tradeDate.equals(orderDate)))
                    {
                        if (this.request.orderDate.equals(this.request.expiryDate))
                        {
                            parser.validityLabel = fragment.getString(R.string.next_day_order_lbl);
                        }
                    }
                }
                // The flag is cleared on a GTD reply. ConfirmCallback sets it again before any
                // resubmit.
                fragment.nextDayConfirmed = false;
            }
            else
            {
                // Any other validity gets the next-day label. It keeps the expiry date only after
                // the user has confirmed the next-day notice.
                if (fragment.nextDayConfirmed)
                {
                    parser.expiryDate = this.request.expiryDate;
                }
                parser.validityLabel = fragment.getString(R.string.next_day_order_lbl);
            }
            ParseRequest parseRequest = new ParseRequest(parser, response);
            // Replies starting with DA are split on "*". For example, "DA,x*1*K" gives ["DA,x",
            // "1", "K"]. Status "1" keeps key K, "2" also keeps the shortfall text in part 3, and
            // anything else is treated as an error text.
            if (parseRequest.text.trim().split(",")[0].equals("DA"))
            {
                String[] responseArray = parseRequest.text.trim().split("\\*");
                if (responseArray[1].equals("1"))
                {
                    parseRequest.parser.requestKey = responseArray[2];
                }
                else if (responseArray[1].equals("2"))
                {
                    parseRequest.parser.requestKey = responseArray[2];
                    parseRequest.parser.shortfallMessage = responseArray[3];
                }
                else
                {
                    // A refusal with an empty text, e.g. "DA,7*3*", ends in the generic trade error.
                    parseRequest.parser.errorMessage = responseArray.length > 2 ? responseArray[2] : null;
                }
            }
            // An error takes precedence over a request key. Expired or non-trading-day messages,
            // compared with the string resources, lead to the next-day prompt. Any other text is
            // shown with PinErrorCallback.
            if (parseRequest.parser.errorMessage != null)
            {
                if (parseRequest.parser.errorMessage.equals(fragment.getString(R.string.error_expired))
                        || parseRequest.parser
                            .errorMessage.equals(fragment.getString(R.string.error_nontrading_day)))
                {
                    fragment.orderButton.setEnabled(true);
                    fragment.orderButton.setFocusable(true);
                    String noticeMsg = fragment.getString(R.string.next_day_order)
                            .replace("[CONTENT]", parseRequest.parser.errorMessage);
                    // The prompt is stored on the fragment so onDestroyView can dismiss it. It
                    // ignores back and outside taps, so the user has to choose.
                    fragment.noticeDialog = new ConfirmationDialog(fragment.activity, new ConfirmCallback(this));
                    fragment.noticeDialog.setCanceledOnTouchOutside(false);
                    fragment.noticeDialog.setCancelable(false);
                    fragment.noticeDialog.title = fragment.getString(R.string.notice);
                    fragment.noticeDialog.message = noticeMsg;
                    fragment.noticeDialog.show();
                }
                else
                {
                    fragment.nextDayConfirmed = false;
                    fragment.orderButton.setEnabled(true);
                    fragment.orderButton.setFocusable(true);
                    fragment.showDialog(parseRequest.parser.errorMessage, new PinErrorCallback(this, parseRequest));
                }
            }
            else
            {
                // handleParsedOrder and the shortfall path read fragment.session, so it is loaded
                // here if missing.
                if (fragment.session == null)
                {
                    fragment.session = SessionPrefs.getInstance(fragment.activity);
                }
                String requestKey = parseRequest.parser.requestKey;
                // A non-empty key moves the order on. A shortfall text containing "Short of" first
                // asks the user through ShortFundCallback.
                if (requestKey != null && requestKey.length() > 0)
                {
                    String s1 = parseRequest.parser.shortfallMessage;
                    if (s1 != null && s1.contains("Short of"))
                    {
                        NoticeDialog noticeDialog = new NoticeDialog(fragment.activity);
                        noticeDialog.listener = new ShortFundCallback(this, parseRequest);
                        noticeDialog.message = parseRequest.parser.shortfallMessage;
                        noticeDialog.show();
                    }
                    else
                    {
                        TradeFragment.handleParsedOrder(fragment, password, parseRequest);
                    }
                }
                else
                {
                    // With no error and no key, the generic trade error is shown and the button is
                    // re-enabled.
                    fragment.showLoading(fragment.getString(R.string.error_trade));
                    fragment.orderButton.setEnabled(true);
                    fragment.orderButton.setFocusable(true);
                }
            }
        }
    }

    @Override
    public void onServerError(String message)
    {
        // Server errors show the server's own message after the same cleanup that onError does.
        if (!fragment.isAdded())
        {
            return;
        }
        fragment.progressLayout.setVisibility(View.GONE);
        fragment.orderButton.setEnabled(true);
        fragment.orderButton.setFocusable(true);
        fragment.showLoading(message);
    }
}
