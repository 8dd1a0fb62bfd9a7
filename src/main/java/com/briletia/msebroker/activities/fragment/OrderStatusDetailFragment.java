/*
 * Shows the details of one order and lets the user amend or cancel it. onCreateView reads the
 * order's description, entry date, status code and button flags from the fragment arguments, then
 * either starts a PollingThread (streaming interval) or runs a single load. loadOrderDetail sends
 * a detail request, parses the "*" and "#" separated reply into an OrderDetail2, stores it,
 * rebuilds the table and buttons in refreshViews, and sends a subscribe message over
 * WebSocketManager until handleOrderResponse has stored an upper or lower limit. The amend and
 * cancel buttons open dialogs that end in submitOrderChange, which sends the modify or cancel
 * request; lifecycle callbacks pause, resume or stop polling and dismiss dialogs.
 */
package com.briletia.msebroker.activities.fragment;

import app.util.DateFormatter;

import android.app.Dialog;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.model.ObservableStore;
import app.net.TradingApi;
import app.network.parser.OrderDetail2;
import app.network.parser.OrderListener;
import app.request.WebSocketManager;
import app.session.ResponseParser;
import app.session2.SessionPrefs;
import app.session2.UiHelper;
import app.ui.adapter.OrderStatusDetailAdapter;
import app.ui.dialog.AmendOrderDialog;
import app.ui.dialog.ConfirmationDialog;
import app.ui.dialog.LoadingDialog;
import app.ui.dialog.NoticeDialog;
import app.ui.listeners.OrderPinCallback;
import app.ui.listeners.OrderResubmitCallback;
import app.ui.listeners.OrderStatusCallback;
import app.ui.listeners.OrderStatusDetailCallback;

import app.util.StringUtils;

import com.briletia.msebroker.activities.R;

import java.net.SocketTimeoutException;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * All state is held in public fields because the static helpers below (submitOrderChange,
 * showRelogDialog, showAmendDialog) and the callback objects they create read and write them
 * through a fragment reference.
 */
public class OrderStatusDetailFragment extends BaseFragment implements View.OnClickListener {

    public ListView orderDetailsList;
    public TextView headerTitleLabel;
    /**
     * Replaced by every successful load and cleared in onDestroyView; the amend click returns
     * early while it is null, and onResume reloads when it is null.
     */
    public OrderDetail2 orderDetail;
    public Button amendButton;
    public Button cancelOrderButton;
    /**
     * Exists only while the interval setting is streaming; onDestroyView stops it and sets this
     * back to null so a later onCreateView or onTabSelected can start a new one.
     */
    public PollingThread pollingThread;
    /**
     * Shown as the last-status value whenever the response carries a non-empty lastStatus, and
     * compared against status strings in refreshViews to decide which buttons show.
     */
    public String description;
    public String entryDate;
    /**
     * Cached by refreshViews only when the response has an entry price, so an earlier value
     * survives a reply without one; the cancel request sends it as the price.
     */
    public String entryPrice;
    /**
     * Sent as the "status" field in every detail, cancel and amend request, so it ties each
     * request to the order chosen on the previous screen.
     */
    public String statusCode;
    public String lastMessage;
    /**
     * Start from the arguments, then refreshViews may overwrite them on every load according to
     * the description, matched quantity, lot size and order number.
     */
    public boolean hideAmend;
    public boolean hideCancel;
    public LoadingDialog loadingDialog;
    public AmendOrderDialog amendDialog;
    /**
     * Set by a polling tick before it loads and cleared by each request callback, so a tick or
     * onTabSelected skips loading while a request is still in flight.
     */
    public boolean isRefreshing;
    public RelativeLayout progressLayout;
    public OrderListener orderListener;
    public ConfirmationDialog confirmDialog;
    /**
     * Chooses the branch of submitOrderChange: opening the amend dialog sets it false, confirming
     * a cancellation sets it true.
     */
    public boolean cancelRequested = false;
    /**
     * Both stay zero until handleOrderResponse stores a value for this order's stock; while both
     * are zero each successful load resubscribes and leaves the progress view showing.
     */
    public int upperLimit = 0;
    public int lowerLimit = 0;
    /**
     * Time of the last accepted amend tap, in SystemClock.elapsedRealtime milliseconds, used to
     * ignore a second tap within one second.
     */
    public long lastClickTime = 0L;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_order_status_detail,
                container, false);
        // Without arguments the string fields stay null and both hide flags stay false.
        Bundle bundle = this.getArguments();
        if (getArguments() != null) {
            description = bundle.getString("DESC");
            entryDate = bundle.getString("ENTRYDATE");
            statusCode = bundle.getString("STATUSCODE");
            hideAmend = bundle.getBoolean("HIDEAMEND");
            hideCancel = bundle.getBoolean("HIDECANCEL");
        }

        orderDetailsList = (ListView) rootView.findViewById(R.id.view_order_details_list_view);
        headerTitleLabel = (TextView) rootView.findViewById(R.id.view_order_details_header_title_label);
        amendButton = (Button) rootView.findViewById(R.id.btnAmendOrder);
        cancelOrderButton = (Button) rootView.findViewById(R.id.btnCancelOrder);
        // Both buttons start hidden; refreshViews shows them once a loaded order allows it.
        amendButton.setVisibility(View.INVISIBLE);
        cancelOrderButton.setVisibility(View.INVISIBLE);
        amendButton.setTypeface(UiHelper.getInstance().getFont(activity, "font/Roboto-Medium.ttf"));
        cancelOrderButton.setTypeface(UiHelper.getInstance().getFont(activity, "font/Roboto-Medium.ttf"));
        LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.accountll);
        progressLayout = (RelativeLayout) rootView.findViewById(R.id.progressView);
        ((GradientDrawable) linearLayout.getBackground()).setColor(UiHelper.resolveThemeAttr(activity, R.attr.account_tab));
        ((GradientDrawable) amendButton.getBackground()).setColor(UiHelper.resolveThemeAttr(activity,
                R.attr.header_bar_color));
        ((GradientDrawable) cancelOrderButton.getBackground()).setColor(UiHelper.resolveThemeAttr(activity,
                R.attr.header_bar_color));
        amendButton.setOnClickListener(this);
        cancelOrderButton.setOnClickListener(this);

        // Nothing is loaded unless login data holds at least one account, so the table stays empty
        // and both buttons stay hidden.
        if (ResponseParser.getInstance(activity).getLoginData() != null
                && ResponseParser.getInstance(activity).getLoginData().getAccounts() != null
                && ResponseParser.getInstance(activity).getLoginData().getAccounts().size() > 0)
            if (session.getIntervals().equals(getString(R.string.streaming))) {
                // The null check keeps a second thread from starting if the field is already set.
                if (pollingThread == null) {
                    pollingThread = new PollingThread();
                    pollingThread.start();
                }
            } else
                loadOrderDetail();

        return rootView;
    }

    /**
     * Background loop that posts a load to the UI thread, sleeps five seconds, then blocks on lock
     * while paused; the stopped flag ends the loop.
     */
    public class PollingThread extends Thread {
        public Object lock = new Object();
        public boolean paused = false;
        public boolean stopped = false;

        /**
         * The loop only checks the flag after its current sleep, so a load posted just before the
         * pause may still run, but no further loads are posted until resumePolling.
         */
        public void pause() {
            synchronized (lock) {
                paused = true;
            }
        }

        /**
         * notifyAll wakes the thread blocked in lock.wait; the loop then sees paused false, leaves
         * the wait and posts a load at the top of the next pass.
         */
        public void resumePolling() {
            synchronized (lock) {
                paused = false;
                lock.notifyAll();
            }
        }

        @Override
        public void run() {
            // Thread.run with no Runnable given to the constructor does nothing, so this call has
            // no effect on the loop.
            super.run();
            while (!stopped) {
                try {
                    // When the activity is gone the tick posts nothing but still sleeps, so the
                    // loop keeps its five-second rhythm.
                    if (activity != null) {
                        activity.runOnUiThread
                                (new Runnable() {
                                    @Override
                                    public void run() {
                                        // Runs on the UI thread, so the check and the set of
                                        // isRefreshing happen together and a slow request blocks
                                        // the next tick instead of stacking a second one.
                                        if (!isRefreshing) {
                                            isRefreshing = true;
                                            if (isAdded())
                                                loadOrderDetail();
                                        }
                                    }
                                });
                    }
                    // An interrupt from onDestroyView ends this sleep with InterruptedException,
                    // which the catch below swallows before the loop reaches the lock check and
                    // the stopped test.
                    Thread.sleep(5000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                synchronized (lock) {
                    // The while loop re-checks the flags after every wake-up, so only
                    // resumePolling() (paused false plus notifyAll) or a stop lets the loop continue.
                    while (paused && !stopped) {
                        try {
                            lock.wait();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * With a non-streaming interval the thread is paused and one load runs if none is in flight;
     * otherwise polling resumes, or a new thread starts. A null session takes the else branch.
     */
    @Override
    public void onTabSelected(int index) {
        if (session != null
                && !session.getIntervals().equals(getString(R.string.streaming))) {
            if (pollingThread != null)
                pollingThread.pause();
            if (activity != null) {
                activity.runOnUiThread
                        (new Runnable() {
                            @Override
                            public void run() {
                                // This path does not set isRefreshing itself, so it only guards
                                // against a request the polling thread already started.
                                if (!isRefreshing
                                        && isAdded())
                                    loadOrderDetail();
                            }
                        });
            }
        } else {
            if (pollingThread != null)
                pollingThread.resumePolling();
            else {
                pollingThread = new PollingThread();
                pollingThread.start();
            }
        }
    }

    /**
     * Fills session from SessionPrefs when it is null, then does all view work and request setup
     * on the UI thread, so it can be called from the polling thread as well.
     */
    public final void loadOrderDetail() {
        if (session == null)
            session = SessionPrefs.getInstance(activity);
        if (activity != null)
            activity.runOnUiThread
                    (new Runnable() {
                        @Override
                        public void run() {
                            // The progress view becomes visible before each request; the error
                            // callbacks hide it, while onSuccess hides it only once a limit is
                            // known or the session has expired, otherwise handleOrderResponse
                            // hides it.
                            progressLayout.setVisibility(View.VISIBLE);

                            // Without a stored user id no request is sent, and the progress view
                            // stays visible.
                            if (!session.getUserId().equals("")) {
                                TradingApi api = new TradingApi(activity, 1);
                                String uid = session.getUserId();
                                String status = statusCode;
                                api.callback = new TradingApi.TradingCallback() {
                                    @Override
                                    public void onServerError(String response) {
                                        if (isAdded()) {
                                            isRefreshing = false;
                                            progressLayout.setVisibility(View.GONE);
                                            showLoading(response);
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable t) {
                                        if (isAdded()) {
                                            isRefreshing = false;
                                            progressLayout.setVisibility(View.GONE);
                                            if (t instanceof SocketTimeoutException)
                                                showLoading(getString(R.string.connection_timeout));
                                            else
                                                activity.showNotice(getString(R.string.no_network));
                                        }
                                    }

                                    @Override
                                    public void onSuccess(String requestResult) {
                                        if (isAdded()) {
                                            isRefreshing = false;

                                            // Example: upperLimit 120 and lowerLimit 0 hides the
                                            // spinner here; with both zero it stays until a
                                            // streaming reply arrives.
                                            if (upperLimit != 0 || lowerLimit != 0)
                                                progressLayout.setVisibility(View.GONE);
                                            // A blank reply clears isRefreshing but keeps the
                                            // stored order and the current table unchanged.
                                            if (!requestResult.trim().equals("")) {
                                                // The marker may appear anywhere in the reply; the
                                                // expiry is parsed and the user is logged out
                                                // instead of showing details.
                                                if (requestResult.contains("SESSEXPD")) {
                                                    progressLayout.setVisibility(View.GONE);
                                                    ResponseParser.getInstance(activity).parseSessionExpiry(requestResult);
                                                    activity.logout(false);
                                                } else {
                                                    // This local shadows the field until it is copied
                                                    // across after parsing.
                                                    OrderDetail2 orderDetail = null;
                                                    try {
                                                        if (requestResult.length() > 0) {
                                                            orderDetail = new OrderDetail2();
                                                            // Response is "*"-separated "key#value" pairs
                                                            String[] pairs = requestResult.trim().split("\\*");
                                                            for (int i = 0; i < pairs.length; i++) {
                                                                // Each pair is "key#value", so "2#A100" sets stockCode
                                                                // to "A100". A pair without "#" or without a value
                                                                // is skipped, so its field stays unset.
                                                                String[] tokens = pairs[i].split("#");
                                                                if (tokens.length > 1 && !tokens[0].equals("")) {
                                                                    String key = tokens[0];
                                                                    NumberFormat formatter = NumberFormat.getInstance();
                                                                    ParsePosition pos = new ParsePosition(0);
                                                                    // The formatter stops at the first character it
                                                                    // cannot read, so "2a" ends at index 1, fails the
                                                                    // length check below and is skipped.
                                                                    formatter.parse(key, pos);

                                                                    // Check if the parse position index is the same length as the assigned string
                                                                    if (key.length() == pos.getIndex()) {
                                                                        // A key the formatter reads whole but
                                                                        // Integer.parseInt rejects, such as "2.5", throws
                                                                        // here; the outer catch then ends parsing and the
                                                                        // remaining pairs are lost.
                                                                        int keyInt = Integer.parseInt(key);
                                                                        // Numeric keys not listed here are ignored.
                                                                        switch (keyInt) {
                                                                            case 1:
                                                                            case 9:
                                                                            case 22:
                                                                            case 29:
                                                                            case 33:
                                                                            case 45:
                                                                                // Not displayed, but the value must still be present
                                                                                String ignored = tokens[1];
                                                                                break;
                                                                            case 2:
                                                                                orderDetail.stockCode = tokens[1];
                                                                                break;
                                                                            case 3:
                                                                                orderDetail.stockName = tokens[1];
                                                                                break;
                                                                            case 4:
                                                                                orderDetail.entryPrice = tokens[1];
                                                                                break;
                                                                            case 5:
                                                                                orderDetail.orderQty = tokens[1];
                                                                                break;
                                                                            case 10:
                                                                                orderDetail.orderTime = tokens[1];
                                                                                break;
                                                                            case 13:
                                                                                orderDetail.branch = tokens[1];
                                                                                break;
                                                                            case 15:
                                                                                orderDetail.side = tokens[1];
                                                                                break;
                                                                            case 16:
                                                                                orderDetail.statusColor = tokens[1];
                                                                                break;
                                                                            case 23:
                                                                                orderDetail.source = tokens[1];
                                                                                break;
                                                                            case 24:
                                                                                orderDetail.seqNo = tokens[1];
                                                                                break;
                                                                            case 25:
                                                                                orderDetail.orderNo = tokens[1];
                                                                                break;
                                                                            case 26:
                                                                                orderDetail.tid = tokens[1];
                                                                                break;
                                                                            case 27:
                                                                                orderDetail.orderDate = tokens[1];
                                                                                break;
                                                                            case 28:
                                                                                orderDetail.lotSize = tokens[1];
                                                                                break;
                                                                            case 30:
                                                                                orderDetail.lastStatus = tokens[1];
                                                                                break;
                                                                            case 31:
                                                                                orderDetail.oldSeqNo = tokens[1];
                                                                                break;
                                                                            case 32:
                                                                                orderDetail.matchedQty = tokens[1];
                                                                                break;
                                                                            case 34:
                                                                                orderDetail.matchedAmount = tokens[1];
                                                                                break;
                                                                            case 36:
                                                                                orderDetail.priorQty = tokens[1];
                                                                                break;
                                                                            case 37:
                                                                                orderDetail.dealer = tokens[1];
                                                                                break;
                                                                            case 38:
                                                                                orderDetail.lastUpdate = tokens[1];
                                                                                break;
                                                                            case 59:
                                                                                orderDetail.lcp = tokens[1];
                                                                                break;
                                                                            case 61:
                                                                                orderDetail.expiryDate = tokens[1];
                                                                                break;
                                                                            case 62:
                                                                                orderDetail.modality = tokens[1];
                                                                                break;
                                                                            case 63:
                                                                                orderDetail.stopPrice = tokens[1];
                                                                                break;
                                                                            case 64:
                                                                                orderDetail.validity = tokens[1];
                                                                                break;
                                                                            case 162:
                                                                                orderDetail.channel = tokens[1];
                                                                                break;
                                                                        }

                                                                    }
                                                                }
                                                            }

                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }

                                                    // Stored even when partly filled; refreshViews and
                                                    // the click handlers read it from here.
                                                    OrderStatusDetailFragment.this.orderDetail = orderDetail;

                                                    // An amend dialog that is already open gets the new
                                                    // detail so its values follow the latest reply.
                                                    if (amendDialog != null
                                                            && amendDialog.isShowing())
                                                        amendDialog.setOrderDetail(orderDetail);

                                                    refreshViews();

                                                    // Subscribing happens only while no upperLimit or lowerLimit
                                                    // has been received. Every load that succeeds in
                                                    // that state sends the subscribe message again.
                                                    if (upperLimit == 0 && lowerLimit == 0) {
                                                        if (orderDetail != null && orderDetail.stockCode != null) {
                                                            // Subscribe to streaming updates for this order
                                                            StringBuilder builder = new StringBuilder();
                                                            builder.append("{\"data\":{\"66\":");
                                                            builder.append("7005");
                                                            builder.append(",\"67\":");
                                                            builder.append(2);
                                                            builder.append(",\"20\":-1,\"52\":0,\"229\":1,\"2\":[\"");
                                                            // The stock code goes as a quoted string into the "2"
                                                            // array. The "21", "60" and "69" arrays each hold a
                                                            // single 0.
                                                            StringUtils.appendAll(builder, orderDetail.stockCode, "\"],\"21\":[", "0", "],\"60\":[");
                                                            String jsonString = builder.append("0").append("],\"69\":[")
                                                                    .append("0").append("]},\"mt\":\"RS\"}").toString();
                                                            WebSocketManager.getInstance(activity).send(jsonString);
                                                        }
                                                    } else {
                                                        // Both stored limits are passed to
                                                        // DateFormatter.logCode instead of subscribing
                                                        // again.
                                                        DateFormatter.logCode(upperLimit);
                                                        DateFormatter.logCode(lowerLimit);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                };
                                // LinkedHashMap keeps insertion order, so the fields reach the
                                // request in the order they are put.
                                LinkedHashMap<String, String> fields = new LinkedHashMap<>();
                                fields.put("", "orderstatusdetail");
                                fields.put("msg", "9");
                                fields.put("status", status);
                                api.enqueue(api.service.requestOrderStatusDetail(uid, fields));
                            }
                        }
                    });
    }

    /**
     * This method expects orderDetail to be set, statusColor to be an integer and description to
     * be non-null. Empty fields are displayed as "-".
     */
    private void refreshViews() {
        // The header title is formed as stockCode, a dash, and stockName; a missing part prints as
        // "null".
        headerTitleLabel.setText(orderDetail.stockCode + " - " + orderDetail.stockName);
        headerTitleLabel.setTextColor(UiHelper.getTierTextColor(activity, Integer.parseInt(orderDetail.statusColor)));
        String orderDate = orderDetail.orderDate != null && orderDetail.orderDate.length() > 0 ? orderDetail.orderDate
                : "-";
        String orderTime = orderDetail.orderTime != null && orderDetail.orderTime.length() > 0 ? orderDetail.orderTime
                : "-";
        String lastUpdate = orderDetail.lastUpdate != null && orderDetail.lastUpdate.length() > 0 ? orderDetail.lastUpdate
                : "-";
        // Only whether lastStatus is present matters; the text shown is the description from the
        // arguments, not the response value.
        String lastStatus = orderDetail.lastStatus != null && orderDetail.lastStatus.length() > 0 ? description
                : "-";
        // Only "B" maps to the buy label; any other non-empty side, such as "S", shows the sell
        // label.
        String orderType = orderDetail.side != null && orderDetail.side.length() > 0 ?
                getString(orderDetail.side.equals("B") ? R.string.stock_buy : R.string.stock_sell) : "-";
        String orderQty = orderDetail.orderQty != null && orderDetail.orderQty.length() > 0 ? orderDetail.orderQty
                : "-";
        String entryPrice = "-";
        if (orderDetail.entryPrice != null && orderDetail.entryPrice.length() > 0) {
            entryPrice = orderDetail.entryPrice;
            this.entryPrice = entryPrice;
        }
        String matchedQty = orderDetail.matchedQty != null && orderDetail.matchedQty.length() > 0 ? orderDetail.matchedQty
                : "-";
        // Example: orderQty "500", priorQty "300" gives "200", later shown as "+200"; equal values
        // give "0", shown as "-"; priorQty "300" with orderQty "-" gives "-300"; priorQty "-" or
        // either null leaves "-".
        String modifiedQty = "-";
        if (orderDetail.priorQty != null && orderDetail.orderQty != null) {
            if (orderDetail.priorQty.equals("-") || orderDetail.orderQty.equals("-")) {
                if (!orderDetail.priorQty.equals("-"))
                    modifiedQty = String.valueOf(0 - Long.parseLong(orderDetail.priorQty));
            } else {
                modifiedQty = String.valueOf(Long.parseLong(orderDetail.orderQty) - Long.parseLong(orderDetail.priorQty));
                if (modifiedQty.equals("0"))
                    modifiedQty = "-";
            }
        }
        String lcp = orderDetail.lcp != null && orderDetail.lcp.length() > 0 ? orderDetail.lcp : "-";
        String matchedAmt = orderDetail.matchedAmount != null && orderDetail.matchedAmount.length() > 0 ? orderDetail.matchedAmount : "-";
        String source = orderDetail.source != null && orderDetail.source.length() > 0 ? orderDetail.source : "-";
        String validity = orderDetail.validity != null && orderDetail.validity.length() > 0 ? orderDetail.validity : "-";
        String expiryDate = orderDetail.expiryDate != null && orderDetail.expiryDate.length() > 0 ? orderDetail.expiryDate : "-";
        String orderNo = orderDetail.orderNo != null && orderDetail.orderNo.length() > 0 ? orderDetail.orderNo : "-";
        String branch = orderDetail.branch != null && orderDetail.branch.length() > 0 ? orderDetail.branch : "-";
        String seqNo = orderDetail.seqNo != null && orderDetail.seqNo.length() > 0 ? orderDetail.seqNo : "-";
        String oldSeqNo = orderDetail.oldSeqNo != null && orderDetail.oldSeqNo.length() > 0 ? orderDetail.oldSeqNo : "-";
        String tid = orderDetail.tid != null && orderDetail.tid.length() > 0 ? orderDetail.tid : "-";
        String dealer = orderDetail.dealer != null && orderDetail.dealer.length() > 0 ? orderDetail.dealer : "-";
        // The entry date comes from the fragment arguments, not from the response.
        String entryDate = this.entryDate != null ? this.entryDate : "-";
        String averageMatchedPrice = "-";
        // Commas are stripped from the amount only. Example: amount "1,500" and quantity "3" give
        // "500.000000"; a zero amount or quantity leaves "-". String.format uses the default
        // locale.
        if (!matchedAmt.equals("-") && !matchedQty.equals("-")) {
            String temp = matchedAmt;
            if (matchedAmt.contains(","))
                temp = temp.replace(",", "");
            if (!temp.equals("") && Double.parseDouble(temp) > 0 && Double.parseDouble(matchedQty) > 0)
                averageMatchedPrice = String.format("%.6f", Double.parseDouble(temp) / Double.parseDouble(matchedQty));
        }

        // Only values that are present go through DateFormatter.formatNumber, so "-" placeholders
        // stay as they are.
        if (!orderQty.equals("-"))
            orderQty = DateFormatter.formatNumber(orderQty);
        if (!matchedQty.equals("-"))
            matchedQty = DateFormatter.formatNumber(matchedQty);
        if (!modifiedQty.equals("-")) {
            modifiedQty = DateFormatter.formatNumber(modifiedQty);
            // A negative result already contains "-", so only positive or zero differences get the
            // "+" prefix.
            if (!modifiedQty.contains("-"))
                modifiedQty = StringUtils.prefix("+", modifiedQty);
        }

        String modalityName = "-";
        String stopPriceLabel = "-";
        // Stays empty when the response has no channel; "12" shows "IDSS" and any other value
        // "Normal".
        String channel = "";
        if (orderDetail.channel != null && orderDetail.channel.length() > 0) {
            channel = orderDetail.channel.equals("12") ? "IDSS" : "Normal";
        }
        // Only modality "4" adds the extra row at the check below. Any other non-empty type sets
        // "Limit", which leaves that row out.
        if (orderDetail.modality != null && orderDetail.modality.length() > 0) {
            if (orderDetail.modality.equals("4")) {
                modalityName = getString(R.string.stop_limit);
                stopPriceLabel = getString(R.string.stop_price);
            } else
                modalityName = "Limit";
        }
        // The stop price defaults to "1" when it is absent.
        String stopPriceValue = orderDetail.stopPrice != null && orderDetail.stopPrice.length() > 0 ? orderDetail.stopPrice : "1";

        // Each row holds two label and value pairs in label, value, label, value order; the
        // adapter shows the rows in the order they are added here.
        List<String[]> entries = new ArrayList();
        entries.add(new String[]{getString(R.string.order_date), orderDate, getString(R.string.order_time), orderTime});
        entries.add(new String[]{getString(R.string.last_update), lastUpdate, getString(R.string.last_status), lastStatus});
        entries.add(new String[]{getString(R.string.order_type), orderType, "Order Entry", channel});
        entries.add(new String[]{getString(R.string.order_qty), orderQty, getString(R.string.entry_date), entryDate});
        entries.add(new String[]{getString(R.string.matched_qty), matchedQty, getString(R.string.entry_price), entryPrice});
        entries.add(new String[]{getString(R.string.average_matched_price), averageMatchedPrice, "Modified Qty", modifiedQty});
        entries.add(new String[]{getString(R.string.matched_amt), matchedAmt, getString(R.string.lcp), lcp});
        if (orderDetail.modality != null && orderDetail.modality.length() > 0)
            if (!modalityName.equals("Limit"))
                entries.add(new String[]{getString(R.string.modality), modalityName, stopPriceLabel, stopPriceValue});
        entries.add(new String[]{getString(R.string.validity), validity, getString(R.string.source), source});
        entries.add(new String[]{getString(R.string.order_no), orderNo, getString(R.string.expiry_date), expiryDate});
        entries.add(new String[]{getString(R.string.seq_no), seqNo, getString(R.string.branch), branch});
        entries.add(new String[]{getString(R.string.tid), tid, getString(R.string.old_seq_no), oldSeqNo});
        entries.add(new String[]{getString(R.string.dealer), dealer, "", ""});

        // For these descriptions the arguments' flags are overridden: both buttons hide exactly
        // when orderQty equals matchedQty as strings, so "100" and "100" hide them and "100" and
        // "40" show them.
        if (description.equals(getString(R.string.cancel_rejected)) || description.equals(getString(R.string.amend_rejected))
                || description.equals(getString(R.string.modify_rejected)) || description.equals(getString(R.string.amended)))
            hideCancel = hideAmend = orderDetail.orderQty.equals(orderDetail.matchedQty);

        // A failed order keeps both buttons only when it has an order number and is not fully
        // matched.
        if (description.equals(getString(R.string.failed))) {
            if (orderDetail.orderNo != null && !orderDetail.orderNo.equals("") && !orderDetail.orderQty.equals(orderDetail.matchedQty))
                hideCancel = hideAmend = false;
            else
                hideCancel = hideAmend = true;
        }

        // Runs after the rules above, so a lot size of 1 hides amend even when the failed rule
        // showed it.
        if (orderDetail.lotSize != null && Integer.parseInt(orderDetail.lotSize) == 1)
            hideAmend = true;

        // orderNo here is the display value, so a missing number ("-", one character) does not
        // hide cancel.
        if (description.equals(getString(R.string.queued)) && orderNo.length() > 1)
            hideCancel = true;

        if (hideAmend)
            amendButton.setVisibility(View.INVISIBLE);
        else
            amendButton.setVisibility(View.VISIBLE);

        if (hideCancel)
            cancelOrderButton.setVisibility(View.INVISIBLE);
        else
            cancelOrderButton.setVisibility(View.VISIBLE);

        // A new adapter is built on every refresh, so the list always shows the latest rows.
        OrderStatusDetailAdapter mAdapter = new OrderStatusDetailAdapter(activity.getLayoutInflater(),
                entries);
        orderDetailsList.setAdapter(mAdapter);
    }

    /**
     * Shows a notice that back presses and outside touches cannot dismiss; its OK calls
     * activity.onBackPressed, leaving this screen.
     */
    @Override
    public void showLoading(String message) {
        NoticeDialog dialog = new NoticeDialog(activity);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.message = message;
        dialog.listener = new NoticeDialog.NoticeListener() {
            @Override
            public void onOk() {
                activity.onBackPressed();
            }
        };
        dialog.show();
    }

    /**
     * Accepts streaming replies only for the stock of the loaded order, so replies for other
     * stocks, or replies that arrive before any order is loaded, change nothing.
     */
    public void handleOrderResponse(ObservableStore response) {
        if (isAdded()) {
            if (response != null) {
                String stockCode = response.values.get("2").toString();
                if (orderDetail != null && stockCode.equals(orderDetail.stockCode)) {
                    if (response.values.get("83") != null) {
                        // Once a limit is non-zero, later loads stop resubscribing and hide the
                        // progress view themselves.
                        upperLimit = (Integer) response.values.get("83");
                        DateFormatter.logCode((Integer) response.values.get("83"));
                    }
                    if (response.values.get("84") != null) {
                        lowerLimit = (Integer) response.values.get("84");
                        DateFormatter.logCode((Integer) response.values.get("84"));
                    }

                    // An open amend dialog is handed the order again after the limits change.
                    if (amendDialog != null
                            && amendDialog.isShowing())
                        amendDialog.setOrderDetail(orderDetail);

                    // Ends the wait that a load started while both limits were zero.
                    progressLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        Dialog dialog = null;

        switch (v.getId()) {
            // Example: taps at 10,000 ms and 10,600 ms accept only the first; a tap at 11,000 ms
            // is accepted because the difference is not below 1000.
            case R.id.btnAmendOrder:
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                if (orderDetail == null)
                    return;
                // A fully matched order cannot be amended, so a notice is shown whose OK leaves
                // the screen.
                if (orderDetail.orderQty.equals(orderDetail.matchedQty)) {
                    showDialog(getString(R.string.action_failed),
                            new NoticeDialog.NoticeListener() {
                                @Override
                                public void onOk() {
                                    activity.onBackPressed();
                                }
                            });
                } else {
                    // Marks the coming submitOrderChange as an amend, not a cancel.
                    cancelRequested = false;
                    amendDialog = new AmendOrderDialog(getActivity(), new AmendOrderDialog.OrderCallback() {
                        @Override
                        public void onSuccess(String oldLot, String stockCode, String pin, String qty, String price, String stopPrice) {
                            // The dialog's oldLot and stockCode are not forwarded; only pin,
                            // quantity, price and stop price reach the request.
                            submitOrderChange(OrderStatusDetailFragment.this, pin, qty, price, stopPrice);
                        }

                    });
                    amendDialog.setOrderDetail(orderDetail);
                    dialog = amendDialog;
                }
                break;
            // The cancel button has no tap debounce.
            case R.id.btnCancelOrder:
                if (orderDetail.orderQty.equals(orderDetail.matchedQty)) {
                    showDialog(getString(R.string.action_failed),
                            new NoticeDialog.NoticeListener() {
                                @Override
                                public void onOk() {
                                    activity.onBackPressed();
                                }
                            });
                } else {
                    confirmDialog = new ConfirmationDialog(activity, new ConfirmationDialog.ConfirmationListener() {
                        @Override
                        public void onConfirm() {
                            cancelRequested = true;
                            if (session == null) {
                                session = SessionPrefs.getInstance(activity);
                            }
                            // With the skip-trading-password setting on and a stored password, the
                            // cancel is sent at once with that password; otherwise a PIN dialog
                            // asks for one first.
                            if (session.isSkipTradingPwd() && session.getPassword() != null && session.getPassword().length() > 0) {
                                submitOrderChange(OrderStatusDetailFragment.this, session.getPassword(), "", "", "");
                            } else {
                                showRelogDialog(OrderStatusDetailFragment.this);
                            }
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    confirmDialog.title = getString(R.string.order_cancellation);
                    confirmDialog.message = getString(R.string.confirm_cancel_msg);
                    dialog = confirmDialog;
                }
                break;
        }
        // Only the amend or confirmation dialog is shown here; the notice paths show their own
        // dialog.
        if (dialog != null)
            dialog.show();
    }

    /**
     * The qty, price and stopPrice arguments matter only for an amend; the cancel branch
     * recomputes qty and price from the stored order and ignores stopPrice.
     */
    public static void submitOrderChange(OrderStatusDetailFragment fragment, String pin, String qty, String price, String stopPrice) {
        if (fragment.cancelRequested) {
            // Quantities are turned into lots by integer division. Example: orderQty 1000, lotSize
            // 100 and matchedQty 350 give 10 - 3 = 7 lots to cancel; a missing matchedQty counts
            // as 0.
            int lot = !fragment.orderDetail.orderQty.equals("-") && !fragment.orderDetail.lotSize.equals("-") ?
                    Integer.parseInt(fragment.orderDetail.orderQty) / Integer.parseInt(fragment.orderDetail.lotSize) : 0;
            int matched = fragment.orderDetail.matchedQty != null && !fragment.orderDetail.matchedQty.equals("-") ?
                    Integer.parseInt(fragment.orderDetail.matchedQty) / Integer.parseInt(fragment.orderDetail.lotSize) : 0;

            qty = String.valueOf(lot - matched);
            price = fragment.entryPrice;

            // The fragment's own progress view shows during a cancel; an amend shows loading
            // inside the amend dialog.
            if (fragment.progressLayout != null) {
                fragment.progressLayout.setVisibility(View.VISIBLE);
            }
            if (fragment.session == null)
                fragment.session = SessionPrefs.getInstance(fragment.activity);

            if (fragment.orderListener != null)
                fragment.orderListener = null;
            final TradingApi api = new TradingApi(fragment.activity, 1);
            String uid = fragment.session.getUserId();
            String status = fragment.statusCode;
            OrderStatusDetailCallback callback = new OrderStatusDetailCallback(fragment, pin);
            // The PIN is passed through DateFormatter.encrypt with a key from the string
            // resources, and only the result is sent as "pwd".
            String encPwd = DateFormatter.encrypt(pin, api.context.getString(R.string.EN_KEY));

            LinkedHashMap<String, String> fields = new LinkedHashMap<>();
            fields.put("", "reducecancelorder");
            fields.put("msg", "10");
            fields.put("uid", uid);
            fields.put("pwd", encPwd);
            fields.put("status", status);
            fields.put("lot", qty);
            fields.put("price", price);
            api.callback = callback;
            api.enqueue(api.service.requestCancelOrder(fields));
        } else {
            int lot = !fragment.orderDetail.orderQty.equals("-") && !fragment.orderDetail.lotSize.equals("-") ?
                    Integer.parseInt(fragment.orderDetail.orderQty) / Integer.parseInt(fragment.orderDetail.lotSize) : 0;
            // Parsing and printing the quantity drops leading zeros, so "007" becomes "7";
            // non-numeric text throws NumberFormatException.
            String lotQty = String.valueOf(Long.parseLong(qty));
            int matched = fragment.orderDetail.matchedQty != null && !fragment.orderDetail.matchedQty.equals("-") ?
                    Integer.parseInt(fragment.orderDetail.matchedQty) / Integer.parseInt(fragment.orderDetail.lotSize) : 0;
            // The remaining lot count is worked out as in the cancel branch and goes along as
            // "remainqty".
            String remainQty = String.valueOf(lot - matched);

            if (fragment.amendDialog != null) {
                fragment.amendDialog.setLoadingVisibility(View.VISIBLE);
            }
            if (fragment.session == null)
                fragment.session = SessionPrefs.getInstance(fragment.activity);

            if (fragment.orderListener != null)
                fragment.orderListener = null;
            TradingApi api = new TradingApi(fragment.activity, 1);
            String uid = fragment.session.getUserId();
            String status = fragment.statusCode;
            // The callback keeps the PIN and the amended values along with the fragment.
            OrderStatusCallback callback = new OrderStatusCallback(fragment, pin, qty, price, stopPrice);
            String encPwd = DateFormatter.encrypt(pin, api.context.getString(R.string.EN_KEY));

            LinkedHashMap<String, String> fields = new LinkedHashMap<>();
            fields.put("", "modifyorderadvanced");
            fields.put("msg", "11");
            fields.put("uid", uid);
            fields.put("pwd", encPwd);
            fields.put("status", status);
            fields.put("lot", lotQty);
            fields.put("remainqty", remainQty);
            fields.put("price", price);
            fields.put("stopprice", stopPrice);
            api.callback = callback;
            api.enqueue(api.service.requestAmendOrder(fields));
        }
    }

    /**
     * Any visible loading dialog is dismissed first, so only one PIN dialog is on screen; its
     * OrderPinCallback receives the entered PIN for this fragment.
     */
    public static void showRelogDialog(OrderStatusDetailFragment fragment) {
        if (fragment.loadingDialog != null
                && fragment.loadingDialog.isShowing())
            fragment.loadingDialog.dismiss();
        fragment.loadingDialog = new LoadingDialog(fragment.activity, new OrderPinCallback(fragment));
        // Asks for the soft keyboard to be visible when the window gets focus, so the PIN can be
        // typed at once.
        fragment.loadingDialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        fragment.loadingDialog.show();
    }

    /**
     * Same as showRelogDialog, but the callback carries qty, price and stopPrice.
     */
    public static void showAmendDialog(OrderStatusDetailFragment fragment, String qty, String price, String stopPrice) {
        if (fragment.loadingDialog != null
                && fragment.loadingDialog.isShowing())
            fragment.loadingDialog.dismiss();
        // The entered values travel with the callback.
        fragment.loadingDialog = new LoadingDialog(fragment.activity, new OrderResubmitCallback(fragment, qty, price, stopPrice));
        fragment.loadingDialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        fragment.loadingDialog.show();
    }

    /**
     * Stopping before interrupting matters: the interrupt ends the 5-second sleep or the wait
     * early, the exception is caught, and the thread then exits instead of posting more loads.
     * Nulling the field lets the next onCreateView start a fresh thread.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Polling is stopped only under the same login and streaming checks that started it in
        // onCreateView.
        if (ResponseParser.getInstance(activity).getLoginData() != null
                && ResponseParser.getInstance(activity).getLoginData().getAccounts() != null
                && ResponseParser.getInstance(activity).getLoginData().getAccounts().size() > 0)
            if (session.getIntervals().equals(getString(R.string.streaming)))
                if (pollingThread != null) {
                    pollingThread.stopped = true;
                    pollingThread.pause();
                    pollingThread.interrupt();
                    pollingThread = null;
                }

        // Dialogs are dismissed with the view, so none outlives the screen they belong to.
        if (amendDialog != null
                && amendDialog.isShowing())
            amendDialog.dismiss();
        if (loadingDialog != null
                && loadingDialog.isShowing())
            loadingDialog.dismiss();
        if (confirmDialog != null
                && confirmDialog.isShowing())
            confirmDialog.dismiss();
        // Clearing the detail makes onResume load it again and makes an amend tap do nothing until
        // then.
        orderDetail = null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding dismisses the amend and PIN dialogs and pauses polling; an open confirmation
        // dialog stays.
        if (hidden) {
            if (amendDialog != null
                    && amendDialog.isShowing())
                amendDialog.dismiss();
            if (loadingDialog != null
                    && loadingDialog.isShowing())
                loadingDialog.dismiss();
            if (ResponseParser.getInstance(activity).getLoginData() != null
                    && ResponseParser.getInstance(activity).getLoginData().getAccounts() != null
                    && ResponseParser.getInstance(activity).getLoginData().getAccounts().size() > 0)
                if (session.getIntervals().equals(getString(R.string.streaming)))
                    if (pollingThread != null)
                        pollingThread.pause();
        } else if (ResponseParser.getInstance(activity).getLoginData() != null
                && ResponseParser.getInstance(activity).getLoginData().getAccounts() != null
                && ResponseParser.getInstance(activity).getLoginData().getAccounts().size() > 0) {
            // Shown again with an account present, the screen reloads at once instead of waiting
            // for the next polling tick.
            loadOrderDetail();

            if (session.getIntervals().equals(getString(R.string.streaming)))
                if (pollingThread != null)
                    pollingThread.resumePolling();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the amend dialog is dismissed when the fragment pauses.
        if (amendDialog != null
                && amendDialog.isShowing())
            amendDialog.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Either limit still zero forces a reload. Example: upperLimit 120 with lowerLimit 0
        // reloads here, although loads subscribe only while both are zero.
        if (orderDetail == null
                || upperLimit == 0 || lowerLimit == 0)
            loadOrderDetail();
    }
}
