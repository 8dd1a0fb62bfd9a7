/*
 * Turns a Volley string reply into a query result on the payment view, with a result Intent that
 * DateFormatter builds.
 */
package app.payment;

import android.net.Uri;

import com.android.volley.Response;

import app.payment.web.PaymentView;
import app.util.DateFormatter;

public class ResponseListener implements Response.Listener<String> {
	public final AppSession controller;
	public final PaymentView callback;


	public ResponseListener(AppSession controller, PaymentView callback) {
		super();
		this.controller = controller;
		this.callback = callback;
	}

	/** The reply holds the transaction's fields as a query string, e.g. "TxnStatus=1&TxnMessage=...". */
	@Override
	public void onResponse(String response) {
		// The leading "?" makes Uri.parse read the whole body as a query, so getQueryParameter can
		// find each field.
		Uri reply = Uri.parse("?" + response);
		// A missing or non-numeric TxnStatus makes parseInt throw before the callback runs.
		int status = Integer.parseInt(reply.getQueryParameter("TxnStatus"));
		callback.onQueryResult(status, DateFormatter.createResultIntent(status,
				reply.getQueryParameter("TxnMessage"), DateFormatter.getResponseData(reply)));
	}
}
