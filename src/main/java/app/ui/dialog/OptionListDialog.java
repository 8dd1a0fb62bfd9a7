/*
 * A list dialog that offers String[] options through a RadioListAdapter, with a themed cancel
 * button and an optional loading overlay. Each constructor stores the context, items and listener
 * and sets one layout option. onCreate then picks the layout from showRadio or layoutType, builds
 * the adapter and connects its selection listener and the cancel button to listener objects that
 * receive this dialog. setItems and setLoadingVisibility update the list or the overlay after the
 * dialog has been shown.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.session2.UiHelper;
import app.ui.adapter.RadioListAdapter;
import com.briletia.msebroker.activities.R;

import java.util.List;

public class OptionListDialog extends Dialog {
    public ListView listView;
    public RadioListAdapter adapter;
    public OptionListener listener;
    public Context context;
    public Button cancelButton;
    public String title;
    /**
     * When true, the radio layout is used whatever layoutType holds.
     */
    public boolean showRadio = false;

    public interface OptionListener {
        void onItemSelected(int position, String[] value);

        void onInputSubmitted(String input);
    }

    public long timeoutMillis = 0;
    /**
     * Only the value 3 selects a different layout in onCreate; the default 2 and every other value
     * use custom_opt_list_dialog2.
     */
    public int layoutType = 2;
    /**
     * Passed to the adapter as highlightEnabled.
     */
    public boolean multiSelect = false;

    public List<String[]> items;
    public RelativeLayout loadingView;

    public OptionListDialog(int layoutType, Context context, List<String[]> items, OptionListener listener) {
        super(context, R.style.CustomDialog);
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.layoutType = layoutType;
    }

    public OptionListDialog(int layoutType, Context context, List<String[]> items, OptionListener listener, boolean multiSelect) {
        super(context, R.style.CustomDialog);
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.layoutType = layoutType;
        this.multiSelect = multiSelect;
    }

    /**
     * This constructor leaves layoutType at 2, which makes no difference while showRadio is true,
     * because showRadio wins in onCreate.
     */
    public OptionListDialog(boolean showRadio, Context context, List<String[]> items, OptionListener listener) {
        super(context, R.style.CustomDialog);
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.showRadio = showRadio;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Layout choice, in this order: showRadio gives the radio layout; otherwise layoutType 3
        // gives custom_opt_list_dialog; anything else gives custom_opt_list_dialog2.
        setContentView(showRadio ? R.layout.custom_radio_list_dialog : layoutType == 3 ? R.layout.custom_opt_list_dialog : R.layout.custom_opt_list_dialog2);

        TextView titleView = (TextView) findViewById(R.id.title);
        // title is read only here, so it must be set before the first show.
        titleView.setText(title);

        View dividerView = findViewById(R.id.divider);

        listView = (ListView) findViewById(R.id.custom_dialog_list_view);
        cancelButton = (Button) findViewById(R.id.custom_dialog_cancel_btn);
        loadingView = (RelativeLayout) findViewById(R.id.loadingView);

        cancelButton.setTypeface(UiHelper.getInstance().getFont(context, "font/Roboto-Medium.ttf"));
        GradientDrawable button = (GradientDrawable) cancelButton.getBackground();
        button.setColor(UiHelper.resolveThemeAttr(context, R.attr.header_bar_color));

        ColorDrawable colorDrawable = (ColorDrawable) dividerView.getBackground();
        colorDrawable.setColor(UiHelper.resolveThemeAttr(context, R.attr.header_bar_color));

        // The adapter gets the same list reference that the items field holds.
        adapter = new RadioListAdapter(context, LayoutInflater.from(context), items);
        adapter.highlightEnabled = multiSelect;
        listView.setAdapter(adapter);

        // Option selection goes through the adapter's selectionListener rather than through a
        // ListView item click listener.
        adapter.selectionListener = new OptionClickListener(this);
        cancelButton.setOnClickListener(new CancelClickListener(this));
    }

    /**
     * adapter exists only after onCreate, so calling this before the dialog is shown throws
     * NullPointerException; afterwards it swaps the list and asks the list view to redraw.
     */
    public void setItems(List<String[]> items) {
        this.items = items;
        adapter.options = items;
        adapter.notifyDataSetChanged();
    }

    public void setLoadingVisibility(int visibility) {
        // Before onCreate the overlay does not exist yet, so the call does nothing.
        if (loadingView != null) {
            loadingView.setVisibility(visibility);
        }
    }
}
