/*
 * Dialog click listener that does nothing; its constructor ignores the activity it is given.
 */
package app.payment.webview;

import android.content.DialogInterface;

import com.obsaria.sdk.payment.PaymentActivity;

public class NoOpDialogListener implements DialogInterface.OnClickListener {
  public NoOpDialogListener(PaymentActivity activity) {
    // Not used.
  }
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
