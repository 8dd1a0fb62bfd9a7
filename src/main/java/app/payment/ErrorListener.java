package app.payment;

import android.util.Log;

import c.a.b.m;
import c.a.b.q;

import app.payment.web.PaymentView;
import app.payment.webview.ErrorCallback;

public class ErrorListener implements m.a_2 {
	private static final String TAG = "EGHL";

	public final PaymentView callback;


	public ErrorListener(AppSession controller, PaymentView callback) {
		super();
		this.callback = callback;
	}

	/**
	 * The callback must also implement ErrorCallback. If it does not, the cast throws
	 * ClassCastException and the error is never logged.
	 */
	@Override
	public void a(q error) {
		 ((ErrorCallback) callback).onError(error);
		Log.e(TAG, "onErrorResponse: ", error);
	}
}
