/*
 * Shared setup for the payment screens: it inflates the payment layout, binds both WebViews and
 * the progress views, sets the progress message and configures the main WebView. Subclasses call
 * super.onCreate first and then use these fields.
 */
package com.obsaria.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.ViewIds;

import app.payment.core.popup.PaymentWebChromeClient;

public class PaymentBaseActivity extends Activity {

    public RelativeLayout progressLayout;
    public TextView progressText;
    public WebView popupWebView;
    public WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the findViewById calls, which return null until the layout is set.
        setContentView(LayoutIds.payment_layout);

        webView = findViewById(ViewIds.webView);
        popupWebView = findViewById(ViewIds.webView2);
        progressLayout = findViewById(ViewIds.progress_layout);
        progressText = findViewById(ViewIds.progressText);

        progressText.setText(getResources().getString(ResourceIds.eghl_progress_message));

        // With multiple-window support and automatic window opening enabled below, windows opened
        // by script go to this chrome client, which is given the second WebView.
        webView.setWebChromeClient(new PaymentWebChromeClient(this, popupWebView));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
    }
}
