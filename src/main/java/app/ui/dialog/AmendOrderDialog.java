/*
 * The order may be set before or after the dialog is built: setOrderDetail stores it, showOrder
 * fills the views only once onCreate has found them, and onCreate calls showOrder again for the
 * earlier case. OK checks the three inputs and only then calls the callback; no path but Cancel
 * dismisses the dialog, and setLoadingVisibility lets the caller show progress while it waits.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.network.parser.OrderDetail2;
import app.session2.UiHelper;
import com.briletia.msebroker.activities.R;

/**
 * Amends an order's price and quantity. Shows the order, takes the new quantity, price and the
 * trading PIN, and hands them with the order's stock code and old quantity to the callback; the dialog
 * stays open (with its loading view) until the reply closes it.
 */
public class AmendOrderDialog extends Dialog {

    /**
     * oldLot and stockCode come from the order, or are empty strings when none was set; pin, qty
     * and price are the typed text; this dialog always passes stopPrice empty.
     */
    public interface OrderCallback {
        void onSuccess(String oldLot, String stockCode, String pin, String qty, String price, String stopPrice);
    }

    public Context context;
    public OrderCallback callback;
    public OrderDetail2 orderDetail;
    public TextView stockView, orderQtyView;
    public EditText qtyInput, priceInput, pinInput;
    public Button okButton, cancelButton;
    public RelativeLayout loadingView;

    public AmendOrderDialog(Context context, OrderCallback callback) {
        super(context, R.style.CustomDialog);
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.amend_order_dialog);

        ((TextView) findViewById(R.id.title)).setText(context.getString(R.string.amend_order));
        stockView = (TextView) findViewById(R.id.amend_stock);
        orderQtyView = (TextView) findViewById(R.id.amend_order_qty);
        qtyInput = (EditText) findViewById(R.id.amend_qty);
        priceInput = (EditText) findViewById(R.id.amend_price);
        pinInput = (EditText) findViewById(R.id.pin_input);
        okButton = (Button) findViewById(R.id.btnOk);
        cancelButton = (Button) findViewById(R.id.btnCancel);
        loadingView = (RelativeLayout) findViewById(R.id.loadingView);
        // The casts below need the layout's button backgrounds to be GradientDrawable and the
        // divider's a ColorDrawable, or they throw; all three take the theme's header_bar_color.
        View divider = findViewById(R.id.divider);

        ((GradientDrawable) okButton.getBackground())
                .setColor(UiHelper.resolveThemeAttr(context, R.attr.header_bar_color));
        ((GradientDrawable) cancelButton.getBackground())
                .setColor(UiHelper.resolveThemeAttr(context, R.attr.header_bar_color));
        ((ColorDrawable) divider.getBackground())
                .setColor(UiHelper.resolveThemeAttr(context, R.attr.header_bar_color));

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String qty = qtyInput.getText().toString();
                String price = priceInput.getText().toString();
                String pin = pinInput.getText().toString();
                // Quantity, price and PIN are checked in that order, stopping at the first empty
                // one with one toast; the text is only tested for emptiness, not parsed.
                if (qty.length() == 0) {
                    Toast.makeText(context, context.getString(R.string.insert_qty), Toast.LENGTH_SHORT).show();
                } else if (price.length() == 0) {
                    Toast.makeText(context, context.getString(R.string.insert_price), Toast.LENGTH_SHORT).show();
                } else if (pin.length() == 0) {
                    Toast.makeText(context, context.getString(R.string.enter_trading_pin), Toast.LENGTH_SHORT).show();
                } else if (callback != null) {
                    // Reached only with all three inputs filled and a callback set; with no
                    // callback, OK does nothing.
                    UiHelper.hideKeyboard(context, pinInput);
                    // oldLot is the order's original quantity, not the new one typed in qty.
                    callback.onSuccess(orderDetail == null ? "" : orderDetail.orderQty,
                            orderDetail == null ? "" : orderDetail.stockCode, pin, qty, price, "");
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without calling the callback.
                dismiss();
            }
        });
        // Shows an order that setOrderDetail stored before the views existed.
        showOrder();
    }

    /** Shows the order; before onCreate it is only kept. */
    public void setOrderDetail(OrderDetail2 orderDetail) {
        this.orderDetail = orderDetail;
        showOrder();
    }

    public void showOrder() {
        // A null stockView means onCreate has not run, so the stored order waits for onCreate's
        // own call.
        if (orderDetail == null || stockView == null) {
            return;
        }
        stockView.setText(orderDetail.stockName);
        orderQtyView.setText(orderDetail.orderQty);
        // Prefills only an empty price, so a price the user typed survives a later setOrderDetail
        // call.
        if (priceInput.getText().length() == 0) {
            priceInput.setText(orderDetail.entryPrice);
        }
    }

    /** Takes a View visibility constant; ignored until onCreate has found the view. */
    public void setLoadingVisibility(int visibility) {
        if (loadingView != null) {
            loadingView.setVisibility(visibility);
        }
    }
}
