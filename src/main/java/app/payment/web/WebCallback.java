/*
 * View callbacks a WebViewHandler reports to: content, no network, URL changes.
 */
package app.payment.web;

public interface WebCallback {

	void showContent();
	void showNoInternet();

	void onUrlChanged(String targetUrl);
}
