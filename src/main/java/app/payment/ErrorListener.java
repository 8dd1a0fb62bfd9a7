/*
 * Bridges Volley failures to the payment view: onErrorResponse hands the VolleyError to the stored
 * view as a StatusQuery ErrorCallback, then logs it.
 */
package app.payment;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.payment.web.PaymentView;
import app.payment.webview.StatusQuery.ErrorCallback;

public class ErrorListener implements Response.ErrorListener {
	private static final String TAG = "EGHL";

	/**
	 * Must also implement ErrorCallback, or the cast in onErrorResponse throws.
	 */
	public final PaymentView callback;


	public ErrorListener(AppSession controller, PaymentView callback) {
		super();
		this.callback = callback;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		 ((ErrorCallback) callback).onError(error);
		Log.e(TAG, "onErrorResponse: ", error);
	}
}
