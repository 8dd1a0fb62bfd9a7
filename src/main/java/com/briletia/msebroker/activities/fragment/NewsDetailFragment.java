/*
 * Shows one news item's URL in a WebView with JavaScript on and a bridge object named HTMLOUT, and
 * hands this fragment to the web view client. If a page passes its HTML to the bridge and that
 * HTML holds the text File not found!, the web view is hidden and a label is shown in its place.
 */
package com.briletia.msebroker.activities.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;

import app.ui.listeners.NewsWebViewClient;

import com.briletia.msebroker.activities.R;

public class NewsDetailFragment extends BaseFragment {

    public String detailUrl;
    public WebView webView;
    public TextView fileNotFoundLabel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_news_details, container, false);

        if (getArguments() != null) {
            detailUrl = getArguments().getString("DETAIL_URL");
        }

        webView = (WebView) root.findViewById(R.id.new_detail_web);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new JsBridge(), "HTMLOUT");
        webView.setWebViewClient(new NewsWebViewClient(this));

        fileNotFoundLabel = (TextView) root.findViewById(R.id.lblFileNotExists);

        // A null or empty URL loads nothing, so the web view stays blank.
        if (detailUrl != null && !detailUrl.equals("")) {
            // URLs containing ResearchMobile are appended unchanged to a viewer address. All
            // others load directly with zoom and a wide viewport.
            if (detailUrl.contains("ResearchMobile")) {
                if (webView == null) return root;
                // Research documents are shown through the Google Docs viewer.
                webView.loadUrl(new StringBuilder("https://docs.google.com/gview?embedded=true&url=").append(detailUrl).toString());
            } else {
                if (webView == null) return root;
                webView.getSettings().setBuiltInZoomControls(true);
                webView.getSettings().setSupportZoom(true);
                webView.getSettings().setLoadWithOverviewMode(true);
                webView.getSettings().setUseWideViewPort(true);
                webView.loadUrl(detailUrl);
            }
        }
        return root;
    }

    /**
     * Puts the URL under the same key that onCreateView reads.
     */
    public static NewsDetailFragment newInstance(String url) {
        NewsDetailFragment fragment = new NewsDetailFragment();
        Bundle args = new Bundle();
        args.putString("DETAIL_URL", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onTabSelected(int position) {

    }

    public class JsBridge {
        @JavascriptInterface
        public void processHTML(String html) {
            if (html.contains("File not found!")) {
                Activity acc = activity;
                if (acc != null) {
                    acc.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // INVISIBLE keeps the web view's space in the layout while the label
                            // is shown.
                            webView.setVisibility(View.INVISIBLE);
                            fileNotFoundLabel.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        }
    }
}
