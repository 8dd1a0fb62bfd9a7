/*
 * Callbacks that HostInteractor, TimeoutTimer and StatusQuery use to drive the payment screen:
 * page scripts, form submission, finishing with a status, timer start and expiry, and SSL prompts.
 */
package app.payment.webview;

import android.content.Intent;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import app.payment.web.WebCallback;

/**
 * App-specific elements of WebView data exchange with the server.
 */
public interface PaymentView extends WebCallback {
  void loadReturnPage(WebView view);

  void runJavascript(WebView view);

  void loadCancelPage(WebView view);

  void finishWithResult(int txnStatus, Intent data, 
      boolean triggerReturnUrl);

  void startTimer();

  void showSslDialog(SslErrorHandler handler);

  void onExpired();
}
