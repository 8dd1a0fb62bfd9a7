/*
 * A paged message dialog that shows one entry of items at a time in its header, message and footer
 * views. Each entry is a comma-separated string that showItem splits into three parts. onCreate
 * builds the views, themes the back button and divider, attaches the previous and next page
 * listeners, sets a fixed title and then renders the entry at the current index field. The public
 * index field is what those listeners and onCreate use; showItem itself does not change it.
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

import java.util.ArrayList;

public class MessageDialog extends Dialog {
    /**
     * Position in items of the entry to render; onCreate passes it to showItem.
     */
    public int index = 0;
    public Context context;

    public TextView titleView;
    public TextView headerView;
    public TextView messageView;
    public TextView footerView;

    public Button nextButton;
    public Button backButton;

    public String headerText;
    public String messageText;
    public String footerText;

    public ArrayList<String> items = new ArrayList<>();


    public MessageDialog(Context context) {
        super(context, R.style.CustomDialog);
        this.context = context;
    }

    public void showItem(int index) {
        // An empty list leaves the views untouched.
        if (items.size() > 0) {
            // Each item holds "header,message,footer"
            String item = items.get(index);
            // Splitting on every comma means the message itself cannot contain one: "Hi,Body,End"
            // gives header "Hi", message "Body", footer "End", while "Hi,Body" throws
            // ArrayIndexOutOfBoundsException at itemSplit[2].
            String[] itemSplit = item.split(",");

            this.headerText = itemSplit[0];
            // The views are null before onCreate, so calling showItem earlier only stores the
            // texts in the fields.
            if (this.headerText != null && headerView != null) {
                headerView.setText(this.headerText);
            }

            this.messageText = itemSplit[1];
            if (this.messageText != null && messageView != null) {
                messageView.setText(this.messageText);
            }

            this.footerText = itemSplit[2];
            if (this.footerText != null && footerView != null) {
                footerView.setText(this.footerText);
            }
        }

        // With exactly one entry there is nothing to page through, so the next button becomes
        // "Done"; nextButton is set only in onCreate, so this line needs onCreate to have run.
        if (items.size() == 1) {
            nextButton.setText("Done");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_message_dialog);

        titleView = (TextView) findViewById(R.id.title);
        messageView = (TextView) findViewById(R.id.custom_notice_dialog_message);
        headerView = (TextView) findViewById(R.id.custom_notice_dialog_header);
        footerView = (TextView) findViewById(R.id.custom_notice_dialog_footer);
        nextButton = (Button) findViewById(R.id.custom_notice_dialog_next_btn);
        nextButton.setTypeface(UiHelper.getInstance().getFont(context, "font/Roboto-Medium.ttf"));

        backButton = (Button) findViewById(R.id.custom_notice_dialog_back_btn);
        backButton.setTypeface(UiHelper.getInstance().getFont(context, "font/Roboto-Medium.ttf"));

        View dividerView = findViewById(R.id.divider);

        GradientDrawable backButtonDrawable = (GradientDrawable) backButton.getBackground();
        backButtonDrawable.setColor(UiHelper.resolveThemeAttr(context, R.attr.unselected_indicator));

        ColorDrawable colorDrawable = (ColorDrawable) dividerView.getBackground();
        colorDrawable.setColor(UiHelper.resolveThemeAttr(context, R.attr.header_bar_color));

        backButton.setOnClickListener(new PreviousPageListener(this));
        nextButton.setOnClickListener(new NextPageListener(this));

        titleView.setText("Message");

        // Renders the entry selected by the index field, which callers may set before showing the
        // dialog.
        showItem(index);
    }
}
