package app.ui.listeners;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.briletia.msebroker.activities.fragment.NewsDetailFragment;

/**
 * Web client of the news detail page. Each loaded page hands its HTML to the fragment's JsBridge
 * (registered as HTMLOUT), which swaps the page for the "file not found" label when the server
 * says so.
 */
public class NewsWebViewClient extends WebViewClient {
    public final NewsDetailFragment fragment;

    public NewsWebViewClient(NewsDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        view.loadUrl("javascript:window.HTMLOUT.processHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
    }
}
