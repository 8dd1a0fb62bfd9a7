package app.payment.webview;

import com.obsaria.sdk.payment.PaymentActivity;

/**
 * Runs the payment form script from a task posted to the WebView.
 */
public class WebLoadTask implements Runnable {
  public final PaymentActivity activity;

  public WebLoadTask(PaymentActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    PaymentActivity activity = this.activity;
    PaymentActivity.submitForm(activity, activity.webView);
  }
}
