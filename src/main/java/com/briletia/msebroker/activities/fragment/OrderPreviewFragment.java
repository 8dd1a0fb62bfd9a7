/*
 * Shows the details of an order as label and value rows before it is confirmed, sends the
 * confirmation through TradingApi, and shows the result in a dialog. The order and requestId
 * fields must be set before the view is created; if either is null, the screen closes right away.
 * Confirm taps are ignored if they come within one second of the last one. A confirmation needs a
 * non-empty request key, and its reply goes to OrderPreviewCallback together with the requestId.
 * showConfirmation closes the dialog flow through the callback field, which must hold an
 * OrderPreviewListener.
 */
package com.briletia.msebroker.activities.fragment;

import app.util.DateFormatter;

import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.net.TradingApi;
import app.network.parser.model.OrderDetail;
import app.session2.SessionPrefs;
import app.session2.UiHelper;
import app.ui.adapter.OrderPreviewAdapter;
import app.ui.dialog.NoticeDialog;
import app.ui.listeners.OrderPreviewCallback;
import app.ui.listeners.OrderPreviewListener;

import com.briletia.msebroker.activities.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OrderPreviewFragment extends BaseFragment implements View.OnClickListener {
    public ListView detailsListView;
    public OrderDetail order;
    public String requestId;
    public Button confirmButton;
    public Button cancelButton;
    public RelativeLayout loadingLayout;
    /**
     * Each entry is a two-element array of label and value, handed to OrderPreviewAdapter in this
     * order.
     */
    public List<String[]> rows;
    /**
     * Must be set to an OrderPreviewListener for the dialog's OK button to navigate anywhere.
     */
    public PreviewCallback callback;
    public TextView headerTitleText;
    /**
     * Time of the last accepted confirm tap, from SystemClock.elapsedRealtime, used to ignore
     * repeated taps.
     */
    public long lastClickTime = 0L;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_order_preview, container, false);
        detailsListView = (ListView) v.findViewById(R.id.order_preview_details_list_view);
        headerTitleText = (TextView) v.findViewById(R.id.order_preview_details_header_title_label);

        confirmButton = (Button) v.findViewById(R.id.btn_confirm);
        cancelButton = (Button) v.findViewById(R.id.btn_cancel);

        Typeface typefaceMedium = UiHelper.getInstance().getFont(activity, "font/Roboto-Medium.ttf");
        confirmButton.setTypeface(typefaceMedium);
        cancelButton.setTypeface(typefaceMedium);

        loadingLayout = (RelativeLayout) v.findViewById(R.id.loadingLayout);

        LinearLayout accountll = (LinearLayout) v.findViewById(R.id.accountll);

        GradientDrawable confirmButtonBg = (GradientDrawable) confirmButton.getBackground();
        confirmButtonBg.setColor(UiHelper.resolveThemeAttr(activity, R.attr.header_bar_color));

        GradientDrawable cancelButtonBg = (GradientDrawable) cancelButton.getBackground();
        cancelButtonBg.setColor(UiHelper.resolveThemeAttr(activity, R.attr.header_bar_color));


        GradientDrawable accountllBg = (GradientDrawable) accountll.getBackground();
        accountllBg.setColor(UiHelper.resolveThemeAttr(activity, R.attr.account_tab));


        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // A missing order or requestId closes the screen instead of showing an empty preview.
        if (order != null && requestId != null) {
            headerTitleText.setText(order.title);
            rows = new ArrayList();
            String CDSBuySell = order.orderType;
            String stockCode = order.stockCode;
            String stockName = order.stockName;
            String stock = stockCode + " - " + stockName;
            rows.add(new String[]{getString(R.string.stock), stock});
            // Only "B" is shown as buy; any other order type is labelled sell.
            String orderType = CDSBuySell.equals("B") ? getString(R.string.lbl_btn_buy) : getString(R.string.lbl_btn_sell);

            String productType = order.entryMode;
            // entryMode "12" adds " (IDSS)" to the order type, for example "Buy (IDSS)".
            if (productType.equals("12")) {
                orderType += " (IDSS)";
            }

            rows.add(new String[]{getString(R.string.order_type), orderType});
            rows.add(new String[]{getString(R.string.modality), order.modality});
            String price = order.price;
            rows.add(new String[]{getString(R.string.price), price});


            // A stop price row is added only when the modality is exactly "Stop Limit" and a stop
            // price is present.
            if (order.stopPrice != null) {
                String stopPriceLabel = order.modality.equals("Stop Limit") ? "Stop Price" : "";
                if (!stopPriceLabel.equals("")) {
                    String stopPriceValue = !order.modality.equals("Stop Limit") ? "" : order.stopPrice;
                    rows.add(new String[]{stopPriceLabel, stopPriceValue});
                }
            }


            rows.add(new String[]{"Currency", order.currency});
            String quantity = DateFormatter.formatNumber(order.lot);
            rows.add(new String[]{getString(R.string.quantity_label) + " (x" + order.lotSize + " shares)", quantity});
            // Amount is price × lot size × lots. For example, price "1.50", lot size 100 and lot
            // "3" give 450.0, formatted to two decimals before display. A price or lot that is not
            // numeric throws.
            double totalAmount =
                    Double.parseDouble(order.price)
                            * (double) order.lotSize
                            * (double) Integer.parseInt(order.lot);
            String amount = DateFormatter.formatDecimal(String.format("%.2f", totalAmount), 2);
            rows.add(new String[]{getString(R.string.amount), amount});
            String validity = order.validityLabel;
            rows.add(new String[]{getString(R.string.validity), validity});
            String formattedDate = null;
            // The expiry date is read as yyyyMMdd and shown as dd/MM/yyyy. If parsing fails, only
            // a stack trace is printed and the row's value stays null.
            if (order.expiryDate != null) {
                SimpleDateFormat inSDF = new SimpleDateFormat("yyyyMMdd");
                try {
                    Date date = inSDF.parse(order.expiryDate);
                    SimpleDateFormat outSDF = new SimpleDateFormat("dd/MM/yyyy");
                    formattedDate =  outSDF.format(date);

                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                // With no expiry date, today's date is shown in the same dd/MM/yyyy form.
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                String currentDateandTime = sdf.format(new Date());
                formattedDate = currentDateandTime;
            }

            rows.add(new String[]{getString(R.string.expiry_date), formattedDate});
            rows.add(new String[]{getString(R.string.token_no), order.requestKey});
            // An empty or missing remark is shown as "-" so the row is never blank.
            if (order.remarks != null && order.remarks.length() > 0) {
                rows.add(new String[]{getString(R.string.remarks), order.remarks});
            } else {
                rows.add(new String[]{getString(R.string.remarks), "-"});
            }


            OrderPreviewAdapter adapter = new OrderPreviewAdapter(activity, rows, order.extra);
            detailsListView.setAdapter(adapter);
        } else {
            activity.onBackPressed();
        }
        return v;
    }

    @Override
    public void onTabSelected(int index) {
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Once order is cleared, rebuilding the view closes the screen unless order is set again.
        order = null;
        rows = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                // Ignore repeated taps within one second
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                // An empty request key stops the confirmation and shows the error_trade message
                // instead of calling the server.
                if (order.requestKey == null || order.requestKey.length() <= 0) {
                    showLoading(getString(R.string.error_trade));
                    break;
                }
                String requestId = this.requestId;
                // The loading layout is made visible before the request is sent.
                loadingLayout.setVisibility(View.VISIBLE);
                if (session == null) {
                    session = SessionPrefs.getInstance(activity);
                }
                String userId = session.getUserId();
                TradingApi api = new TradingApi(activity, 1);
                // The requestId is handed to the callback so the reply can be matched to this
                // preview.
                api.confirmOrder(userId, order.requestKey, new OrderPreviewCallback(this, requestId));
                break;
            case R.id.btn_cancel:
                activity.onBackPressed();
                break;
        }
    }

    /**
     * The dialog cannot be dismissed by back or by an outside tap, so OK is the only way out. For
     * a single-step trade, OK goes back one screen. Otherwise it goes back twice and then
     * refreshes the handler's form. If callback is null, OK does no navigation.
     */
    public void showConfirmation(String msg, final boolean singleStepTrade) {
        NoticeDialog dialog = new NoticeDialog(activity);
        dialog.message = msg;
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.listener = new NoticeDialog.NoticeListener() {
            @Override
            public void onOk() {
                PreviewCallback callback = OrderPreviewFragment.this.callback;
                if (callback != null) {
                    // callback must be an OrderPreviewListener. Navigation goes through the
                    // handler's fragment and activity, not this fragment's.
                    OrderPreviewListener handler = (OrderPreviewListener) callback;
                    if (singleStepTrade) {
                        handler.fragment.activity.onBackPressed();
                    } else {
                        handler.fragment.activity.onBackPressed();
                        handler.fragment.activity.onBackPressed();
                        handler.fragment.refreshForm();
                    }
                }
            }
        };
        dialog.show();
    }

    /**
     * Marker interface with no methods; implementations are cast to OrderPreviewListener in
     * showConfirmation.
     */
    public interface PreviewCallback {
    }

}
