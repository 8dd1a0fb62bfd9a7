/*
 * Builds the index header texts and loads a local chart page into a WebView. When the page
 * finishes it calls plotChart with the index code and previous close, and sends an "RI" request
 * for that code over the web socket. updateIndexData prefers the matching row in
 * activity.mainState and stores the code and price that the page callback uses. onDestroyView
 * stops the chart's updates and clears the WebView; with nameText null, later updateIndexData
 * calls return early.
 */
package com.briletia.msebroker.activities.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.model.ObservableStore;
import app.request.WebSocketManager;
import app.request.chart.ChartQuote;
import app.search.bridge.JsBridge;
import app.session2.UiHelper;
import app.util.DateFormatter;

import com.briletia.msebroker.activities.R;

/**
 * One index with its intraday chart, opened from the indices list with the index row under
 * "INDEX_CODE". The rows use the keys of DefaultIndicesFragment: "23" code, "264" name, "24"
 * previous close and "28" last price. Turning the phone shows the chart full screen through
 * createChartData.
 */
public class IndicesFragment extends BaseFragment {

    /**
     * Starts as the row from the arguments and is replaced by the matching main-state row on each
     * update.
     */
    public ObservableStore index;
    public TextView nameText, priceText, changeText, changePercentText;
    public WebView chartView;
    public ProgressBar progressBar;
    /**
     * Both stay 0 until updateIndexData runs, and onPageFinished does not plot while both are 0.
     */
    public int indexCode = 0;
    public double indexPrice = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The argument must hold a serialized ObservableStore; without arguments index stays
            // null and updateIndexData returns at once.
            index = (ObservableStore) getArguments().getSerializable("INDEX_CODE");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_indices, container, false);
        nameText = (TextView) view.findViewById(R.id.lblName);
        priceText = (TextView) view.findViewById(R.id.lblPrice);
        changeText = (TextView) view.findViewById(R.id.lblPriceStat);
        changePercentText = (TextView) view.findViewById(R.id.lblPricePerStat);
        chartView = (WebView) view.findViewById(R.id.webchart);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        chartView.getSettings().setJavaScriptEnabled(true);
        chartView.getSettings().setLoadWithOverviewMode(true);
        chartView.getSettings().setUseWideViewPort(true);
        chartView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // A transparent background lets the theme show behind the chart.
        chartView.setBackgroundColor(0x00000000);
        // Same bridge name as DefaultIndicesFragment; onDestroyView removes it by that name.
        chartView.addJavascriptInterface(new JsBridge(), "WebSocketFactory");
        chartView.setWebChromeClient(new WebChromeClient());
        chartView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The spinner is hidden once the page has loaded.
                if (progressBar != null)
                    progressBar.setVisibility(View.GONE);
                if (chartView != null && (indexCode != 0 || indexPrice != 0)) {
                    // With code 5 and price 1234.5 this runs plotChart(5,1234.5,'macs', 'dark',
                    // 'android').
                    chartView.loadUrl("javascript:plotChart("
                            + indexCode + "," + indexPrice + ",'" + "macs" + "', '" + "dark" + "', 'android')");
                }
                // Skipped once the fragment is detached, because activity is needed for the
                // socket.
                if (isAdded()) {
                    WebSocketManager.getInstance(activity).send("{\"data\":{\"23\":" + indexCode + ",\"24\":0,\"29\":-1},\"mt\":\"RI\"}");
                }
            }
        });

        // Runs before the page load so the code and price are set by the time onPageFinished
        // fires.
        updateIndexData();
        chartView.loadUrl("file:///android_asset/mobile_mchart/indices_index_intra.html");
        return view;
    }

    /**
     * Takes this index's row from the main state (the row passed in when there is none) and
     * shows its name, last price and change.
     */
    public void updateIndexData() {
        if (!isAdded() || index == null || nameText == null)
            return;

        ObservableStore data = index;
        if (activity.mainState != null) {
            for (ObservableStore row : activity.mainState.getIndices()) {
                // Codes are compared as text, so two missing codes ("null") also match; the loop
                // goes on, so the last matching row wins.
                if (String.valueOf(row.values.get("23")).equals(String.valueOf(index.values.get("23")))) {
                    data = row;
                }
            }
        }
        // Stored so the next update matches against this fresher row.
        index = data;

        // The values at "28", "24" and "23" must be Integers: another type throws
        // ClassCastException, and a missing key fails on unboxing.
        int last = (Integer) data.values.get("28");
        int prevClose = (Integer) data.values.get("24");
        indexCode = (Integer) data.values.get("23");
        // Commas become dots so parseDouble accepts a comma decimal separator: "1234,50" gives
        // 1234.5.
        indexPrice = Double.parseDouble(DateFormatter.formatPrice(prevClose).replace(",", "."));

        nameText.setText(data.getString("264"));
        // A last price of 0 shows the previous close, with "-" for both changes.
        priceText.setText(DateFormatter.formatPrice(last != 0 ? last : prevClose));
        changeText.setText(last != 0 ? DateFormatter.formatChange(last, prevClose) : "-");
        changePercentText.setText(last != 0 ? DateFormatter.formatChangePercent(last, prevClose) : "-");

        String change = changeText.getText().toString();
        // The colour follows the sign of the change text: "+" is up, "-" with more after it is
        // down, and a lone "-" placeholder counts as unchanged.
        int color = change.contains("+") ? R.attr.up_text_color
                : (change.contains("-") && change.length() > 1 ? R.attr.down_text_color : R.attr.unchange_text_color);
        priceText.setTextColor(UiHelper.resolveThemeAttr(activity, color));
        changeText.setTextColor(UiHelper.resolveThemeAttr(activity, color));
        changePercentText.setTextColor(UiHelper.resolveThemeAttr(activity, color));
    }

    /**
     * The full-screen chart's parameters for this index, read from the texts on screen.
     */
    public ChartQuote createChartData() {
        // Reads the on-screen texts, so it needs updateIndexData to have filled them and must not
        // run after onDestroyView has cleared nameText.
        ChartQuote quote = new ChartQuote();
        quote.stockCode = String.valueOf(indexCode);
        quote.stockName = nameText.getText().toString();
        quote.price = priceText.getText().toString();
        quote.priceChg = changeText.getText().toString();
        quote.priceChgPer = changePercentText.getText().toString();
        quote.chartType = "CHART_INDEX";
        return quote;
    }

    /**
     * Tab selection does nothing on this screen.
     */
    @Override
    public void onTabSelected(int position) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            if (chartView != null) {
                // The page's update interval is stopped before the bridge is removed and the page
                // is blanked.
                chartView.loadUrl("javascript:stopUpdateInterval()");
                chartView.removeJavascriptInterface("WebSocketFactory");
                chartView.loadUrl("about:blank");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        chartView = null;
        // A null nameText makes updateIndexData return early from now on.
        nameText = null;
    }
}
