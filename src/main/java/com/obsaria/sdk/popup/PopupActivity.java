/*
 * Loads the URL passed in the intent's "URL" extra into a WebView with JavaScript on and caching
 * off. After each page finishes, the client injects closeScript so that window.close navigates to
 * a marker URL. onPageStarted catches that URL and either steps back in the WebView history or
 * finishes the activity, the same rule the back key follows.
 */
package com.obsaria.sdk.popup;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.payment.core.popup.PaymentWebChromeClient;
import app.payment.core.popup.PopupPresenter;
import app.payment.core.popup.PopupView;
import app.resources.LayoutIds;
import app.resources.ViewIds;

public class PopupActivity extends Activity implements PopupView {
    public WebView webView;
    public PopupPresenter presenter = new PopupPresenter(this);
    // Makes window.close() navigate to "eghl:close_pop", which closes this popup
    public String closeScript =
            "window.close = function (close) {" +
                    "return function (url, name, features){" +
                    "return window.location = \"eghl:close_pop\";" +
                    "};" +
                    "}(window.open);";

    @Override
    public void onBackPressed() {
        // History is consumed first; the activity finishes only when there is nothing to go back
        // to.
        if (this.webView.canGoBack()) {
            this.webView.goBack();
        } else {
            ((PopupActivity) this.presenter.view).finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public class PopupWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The marker URL is handled like back; it is still logged below.
            if (url.equals("eghl:close_pop")) {
                if (view.canGoBack()) {
                    view.goBack();
                } else {
                    ((PopupActivity) presenter.view).finish();
                }
            }

            Log.d("PopupActivity", "onPageStarted: " + url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Injected on every finished load because each new page gets a fresh window object
            // without the override.
            view.loadUrl("javascript: " + ((PopupActivity) presenter.view).closeScript);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_popup);

        // Get the URL from the intent
        Intent intent = getIntent();
        String url = intent.getStringExtra("URL");

        // Set up the web view
        webView = findViewById(ViewIds.popupView);
        webView.setWebViewClient(new PopupWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);

        webView.getSettings().setSupportMultipleWindows(false);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        // Every load is fetched anew rather than served from the cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.setWebChromeClient(new PaymentWebChromeClient(this, webView));
        webView.loadUrl(url);
    }
}
