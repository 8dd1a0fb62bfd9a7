/*
 * Shows an intraday chart for one stock in a WebView loaded from a bundled HTML page. onCreateView
 * reads the stock ids from the arguments, enables JavaScript with caching off and calls loadChart,
 * which loads the page and registers a JsBridge under "WebSocketFactory". When the page finishes,
 * ChartWebViewClient calls the page's plotChart with escaped stock and login values and sends a
 * subscription message through WebSocketManager. loadingPage blocks overlapping loads: loadChart
 * sets it and onPageFinished clears it. Becoming invisible or destroying the view sends a fixed
 * message, and becoming visible reloads the chart after 500 ms.
 */
package com.briletia.msebroker.activities.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import app.request.model.StockInfo;
import app.search.bridge.JsBridge;
import app.session.ResponseParser;
import app.session2.SessionPrefs;
import app.request.WebSocketManager;

import com.briletia.msebroker.activities.R;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Locale;

public class StockChartFragment extends BaseFragment {
    /**
     * Holds StockInfo.stockId, while stockSymbol holds StockInfo.stockCode.
     */
    public String stockCode;
    public String marketId;
    public String stockSymbol;
    public WebView chartView;
    /**
     * True from loadChart until onPageFinished, so refresh calls made during a load are dropped.
     */
    public boolean loadingPage;
    public List<String> pendingCalls;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_stk_chart, container, false);
        // Without arguments or a StockInfo, all three ids stay null and loadChart loads nothing.
        if (getArguments() != null) {
            StockInfo stockInfo = (StockInfo)getArguments().getSerializable("stock_info");
            if (stockInfo != null) {
                stockCode = stockInfo.stockId;
                marketId = stockInfo.marketCode;
                stockSymbol = stockInfo.stockCode;
            }
        }
        

        chartView = (WebView)rootView.findViewById(R.id.webchart);
        chartView.getSettings().setJavaScriptEnabled(true);
        chartView.getSettings().setLoadWithOverviewMode(true);
        chartView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        ProgressBar progressBar = (ProgressBar)rootView.findViewById(R.id.progressBar);
        
        chartView.setWebChromeClient(new WebChromeClient());
        chartView.setWebViewClient(new ChartWebViewClient());
        
        loadChart();
        
        return rootView;
    }
    
    // The chart is plotted from onPageFinished once the page has loaded
    @SuppressLint({"AddJavascriptInterface"})
    public final void loadChart() {
        // loadingPage is set before the id check, so when marketId or stockCode is null it stays
        // true and later calls return at once.
        if (!loadingPage) {
            loadingPage = true;
            if ((marketId != null) && (stockCode != null)) {
                if (stockSymbol != null) {
                    // Example: "A&B" becomes "A%26B"; jsStringContent later escapes the '%', so
                    // the page receives the text "A%26B".
                    if (stockSymbol.contains("&")) {
                        stockSymbol = stockSymbol.replace("&", "%26");
                    }
                } else {
                    // A null symbol becomes empty, so plotChart gets '' instead of 'null'.
                    stockSymbol = "";
                }
                chartView.loadUrl("file:///android_asset/mobile_mchart/stock_intra.html");
                chartView.addJavascriptInterface(new JsBridge(), "WebSocketFactory");
            }
        }
    }
    
    
    /**
     * Static entry point used by the delayed runnable in setUserVisibleHint.
     */
    public static void refreshChart(StockChartFragment thisObj) {
        thisObj.loadChart();
    }

    private static String jsStringContent(String value) {
        if (value == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                sb.append(c);
            } else {
                sb.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }
    
    @Override
    public void onRefresh() {
        // Refreshes only while attached and visible, and still passes through loadChart's
        // loadingPage guard.
        if ((isAdded()) && (isVisible())) {
            loadChart();
        }
    }

    @Override
    public void onTabSelected(int localeId) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (pendingCalls != null) {
            pendingCalls.clear();
        }
        // The page's update interval is stopped before its bridge is removed. The about:blank load
        // is ignored by onPageFinished, so nothing is plotted again.
        if (chartView != null) {
            chartView.clearCache(true);
            chartView.loadUrl("javascript:stopUpdateInterval()");
            chartView.removeJavascriptInterface("WebSocketFactory");
            chartView.loadUrl("about:blank");
            chartView.removeAllViews();
        }
        
        if (activity != null) {
            // Sends the same fixed message that setUserVisibleHint sends when the fragment stops
            // being visible.
            WebSocketManager.getInstance(activity).send("{\"data\":{\"1\":-1,\"34\":0,\"67\":0,\"66\":0},\"mt\":\"RR\"}");
        }
    }
    
    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Uses reflection to clear the support Fragment's private mChildFragmentManager field.
            // If the field is absent or cannot be set, detaching throws RuntimeException.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
            return;
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
    
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        
        // The refresh runs 500 ms later on the looper of the calling thread. A visible hint while
        // not yet added falls to the else branch and sends the stop message when activity is set.
        if ((isAdded()) && (isVisibleToUser)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    StockChartFragment.refreshChart(StockChartFragment.this);
                }
            }, 500);
        } else if (activity != null) {
            WebSocketManager.getInstance(activity).send("{\"data\":{\"1\":-1,\"34\":0,\"67\":0,\"66\":0},\"mt\":\"RR\"}");
        }
    }
    
    public class ChartWebViewClient extends WebViewClient {
        
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load every URL itself.
            return false;
        }
        
        @Override
        public void onPageFinished(WebView view, String url) {
            // Cleared first so a later loadChart can run even when plotting below is skipped.
            loadingPage = false;
            
            // session is a base-class field filled lazily here.
            if (session == null) {
                session = SessionPrefs.getInstance(activity);
            }
            // Plotting needs a real page URL and login data; without either, the page stays loaded
            // but no chart or subscription is requested.
            if ((url != null) && (!url.equals("about:blank"))) {
                if (ResponseParser.getInstance(activity).getLoginData() != null) {
                    String sessionId = ResponseParser.getInstance(activity).getLoginData().sessionId;
                    String userKey = ResponseParser.getInstance(activity).getLoginData().userKey;

                    String userId = session.getUserId();
            
                    // Argument order is market, stock and symbol, then three fixed values, then
                    // session id, user id and user key. Every value taken from a variable goes
                    // through jsStringContent first.
                    chartView.loadUrl(new StringBuilder()
                            .append("javascript:plotChart(")
                            .append("'")
                            .append(jsStringContent(marketId))
                            .append("', ")
                            .append("'")
                            .append(jsStringContent(stockCode))
                            .append("', ")
                            .append("'")
                            .append(jsStringContent(stockSymbol))
                            .append("', ")
                            .append("'")
                            .append("macs")
                            .append("', ")
                            .append("'")
                            .append("dark")
                            .append("', ")
                            .append("false")
                            .append(", ")
                            .append("'")
                            .append(jsStringContent(sessionId))
                            .append("', ")
                            .append("'")
                            .append(jsStringContent(userId))
                            .append("', ")
                            .append("'")
                            .append(jsStringContent(userKey))
                            .append("'")
                            .append(");")
                            .toString());

                            
                    // Sent only after plotChart is requested, with marketId inserted directly into
                    // the message text.
                    WebSocketManager.getInstance(activity).send("{\"data\":{\"1\":" + marketId + ",\"34\":-1,\"67\":" +1+ ", \"66\":" +1001+ "},\"mt\":\"RR\"}");
                }
            }
        }
    }
}
