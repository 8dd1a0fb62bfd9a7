/*
 * Dialog button handler that answers a WebView SSL error with SslErrorHandler.cancel(), so the
 * failing request is not loaded.
 */
package app.payment.masterpass;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

import com.obsaria.sdk.masterpass.MasterPassActivity;

public class CancelListener implements DialogInterface.OnClickListener {

	public final SslErrorHandler handler;


	public CancelListener(MasterPassActivity masterPassActivity, SslErrorHandler handler1) {
		handler = handler1;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		handler.cancel();
	}
}
