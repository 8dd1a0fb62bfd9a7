package app.payment.core.popup;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Message;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obsaria.sdk.popup.PopupActivity;

/**
 * Opens a window that the payment page opens (window.open) in PopupActivity: the new window is
 * given to popupWebView, whose first page goes to the popup instead.
 */
public class PaymentWebChromeClient extends WebChromeClient {
  public final Activity activity;
  public final WebView popupWebView;

  public PaymentWebChromeClient(Activity activity, WebView popupWebView) {
    this.activity = activity;
    this.popupWebView = popupWebView;
  }

  @Override
  public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
    popupWebView.setWebViewClient(new WebViewClient() {
      @Override
      public void onPageStarted(WebView window, String url, Bitmap favicon) {
        window.stopLoading();
        Intent intent = new Intent(activity, PopupActivity.class);
        intent.putExtra("URL", url);
        activity.startActivity(intent);
      }
    });
    WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
    transport.setWebView(popupWebView);
    resultMsg.sendToTarget();
    return true;
  }
}
