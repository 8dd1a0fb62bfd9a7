/*
 * Handles WebView client events for the payment page and reports them to a PaymentView.
 * loadLightbox builds the first page URL from the extras, and onPageStarted arms a single timeout
 * timer and injects page scripts. onPageFinished and shouldOverrideUrl both go through
 * checkReturnUrl, which finishes the payment once the merchant return URL carries a numeric
 * TxnStatus. SSL errors proceed only for URLs in the URLExcluded list; for any other URL the view
 * shows a dialog. timerActive and skipReturnCheck hold state across these callbacks.
 */
package app.payment.webview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import android.support.annotation.RequiresApi;

import app.payment.AppSession;
import app.payment.keys.HashKeys;
import app.payment.web.WebCallback;
import app.payment.web.WebViewHandler;
import app.resources.ResourceIds;
import app.util.DateFormatter;

/**
 * Serves as an interactor between the host activity and WebView.
 */
public class HostInteractor implements WebViewHandler {
  public final Context context;
  public final Bundle extras;
  public final AppSession config;
  public final String returnUrl;

  /**
   * Keeps onPageStarted from arming more than one timer; TimeoutTimer.onFinish and onDestroy clear
   * it.
   */
  public boolean timerActive = false;
  public boolean triggerReturnUrl;
  /**
   * Set through setBusy; while it is true, onPageFinished skips checkReturnUrl.
   */
  public boolean skipReturnCheck = false;

  public CountDownTimer timer;

  public HostInteractor(Context context, Bundle extras) {
    this.context = context;
    this.extras = extras;

    config = AppSession.getInstance();
    returnUrl = config.getPaymentUrl(context, extras);
    triggerReturnUrl = extras.getBoolean("TriggerReturnURL");
  }

  @Override
  public void setBusy(boolean flag) {
    skipReturnCheck = flag;
  }

  @Override
  public void loadLightbox(WebCallback callback) {
    PaymentView presenter = (PaymentView) callback;
    String load = null;

    if (!DateFormatter.isNetworkAvailable(context))
      presenter.showNoInternet();
    else {
      if (extras != null) {
        // Works on a copy, so removing the excluded keys leaves extras untouched.
        Bundle bundle = new Bundle(extras);
        Uri returnUri = Uri.parse(returnUrl);
        String[] keys = HashKeys.excludedKeys;
        for (String key : keys) {
          bundle.remove(key);
        }

        Uri.Builder builder = returnUri.buildUpon();
        for (String key : bundle.keySet()) {
          String value = String.valueOf(bundle.get(key));
          if (!TextUtils.isEmpty(value))
            builder.appendQueryParameter(key, value);
        }

        // HashValue must be present in extras, since isEmpty is called on it. When it is empty,
        // the hash input is the password followed by each HashKeys.hashFields value in order, with
        // no separators; a missing value adds the text "null".
        if (bundle.getString("HashValue").isEmpty()) {
          String password = AppSession.getInstance()
              .getPassword(context, extras);
          StringBuilder sb = new StringBuilder();
          sb.append(password);

          for (String key : HashKeys.hashFields)
            sb.append(bundle.getString(key));

          String hashVal = DateFormatter.hash(sb.toString()).trim();

          builder.appendQueryParameter("HashValue", hashVal);
        }
        builder.appendQueryParameter("sdk", context
            .getString(ResourceIds.version_code));

        load = builder.toString();
      }
      presenter.onUrlChanged(load);
    }
  }

  @Override
  public void onPageStarted(WebView view, String url, Bundle extras,
      WebCallback callback) {
    PaymentView host = (PaymentView) callback;

    host.showContent();

    // Timeout timer
    int timeout = extras.getInt("PaymentTimeOut");
    // The timeout is in seconds: 300 gives a 300000 ms timer ticking every second. A missing key
    // reads as 0, which still passes the check.
    if (timeout > -1 && !timerActive) {
      timer = new TimeoutTimer(this, timeout * 1000, 1000, host);
      host.startTimer();
      timer.start();
      timerActive = true;
    }

    // Remove QR Code selection button
    String clean_url = url.toLowerCase().split("\\?")[0];
    if (clean_url.contains("payment.aspx"))
      view.loadUrl("javascript: (function a(){" +
          "$('a[href*=inputFieldsQRPay]').remove();" +
          "})();");

    // Both host scripts are loaded on every page start.
    host.loadReturnPage(view);
    host.loadCancelPage(view);
  }

  @Override
  @RequiresApi(api = Build.VERSION_CODES.KITKAT)
  public void onPageFinished(WebView view, String url, Bundle extras,
      WebCallback callback) {
    PaymentView host = (PaymentView) callback;

    // The unapproval URL is only checked when no approval URL is set
    boolean matched;
    if (!TextUtils.isEmpty(extras.getString("MerchantApprovalURL")))
      matched = url.contains(extras.getString("MerchantApprovalURL"));
    else
      matched = !TextUtils.isEmpty(extras.getString("MerchantUnApprovalURL"))
          && url.contains(extras.getString("MerchantUnApprovalURL"));

    if (matched)
      host.runJavascript(view);

    // Skip the return URL check while busy
    if (!skipReturnCheck)
      checkReturnUrl(view, url, extras, host);
  }

  @Override
  public void onReceivedError(WebView view, int keyCode, String description,
      String failingUrl, Bundle extras, WebCallback callback) {
    PaymentView presenter = (PaymentView) callback;

    // Only this error code, logged as an SSL handshake error, ends the payment; other load errors
    // are ignored here.
    if (keyCode == -11) {
      Log.e("HostInteractor", "SSL handshake error");
      Intent data = DateFormatter.createResultIntent(
          -6767,
          keyCode + ":" + description, "");
      presenter.finishWithResult(-6767,
          data, false);
    }
  }

  @Override
  public void onReceivedSslError(WebView view, SslErrorHandler handler,
      SslError error, Bundle extras, WebCallback callback) {
    PaymentView presenter = (PaymentView) callback;
    String[] urls = extras.getStringArray("URLExcluded");

    boolean allow = false;
    int state = 0;
    // Stops at the first entry that is a substring of the error URL, with query and fragment
    // removed and the result normalized. The URLExcluded array must be present.
    while (!allow && state < urls.length)
      allow = DateFormatter.normalizeUrl(error.getUrl().split("[?#]")[0])
          .contains(urls[state++]);

    if (allow)
      handler.proceed();
    else
      presenter.showSslDialog(handler);
  }

  @Override
  public void onDestroy() {
    if (timer != null) {
      timer.cancel();
      timerActive = false;
    }
  }

  public void checkReturnUrl(WebView view, String url, Bundle extras,
      PaymentView presenter) {
    if (DateFormatter.normalizeUrl(url).contains(
        DateFormatter.normalizeUrl(extras.getString("MerchantReturnURL")))) {
      Uri current_uri = Uri.parse(url);

      // Example: a return URL ending in ?TxnStatus=0&TxnMessage=OK finishes with status 0. No
      // query, a missing or non-digit TxnStatus, or a value too large for int falls through to
      // runJavascript.
      if (current_uri.getEncodedQuery() != null &&
          !TextUtils.isEmpty(current_uri.getQueryParameter("TxnStatus"))) {
        if (TextUtils.isDigitsOnly(current_uri.getQueryParameter("TxnStatus"))) {
          try {
            int status = Integer.parseInt(current_uri.
                getQueryParameter("TxnStatus"));
            Intent data = DateFormatter.createResultIntent(status,
                current_uri.getQueryParameter("TxnMessage"),
                DateFormatter.getResponseData(current_uri));
            presenter.finishWithResult(status, data, triggerReturnUrl);
            return;
          } catch (NumberFormatException e) {
            Log.e("HostInteractor", "TxnStatus is not numerical ",
                e);
          }
        }
      }
      presenter.runJavascript(view);
    }
  }

  @Override
  public void shouldOverrideUrl(WebView view, String url, Bundle extras,
      WebCallback callback) {
    // Navigations get the same return-URL check as finished pages, but without the skipReturnCheck
    // guard.
    checkReturnUrl(view, url, extras, (PaymentView) callback);
  }
}
