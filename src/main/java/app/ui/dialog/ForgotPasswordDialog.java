/*
 * Runs a two-step password recovery: the user first submits an IC or passport number, then an
 * answer to a security question. The active step is read from whether the step-one layout is
 * visible. Each accepted OK press sends one request through a new TradingApi whose callback holds
 * this dialog. SecurityAnswerCallback reads the public progressBar, context and listener fields.
 * The note text carries clickable phone and email spans.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.briletia.msebroker.activities.R;

import java.util.HashMap;

import app.net.TradingApi;
import app.session2.UiHelper;
import app.util.StringUtils;

public class ForgotPasswordDialog extends Dialog implements View.OnClickListener {

	public EditText icInput, answerInput;
	public Button okButton, cancelButton;
	public ProgressBar progressBar;
	public ForgotPasswordListener listener;
	public TextView questionView, noteView;
	public Context context;
	public LinearLayout stepOneLayout, stepTwoLayout;
	/**
	 * Must be non-null before step two can send anything; onClick returns silently while it is
	 * null.
	 */
	public String userId;
	public long lastClickTime = 0;

	/**
	 * Declares no methods, but SecurityAnswerCallback casts the instance to LoginFragmentCallback,
	 * so reaching the change-password dialog needs a listener of that type.
	 */
	public interface ForgotPasswordListener {

	}

	public ForgotPasswordDialog(Context context, ForgotPasswordListener listener) {
		super(context, R.style.CustomDialog);
		this.listener = listener;
		this.context = context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.forgot_pwd_dialog);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		((TextView) findViewById(R.id.title)).setText("Forgot Password");

		icInput = (EditText) findViewById(R.id.ic_no);
		answerInput = (EditText) findViewById(R.id.answer);
		noteView = (TextView) findViewById(R.id.note);
		questionView = (TextView) findViewById(R.id.question);
		okButton = (Button) findViewById(R.id.btnOk);
		cancelButton = (Button) findViewById(R.id.btnCancel);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		stepOneLayout = (LinearLayout) findViewById(R.id.stepone);
		stepTwoLayout = (LinearLayout) findViewById(R.id.steptwo);
		View divider = findViewById(R.id.divider);

		okButton.setTypeface(UiHelper.getInstance().getFont(context, "font/Roboto-Medium.ttf"));
		cancelButton.setTypeface(UiHelper.getInstance().getFont(context, "font/Roboto-Medium.ttf"));

		icInput.setTypeface(UiHelper.getInstance().getFont(context, "font/Roboto-Medium.ttf"));
		answerInput.setTypeface(UiHelper.getInstance().getFont(context, "font/Roboto-Medium.ttf"));
		questionView.setTypeface(UiHelper.getInstance().getFont(context, "font/Roboto-Medium.ttf"));

		((GradientDrawable) okButton.getBackground())
				.setColor(UiHelper.resolveThemeAttr(context, R.attr.header_bar_color));
		((GradientDrawable) cancelButton.getBackground())
				.setColor(UiHelper.resolveThemeAttr(context, R.attr.header_bar_color));
		((ColorDrawable) divider.getBackground())
				.setColor(UiHelper.resolveThemeAttr(context, R.attr.header_bar_color));

		noteView.setLinksClickable(true);
		// LinkMovementMethod is what lets taps on the spans below reach their onClick handlers.
		noteView.setMovementMethod(LinkMovementMethod.getInstance());
		// The span offsets below index this literal text. The prefix before the number is 27
		// characters and the number is 12, giving 27 to 39. The address fills 43 to 69, with
		// exclusive ends, so changing the wording means recomputing them.
		SpannableStringBuilder span = new SpannableStringBuilder("Note: Kindly contact us at 1300 55 0100 or support@brokerdesk.example for assistance.");

		// Making it clickable
		span.setSpan(new DialNumberSpan(this, "1300 55 0100"), 27, 39, 0);
		span.setSpan(new EmailClickableSpan(this, "support@brokerdesk.example"), 43, 69, 0);
		noteView.setText(span, TextView.BufferType.SPANNABLE);

		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.btnOk:
				// Same one-second debounce as the other dialogs; the time is recorded even when
				// validation then fails.
				if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
					return;
				}
				lastClickTime = SystemClock.elapsedRealtime();
				// Only the visible step's field is validated, so an empty field in the hidden step
				// never blocks the press.
				if (stepOneLayout.getVisibility() == View.VISIBLE && StringUtils.isEmpty(icInput, "")) {
					Toast.makeText(context, "Please enter IC Number / Passport No.", Toast.LENGTH_SHORT).show();
				} else if (stepTwoLayout.getVisibility() == View.VISIBLE && StringUtils.isEmpty(answerInput, "")) {
					Toast.makeText(context, "Please enter your answer", Toast.LENGTH_SHORT).show();
				} else {
					// Step one sends the number under key id, and the reply goes to a
					// ResetRequestCallback holding this dialog.
					if (stepOneLayout.getVisibility() == View.VISIBLE) {
						String ic = icInput.getText().toString();
						TradingApi tradingApi = new TradingApi(context);
						tradingApi.callback = new ResetRequestCallback(this);
						HashMap<String, String> params = new HashMap<>();
						params.put("id", ic);
						tradingApi.enqueue(tradingApi.guestService.requestForgotPwd(params));
						UiHelper.hideKeyboard(context, icInput);
					} else {
						// Step two sends userId as u and the answer as secAns.
						// SecurityAnswerCallback keeps userId so it can open the change-password
						// dialog for that user.
						if (userId == null) return;
						String secAnswer = answerInput.getText().toString();
						TradingApi tradingApi = new TradingApi(context);
						tradingApi.callback = new SecurityAnswerCallback(this, userId);
						HashMap<String, String> params = StringUtils.createMap("u", userId, "secAns", secAnswer);
						tradingApi.enqueue(tradingApi.guestService.requestCheckOnAns(params));
						UiHelper.hideKeyboard(context, answerInput);
					}
				}
				break;
			case R.id.btnCancel:
				dismiss();
				break;
			default:
				break;
		}
	}
}
