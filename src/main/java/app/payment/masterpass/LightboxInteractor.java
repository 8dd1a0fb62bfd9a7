/*
 * Drives the MasterPass lightbox page for a LightboxView. loadLightbox checks the network, fills
 * the ${...} placeholders of the lightbox.html asset from the Bundle and hands the HTML to the
 * view; the WebView event methods report to the same kind of callback. Reaching the callback URL,
 * seen at page start or on override, finishes with result 555 and the URL's query parameters,
 * while an SSL handshake failure finishes with -6767.
 */
package app.payment.masterpass;

import app.util.DateFormatter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import app.payment.web.WebViewHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.Set;

public class LightboxInteractor implements WebViewHandler<LightboxView> {
	private static final String TAG = "LightboxInteractor";
	public final Context context;
	/**
	 * Read by loadLightbox; the event methods use the Bundle passed to each call instead.
	 */
	public final Bundle args;


	public LightboxInteractor(Context context, Bundle args2) {
		super();
		this.context = context;
		args = args2;
	}

	@Override
	public void loadLightbox(LightboxView callback) {

		boolean isNetworkAvailable = DateFormatter.isNetworkAvailable(context);

		// With no network the view gets showNoInternet and nothing is loaded.
		if (!isNetworkAvailable) {
			callback.showNoInternet();
		} else {

			try {

				String requestToken,
						pairingRequestToken,
						merchantCheckoutId,
						lightBoxCallBackURL,
						lightboxJS;
				boolean requestBasicCheckout;

				requestToken = args.getString("ReqToken");
				pairingRequestToken = args.getString("PairingToken");
				merchantCheckoutId = args.getString("MasterPassCheckoutId");
				lightBoxCallBackURL = args.getString("MasterPassLightBoxCallBackURL");
				lightboxJS = args.getString("MasterPassLightBoxJSURL");
				requestBasicCheckout = args.getBoolean("MasterPassLightBoxRequestBasic");

				BufferedReader buffReader = new BufferedReader(new InputStreamReader(context.getAssets().open("lightbox.html")));

				StringBuilder stringBuilder = new StringBuilder();

				String curLine;

				// readLine drops line breaks, so the template is joined into one line; a //
				// comment in an inline script would hide everything after it.
				while ((curLine = buffReader.readLine()) != null) {
					stringBuilder.append(curLine);
				}

				buffReader.close();

				String html = stringBuilder.toString();

				// String.replace swaps every occurrence; a null value from a missing Bundle key
				// throws NullPointerException, which the IOException catch does not handle.
				html = html.replace("${requestToken}", requestToken);
				html = html.replace("${pairingRequestToken}", pairingRequestToken);
				html = html.replace("${merchantCheckoutId}", merchantCheckoutId);
				// Renders as "true" or "false"; a missing key gives getBoolean's default, false.
				html = html.replace("${requestBasicCheckout}",
						Boolean.valueOf(requestBasicCheckout).toString());
				html = html.replace("${callbackURL}", lightBoxCallBackURL);
				html = html.replace("${lightboxJS}", lightboxJS);

				callback.loadHtml(html);
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onReceivedError(
			WebView webView,
			int errorCode,
			String description,
			String failingUrl,
			Bundle args,
			LightboxView callback) {
		Log.e(TAG, "onReceivedError: " + errorCode + ":: description: " + description);
		// The Intent is built for every error, but only the -11 case below uses it; other codes
		// are just logged.
		Intent intent = DateFormatter.createResultIntent(
				-6767,
				errorCode + ":" + description, "");
		
		// -11 is WebViewClient.ERROR_FAILED_SSL_HANDSHAKE
		if (errorCode == -11) {
			callback.finishWithResult(-6767, intent);
		}
	}

	@Override
	public void setBusy(boolean b) {
	}

	@Override
	public void shouldOverrideUrl(WebView view, String targetUrl, Bundle args, LightboxView callback) {
		// Same check as onPageStarted, so the callback URL is caught on either path.
		handleUrl(targetUrl, args, callback);
	}

	@Override
	public void onReceivedSslError(
			WebView view,
			SslErrorHandler handler,
			SslError error,
			Bundle args,
			LightboxView callback) {
		return;
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onPageStarted(WebView view, String url, Bundle args, LightboxView callback) {
		handleUrl(url, args, callback);
	}

	@Override
	public void onPageFinished(WebView view, String url, Bundle args, LightboxView callback) {
		callback.showContent();
	}

	/** Finishes with the callback url's query parameters once the callback url is reached. */
	public void handleUrl(String url, Bundle args, LightboxView callback) {
		// Prefix match: with callback URL "cb", a url "cb?a=1&b=2" matches and yields extras a="1"
		// and b="2".
		if (url.startsWith(args.getString("MasterPassLightBoxCallBackURL"))) {
			Uri returnUrl = Uri.parse(url);

			Set<String> queryParameters = returnUrl.getQueryParameterNames();

			Intent intent = new Intent();

			Iterator<String> itCol = queryParameters.iterator();

			while (itCol.hasNext()) {
				String key = itCol.next();

				// getQueryParameter returns the first decoded value, so a repeated key keeps only
				// its first value.
				String paramValue = returnUrl.getQueryParameter(key);

				intent.putExtra(key, paramValue);
			}

			callback.finishWithResult(555, intent);
		}
	}
}
