/*
 * Implements PaymentView by acting on the host activity. It loads URLs and scripts in the host's
 * WebView, switches between the WebView and the progress layout, and shows toasts and the SSL
 * dialog. It owns one StatusQuery and one HostInteractor built from the same extras, and every
 * outcome ends in PaymentActivity.finishWithResult. Every method casts host to PaymentActivity, so
 * the host must be one.
 */
package app.payment.webview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.Toast;

import com.obsaria.sdk.PaymentBaseActivity;
import com.obsaria.sdk.payment.PaymentActivity;

import app.payment.web.WebViewHandler;
import app.resources.ResourceIds;
import app.util.DateFormatter;

public class PaymentPresenter implements PaymentView {
  public PaymentHost host;

  public Bundle extras;

  // Contains the WebView code
  public WebViewHandler<PaymentView> interactor;

  /**
   * Always a StatusQuery as built here; startQuery, onExpired and the cancel dialog cast it back.
   */
  public QueryTarget query;

  public PaymentPresenter(PaymentHost host, Context context, Bundle extras) {
    this.host = host;
    this.extras = extras;

    this.query = new StatusQuery(context, extras);
    this.interactor = new HostInteractor(context, extras);
  }

  @Override
  public void finishWithResult(int txnStatus, Intent data, boolean triggerReturnUrl) {
    ((PaymentActivity) this.host).finishWithResult(txnStatus, data, triggerReturnUrl);
  }

  @Override
  public void onUrlChanged(String url) {
    PaymentActivity host = (PaymentActivity) this.host;
    WebView view = host.webView;
    view.loadUrl(url);
  }

  @Override
  public void loadReturnPage(WebView view) {
    PaymentActivity host = (PaymentActivity) this.host;
    view.loadUrl(host.cancelUrlScript);
  }

  @Override
  public void runJavascript(WebView view) {
    PaymentActivity host = (PaymentActivity) this.host;
    // On the main thread the form is submitted directly. From other threads the work is posted to
    // the WebView so it runs on the UI thread.
    if (Looper.myLooper() == Looper.getMainLooper()) {
      Log.e("PaymentActivity", "Run js w/d thread");
      host.submitPaymentForm(view);
    } else {
      Log.e("PaymentActivity", "Run js In thread");
      view.post(new WebLoadTask(host));
    }
  }

  @Override
  public void loadCancelPage(WebView view) {
    PaymentActivity host = (PaymentActivity) this.host;
    view.loadUrl(host.onLoadScript);
  }

  @Override
  public void showNoInternet() {
    PaymentActivity host = (PaymentActivity) this.host;
    Toast.makeText(host, ResourceIds.eghl_no_internet_connection,
        Toast.LENGTH_SHORT).show();

    // The no-connection path shows a toast and then finishes with -5454 without loading anything.
    Intent data = DateFormatter.createResultIntent(-5454,
        "No Internet connection", "");
    ((PaymentActivity) this.host)
        .finishWithResult(-5454, data, false);
  }

  @Override
  public void startTimer() {
    // No action needed when the timeout timer starts.
  }

  @Override
  public void showSslDialog(SslErrorHandler handler) {
    PaymentActivity host = (PaymentActivity) this.host;
    AlertDialog.Builder builder = new AlertDialog.Builder(host);
    builder.setTitle(ResourceIds.eghl_ssl_error_dialog_title);
    builder.setMessage(ResourceIds.eghl_ssl_error_dialog_message);
    // Continue is wired to SslProceedListener and Cancel to SslCancelListener; each gets the same
    // handler.
    builder.setPositiveButton("Continue", new SslProceedListener(host, handler));
    builder.setNegativeButton("Cancel", new SslCancelListener(host, handler));
    builder.create().show();
  }

  @Override
  public void showContent() {
    PaymentBaseActivity host = (PaymentActivity) this.host;
    host.progressLayout.setVisibility(View.GONE);
    host.webView.setVisibility(View.VISIBLE);
  }

  @Override
  public void onExpired() {
    StatusQuery query = (StatusQuery) this.query;
    // timedOut is set before querying, so the cancel dialog afterwards only shows the back
    // warning.
    query.timedOut = true;
    startQuery();

    PaymentActivity host = (PaymentActivity) this.host;
    Toast.makeText(host, "Payment expired.", Toast.LENGTH_SHORT).show();
  }

  public void showBackWarning() {
    PaymentActivity host = (PaymentActivity) this.host;
    Toast.makeText(host, ResourceIds.eghl_prevent_back_toast_message,
        Toast.LENGTH_SHORT).show();
  }

  public void showExitWarning() {
    PaymentActivity host = (PaymentActivity) this.host;
    Toast.makeText(host, ResourceIds.eghl_masterpass_prevent_exit,
        Toast.LENGTH_SHORT).show();
  }

  /**
   * Volley handles the request asynchronously, so the UI change below happens before any result
   * arrives.
   */
  public void startQuery() {
    ((StatusQuery) query).queryStatus(extras, this);

    PaymentActivity host = (PaymentActivity) this.host;
    // Marks the payment done and swaps the WebView for the progress layout with the verification
    // text while the query runs.
    host.paymentDone = true;
    host.webView.setVisibility(View.GONE);
    host.progressLayout.setVisibility(View.VISIBLE);
    host.progressText.setText(ResourceIds.eghl_verification_message);
  }
}
