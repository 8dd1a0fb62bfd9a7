/*
 * Contract for logic behind a WebView, generic over the WebCallback it reports to. Its methods
 * mirror WebViewClient events and take the page's Bundle and that callback, while loadLightbox
 * starts loading. LightboxInteractor implements it for LightboxView.
 */
package app.payment.web;

import android.net.http.SslError;
import android.os.Bundle;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

public interface WebViewHandler<T extends WebCallback> {
	void shouldOverrideUrl(WebView view, String targetUrl, Bundle args, T callback);

	void onPageStarted(WebView view, String url, Bundle args, T callback);

	void onPageFinished(WebView view, String url, Bundle args, T callback);

	void loadLightbox(T callback);

	void onReceivedError(
			WebView webView,
			int errorCode,
			String description,
			String failingUrl,
			Bundle args,
			T callback);

	void setBusy(boolean b);

	void onReceivedSslError(
			WebView view,
			SslErrorHandler handler,
			SslError error,
			Bundle args,
			T callback);

	void onDestroy();
}
