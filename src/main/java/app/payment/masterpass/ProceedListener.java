/*
 * Dialog button handler holding the SslErrorHandler from a WebView SSL error; a click answers it
 * by calling cancel().
 */
package app.payment.masterpass;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

import com.obsaria.sdk.masterpass.MasterPassActivity;

public class ProceedListener implements DialogInterface.OnClickListener {

	public final SslErrorHandler handler;


	public ProceedListener(MasterPassActivity masterPassActivity, SslErrorHandler h) {
		handler = h;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		handler.cancel();
	}
}
