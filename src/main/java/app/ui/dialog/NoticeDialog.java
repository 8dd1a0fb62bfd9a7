/*
 * A single-button notice dialog with a fixed localized title and a message that the caller
 * supplies. The caller assigns the public message field, and the listener if one is wanted, before
 * the first show, because onCreate reads them once. onCreate themes the OK button and the divider
 * with the header bar colour and attaches an OK click listener that receives this dialog.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.session2.UiHelper;
import com.briletia.msebroker.activities.R;

public class NoticeDialog extends Dialog {
    /**
     * The constructor does not set this field; callers assign it directly.
     */
    public NoticeListener listener;
    public TextView titleView, messageView;
    public Button okButton;

    public Context context;
    public String message;

    public interface NoticeListener {
        void onOk();
    }

    public long timeoutMillis = 0;

    public NoticeDialog(Context context) {
        super(context, R.style.CustomDialog);
        this.context = context;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_notice_dialog);

        titleView = (TextView) findViewById(R.id.title);
        messageView = (TextView) findViewById(R.id.custom_notice_dialog_message);
        okButton = (Button) findViewById(R.id.custom_notice_dialog_ok_btn);
        okButton.setTypeface(UiHelper.getInstance().getFont(context, "font/Roboto-Medium.ttf"));

        View dividerView = findViewById(R.id.divider);

        // The casts require a shape drawable behind the button and a colour drawable behind the
        // divider; any other type throws ClassCastException.
        GradientDrawable okButtonDrawable = (GradientDrawable) okButton.getBackground();
        okButtonDrawable.setColor(UiHelper.resolveThemeAttr(context, R.attr.header_bar_color));

        ColorDrawable colorDrawable = (ColorDrawable) dividerView.getBackground();
        colorDrawable.setColor(UiHelper.resolveThemeAttr(context, R.attr.header_bar_color));

        okButton.setOnClickListener(new OkClickListener(this));

        titleView.setText(context.getString(R.string.notice));
        // The message is copied once here, so changes made to the field after onCreate are not
        // shown.
        messageView.setText(message);
    }
}
