/*
 * Calls the fragment's plotChart2 each time the web view finishes loading a page, so the chart is
 * drawn only once the page content exists.
 */
package app.ui.listeners;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.briletia.msebroker.activities.fragment.DefaultMktSummaryFragment;

public class MarketSummaryWebClient extends WebViewClient {
	public final DefaultMktSummaryFragment fragment;

	public MarketSummaryWebClient(DefaultMktSummaryFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// Runs after the base handling, once for every finished page, including reloads.
		fragment.plotChart2();
	}
}
