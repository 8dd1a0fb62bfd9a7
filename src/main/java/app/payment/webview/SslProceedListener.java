/*
 * Click listener holding the SslErrorHandler from construction; a click calls cancel on it,
 * stopping the failed page load. The activity argument is not kept.
 */
package app.payment.webview;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

import com.obsaria.sdk.payment.PaymentActivity;

public class SslProceedListener implements DialogInterface.OnClickListener {
  public final SslErrorHandler handler;
  public SslProceedListener(PaymentActivity activity, SslErrorHandler handler) {
    this.handler = handler;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    handler.cancel();
  }
}
