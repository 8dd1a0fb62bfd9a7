/*
 * Shows a list of String[] options as radio rows through RadioListAdapter and closes on the first
 * choice, passing the chosen row to RadioSelectListener. The caller may set title before showing,
 * and selectable turns on the adapter's highlighting. A cancel button closes without a choice, and
 * setLoadingVisible toggles an overlay.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briletia.msebroker.activities.R;

import java.util.List;

import app.session2.UiHelper;
import app.ui.adapter.RadioListAdapter;
import sensor.SelectionListener;

public class RadioListDialog extends Dialog {

	public Context context;
	public ListView listView;
	public Button cancelButton;
	public RadioSelectListener listener;
	public String title;
	public RadioListAdapter adapter;
	public RelativeLayout loadingView;
	public List<String[]> items;
	/**
	 * Copied into adapter.highlightEnabled in onCreate; only the four-argument constructor sets
	 * it.
	 */
	public boolean selectable = false;
	public long lastClickTime = 0;

	public RadioListDialog(Context context, List<String[]> items, RadioSelectListener listener) {
		super(context, R.style.CustomDialog);
		this.context = context;
		this.items = items;
		this.listener = listener;
		
	}

	public RadioListDialog(Context context, List<String[]> items, RadioSelectListener listener, boolean selectable) {
		super(context, R.style.CustomDialog);
		this.context = context;
		this.items = items;
		this.listener = listener;
		this.selectable = selectable;

	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.custom_radio_list_dialog);

		TextView titleView = (TextView) findViewById(R.id.title);
		// A null title falls back to the add-to-favorites string.
		titleView.setText(title != null? title : context.getString(R.string.add_to_favorites));

		listView = (ListView) findViewById(R.id.custom_dialog_list_view);
		cancelButton = (Button) findViewById(R.id.custom_dialog_cancel_btn);
		View divider = findViewById(R.id.divider);
		loadingView = (RelativeLayout) findViewById(R.id.loadingView);

		cancelButton.setTypeface(UiHelper.getInstance().getFont(context, "font/Roboto-Medium.ttf"));
		((GradientDrawable) cancelButton.getBackground())
				.setColor(UiHelper.resolveThemeAttr(context, R.attr.header_bar_color));
		((ColorDrawable) divider.getBackground())
				.setColor(UiHelper.resolveThemeAttr(context, R.attr.header_bar_color));

		adapter = new RadioListAdapter(context, LayoutInflater.from(context), items);
		adapter.highlightEnabled = selectable;
		listView.setAdapter(adapter);

		// The adapter reports the position together with its option list. The dialog is dismissed
		// first and then the listener gets that row's array, so a null listener still closes the
		// dialog.
		adapter.selectionListener = new SelectionListener() {

			@Override
			public void onSelectionChanged(int position, List<String[]> options) {

				dismiss();
				if (listener != null) {
					listener.onItemSelected(options.get(position));
				}
			}
		};

		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel is debounced to one accepted press per second, like the OK buttons
				// elsewhere.
				if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
					return;
				}
				lastClickTime = SystemClock.elapsedRealtime();
				dismiss();
			}
		});
	}

	/**
	 * Expects a View visibility constant; does nothing before onCreate, while loadingView is still
	 * null.
	 */
	public void setLoadingVisible(int visible) {
		if (loadingView != null) {
			loadingView.setVisibility(visible);
		}
	}

	public interface RadioSelectListener {
		void onItemSelected(String[] value);
	}
}
