/*
 * Serves both adding a group and renaming or removing an existing one, chosen by the mode passed
 * in. Mode 1002 inflates the rename layout with remove and rename buttons; any other value
 * inflates the add layout with one add button. The caller sets title and listener through the
 * public fields before showing. Each button is debounced to one accepted press per second and,
 * after a name check, reports to GroupActionListener.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briletia.msebroker.activities.R;

import app.session2.UiHelper;

public class GroupNameDialog extends Dialog implements android.view.View.OnClickListener {

	public Context context;
	public EditText groupNameInput;
	public Button addButton, renameButton, removeButton;
	public GroupActionListener listener;
	public RelativeLayout loadingView;
	public int mode;
	public TextView titleView;
	/**
	 * groupId and groupName identify the group in rename mode; groupName is also the value that a
	 * rename must differ from.
	 */
	public String title, groupId, groupName;
	public long lastClickTime = 0;

	public GroupNameDialog(Context cx_, int mode, String id, String name) {
		super(cx_, R.style.CustomDialog);
		context = cx_;
		this.mode = mode;
		groupId = id;
		groupName = name;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Resizes the window rather than panning it, so the layout shrinks above the keyboard.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setContentView(mode == 1002?
								R.layout.rename_group_dialog : R.layout.add_new_group_dialog);
		View divider = findViewById(R.id.divider);

		// Only the buttons of the chosen layout are looked up. addButton stays null in rename
		// mode, and removeButton and renameButton stay null in add mode.
		if (mode == 1002) {
			removeButton = (Button) findViewById(R.id.remove_btn);
			renameButton = (Button) findViewById(R.id.rename_btn);
			removeButton.setTypeface(UiHelper.getInstance().getFont(context, "font/Roboto-Medium.ttf"));
			renameButton.setTypeface(UiHelper.getInstance().getFont(context, "font/Roboto-Medium.ttf"));
			((GradientDrawable) removeButton.getBackground())
					.setColor(UiHelper.resolveThemeAttr(context, R.attr.header_bar_color));
			((GradientDrawable) renameButton.getBackground())
					.setColor(UiHelper.resolveThemeAttr(context, R.attr.header_bar_color));
		} else {
			addButton = (Button) findViewById(R.id.add_btn);
			addButton.setTypeface(UiHelper.getInstance().getFont(context, "font/Roboto-Medium.ttf"));
			((GradientDrawable) addButton.getBackground())
					.setColor(UiHelper.resolveThemeAttr(context, R.attr.header_bar_color));
		}
		groupNameInput = (EditText)findViewById(R.id.new_group_edittext);
		groupNameInput.setTypeface(UiHelper.getInstance().getFont(context, "font/Roboto-Medium.ttf"));
		titleView = (TextView) findViewById(R.id.title);
		loadingView = (RelativeLayout) findViewById(R.id.loadingView);

		groupNameInput.requestFocus();

		((ColorDrawable) divider.getBackground())
				.setColor(UiHelper.resolveThemeAttr(context, R.attr.header_bar_color));

		if (mode == 1002) {
			removeButton.setOnClickListener(this);
			renameButton.setOnClickListener(this);
		} else {
			addButton.setOnClickListener(this);
		}

		// title is read only here, so it must be set before show(); a later change to the field is
		// not applied to the view.
		titleView.setText(title);
		
	}

	/**
	 * Takes a View visibility constant such as View.VISIBLE or View.GONE; before onCreate
	 * loadingView is null and the call does nothing.
	 */
	public void setLoadingVisible(int visible) {
		if (loadingView != null) {
			loadingView.setVisibility(visible);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.add_btn:
			if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
				return;
			}
			lastClickTime = SystemClock.elapsedRealtime();

			// An empty name shows a toast. A filled name is acted on only when a listener is set,
			// and the keyboard is hidden before onAddGroup runs.
			if(groupNameInput.getText().toString().length()>0){
				if (listener != null) {
					UiHelper.hideKeyboard(context, groupNameInput);
					listener.onAddGroup(groupNameInput.getText().toString());
				}
			}else{
				Toast.makeText(context, context.getString(R.string.enter_group_name), Toast.LENGTH_SHORT).show();
			}
			break;
			case R.id.rename_btn:
				if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
					return;
				}
				lastClickTime = SystemClock.elapsedRealtime();
				if(groupNameInput.getText().toString().length()>0){
					if (listener != null) {
						// Renaming to the current name shows a NoticeDialog instead of calling the
						// listener. The comparison is exact, so a change only in case or
						// surrounding spaces still counts as a new name.
						if (groupNameInput.getText().toString().equals(groupName)) {
							String message = context.getString(R.string.duplicate_group_name);
							NoticeDialog dialog = new NoticeDialog(context);
							dialog.message = message;
							dialog.show();
						} else {
							UiHelper.hideKeyboard(context, groupNameInput);
							listener.onRenameGroup(groupId, groupNameInput.getText().toString());
						}
					}
				}else{
					Toast.makeText(context, context.getString(R.string.enter_group_name), Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.remove_btn:
				if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
					return;
				}
				lastClickTime = SystemClock.elapsedRealtime();
				// Removal ignores the text field and reports the stored id and name.
				if (listener != null) {
					listener.onRemoveGroup(groupId, groupName);
				}
				break;
		}
	}

	public interface GroupActionListener {
		void onAddGroup(String name);
		void onRenameGroup(String id, String name);
		void onRemoveGroup(String id, String name);
	}
	
}
