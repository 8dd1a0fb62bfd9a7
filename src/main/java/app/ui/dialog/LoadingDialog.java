/*
 * Shows a PIN entry dialog in the header bar color and passes the entered PIN on. onCreate
 * inflates pin_dialog, tints both buttons and the divider, and then wires OK and Cancel. The view
 * fields such as pinInput stay null until onCreate has run. OK rejects an empty field, hides the
 * keyboard and dismisses the dialog, and only then calls the callback, which may be null.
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
import android.widget.TextView;
import android.widget.Toast;

import app.session2.UiHelper;
import com.briletia.msebroker.activities.R;

/**
 * Asks for the trading PIN. OK with a PIN closes the dialog and hands the PIN to the callback;
 * OK with an empty field only shows a toast. Cancel closes it.
 */
public class LoadingDialog extends Dialog {

    /**
     * The PIN arrives only after the dialog is already closed. There is no cancel method, so
     * tapping Cancel tells the caller nothing.
     */
    public interface OrderCallback {
        void onSuccess(String pin);
    }

    public Context context;
    public OrderCallback callback;
    public EditText pinInput;
    public Button okButton, cancelButton;

    public LoadingDialog(Context context, OrderCallback callback) {
        super(context, R.style.CustomDialog);
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pin_dialog);

        ((TextView) findViewById(R.id.title)).setText(context.getString(R.string.trading_pin));
        pinInput = (EditText) findViewById(R.id.pin_input);
        okButton = (Button) findViewById(R.id.btnOk);
        cancelButton = (Button) findViewById(R.id.btnCancel);
        // The casts below need the layout's button backgrounds to be GradientDrawable shapes and
        // the divider's to be a ColorDrawable; any other background throws ClassCastException.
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
                String pin = pinInput.getText().toString();
                // Only a zero-length field is rejected, so a PIN of only spaces such as "  " still
                // passes.
                if (pin.length() == 0) {
                    Toast.makeText(context, context.getString(R.string.enter_trading_pin), Toast.LENGTH_SHORT).show();
                    return;
                }
                UiHelper.hideKeyboard(context, pinInput);
                // Because dismissal comes first, the callback runs with the dialog already closed.
                dismiss();
                if (callback != null) {
                    callback.onSuccess(pin);
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
