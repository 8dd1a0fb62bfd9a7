/*
 * A themed two-button confirmation dialog. Callers set the public title, message, showDownload and
 * hideCancel fields before the dialog is first shown, because onCreate reads them only once.
 * onCreate inflates the layout, applies the Roboto-Medium font, tints the buttons and divider with
 * the theme's header bar colour, and wires the buttons to click listener objects that receive this
 * dialog. The ConfirmationListener passed to the constructor is kept in a public field for those
 * listeners to use.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.session2.UiHelper;
import com.briletia.msebroker.activities.R;

public class ConfirmationDialog extends Dialog {
    public ConfirmationListener listener;
    public Context context;
    public TextView titleView, messageView;
    public Button positiveButton, negativeButton;

    public String message;
    public String title;
    /**
     * When true, onCreate relabels the buttons to the download and cancel strings instead of the
     * layout's own labels.
     */
    public boolean showDownload = false;
    /** Set for the version notice of LoginTask: only the positive button is shown. */
    public boolean hideCancel = false;
    public interface ConfirmationListener {
        void onConfirm();
        void onCancel();
    }

    public long timeoutMillis = 0;

    public ConfirmationDialog(Context context, ConfirmationListener listener) {
        // The CustomDialog style is applied here, so every instance shares that window theme.
        super(context, R.style.CustomDialog);
        this.listener = listener;
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.custom_confirmation_dialog);

        titleView = (TextView) findViewById(R.id.title);
        messageView = (TextView) findViewById(R.id.custom_confirmation_dialog_message);
        positiveButton = (Button) findViewById(R.id.custom_confirmation_dialog_positive_btn);
        negativeButton = (Button) findViewById(R.id.custom_confirmation_dialog_negative_btn);
        RelativeLayout loadingView = (RelativeLayout) findViewById(R.id.loadingView);

        View dividerView = findViewById(R.id.divider);

        positiveButton.setTypeface(UiHelper.getInstance().getFont(context, "font/Roboto-Medium.ttf"));
        negativeButton.setTypeface(UiHelper.getInstance().getFont(context, "font/Roboto-Medium.ttf"));

        // Both flags take effect only if they are set before onCreate runs; changing them
        // afterwards does not update the buttons.
        if (showDownload) {
            positiveButton.setText(context.getString(R.string.download));
            negativeButton.setText(context.getString(R.string.cancel));
        }
        if (hideCancel) {
            negativeButton.setVisibility(View.GONE);
        }

        // The casts assume the layout gives both buttons a shape drawable and gives the divider a
        // plain colour background; any other drawable type throws ClassCastException.
        GradientDrawable positiveButtonDrawable = (GradientDrawable) positiveButton.getBackground();
        positiveButtonDrawable.setColor(UiHelper.resolveThemeAttr(context, R.attr.header_bar_color));

        GradientDrawable negativeButtonDrawable = (GradientDrawable) negativeButton.getBackground();
        negativeButtonDrawable.setColor(UiHelper.resolveThemeAttr(context, R.attr.header_bar_color));

        ColorDrawable colorDrawable = (ColorDrawable) dividerView.getBackground();
        colorDrawable.setColor(UiHelper.resolveThemeAttr(context, R.attr.header_bar_color));

        // Each listener is handed the dialog itself, so it can reach the ConfirmationListener
        // field and dismiss the dialog.
        positiveButton.setOnClickListener(new PositiveClickListener(this));

        negativeButton.setOnClickListener(new NegativeClickListener(this));

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Title and message are copied into the views once here, so later assignments to the
        // fields are not shown.
        titleView.setText(title);
        messageView.setText(message);
    }
}
