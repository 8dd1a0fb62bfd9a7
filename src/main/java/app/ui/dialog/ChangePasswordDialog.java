/*
 * Collects the current password and a new password entered twice, validates them and passes the
 * pair to the ChangePasswordListener given at construction. onCreate binds the views, applies the
 * shared font and theme colour and routes both buttons to onClick. The caller can toggle the
 * spinner through setProgressVisible once the dialog is created. onClick never dismisses the
 * dialog after a successful submit.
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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.briletia.msebroker.activities.R;

import app.session2.UiHelper;
import app.util.StringUtils;

public class ChangePasswordDialog extends Dialog implements View.OnClickListener {

	public EditText currentPassword, newPassword, confirmPassword;
	public Button okButton, cancelButton;
	public ProgressBar progressBar;
	public ChangePasswordListener listener;
	public TextView noteView, passwordLabel;
	public Context context;
	public long lastClickTime = 0;

	public interface ChangePasswordListener {
		void onPasswordChanged(String currentPwd, String newPwd);
	}

	public ChangePasswordDialog(Context context, ChangePasswordListener listener) {
		super(context, R.style.CustomDialog);
		this.listener = listener;
		this.context = context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.change_pwd_dialog);

		// Pans the window rather than resizing it, so the focused field stays above the soft
		// keyboard.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		((TextView) findViewById(R.id.title)).setText(context.getString(R.string.changePassword));

		currentPassword = (EditText) findViewById(R.id.current_password);
		newPassword = (EditText) findViewById(R.id.new_password);
		confirmPassword = (EditText) findViewById(R.id.confirm_new_password);
		okButton = (Button) findViewById(R.id.btnOk);
		cancelButton = (Button) findViewById(R.id.btnCancel);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		noteView = (TextView) findViewById(R.id.note);
		passwordLabel = (TextView) findViewById(R.id.c_password);
		View divider = findViewById(R.id.divider);

		okButton.setTypeface(UiHelper.getInstance().getFont(context, "font/Roboto-Medium.ttf"));
		cancelButton.setTypeface(UiHelper.getInstance().getFont(context, "font/Roboto-Medium.ttf"));

		currentPassword.setTypeface(UiHelper.getInstance().getFont(context, "font/Roboto-Medium.ttf"));
		newPassword.setTypeface(UiHelper.getInstance().getFont(context, "font/Roboto-Medium.ttf"));
		confirmPassword.setTypeface(UiHelper.getInstance().getFont(context, "font/Roboto-Medium.ttf"));

		((GradientDrawable) okButton.getBackground())
				.setColor(UiHelper.resolveThemeAttr(context, R.attr.header_bar_color));
		((GradientDrawable) cancelButton.getBackground())
				.setColor(UiHelper.resolveThemeAttr(context, R.attr.header_bar_color));
		((ColorDrawable) divider.getBackground())
				.setColor(UiHelper.resolveThemeAttr(context, R.attr.header_bar_color));

		// The casts above need GradientDrawable button backgrounds and a ColorDrawable divider in
		// the layout, or onCreate throws ClassCastException.
		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	public void setProgressVisible(boolean visible) {
		// Before onCreate progressBar is null, so calling this earlier throws
		// NullPointerException.
		progressBar.setVisibility(visible? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.btnOk:
				// Drops a press within 1000 ms of the last accepted one. With presses at 5000 and
				// 5600 only the first counts, while one at 6000 passes because 1000 is not below
				// 1000. The time is stored before validation, so a rejected attempt also starts
				// the window.
				if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
					return;
				}
				lastClickTime = SystemClock.elapsedRealtime();
				// The checks stop at the first failure, so only one toast appears: the first empty
				// field, otherwise the mismatch.
				if (StringUtils.isEmpty(currentPassword, "")) {
					Toast.makeText(context, context.getString(R.string.enter_current_pwd), Toast.LENGTH_SHORT).show();
					return;
				} else if (StringUtils.isEmpty(newPassword, "")) {
					Toast.makeText(context, context.getString(R.string.enter_new_pwd), Toast.LENGTH_SHORT).show();
					return;
				} else if (StringUtils.isEmpty(confirmPassword, "")) {
					Toast.makeText(context, context.getString(R.string.enter_confrim_pwd), Toast.LENGTH_SHORT).show();
					return;
				} else if(!confirmPassword.getText().toString().equals(newPassword.getText().toString())){
					Toast.makeText(context, context.getString(R.string.do_not_match_pwd), Toast.LENGTH_SHORT).show();
					return;
				}
				// The confirm text is sent as the new password; the mismatch check has already
				// made it equal to newPassword's text.
				listener.onPasswordChanged(currentPassword.getText().toString(), confirmPassword.getText().toString());
				UiHelper.hideKeyboard(context, confirmPassword);
				break;
			case R.id.btnCancel:
				dismiss();
				break;
			default:
				break;
		}
	}
}
