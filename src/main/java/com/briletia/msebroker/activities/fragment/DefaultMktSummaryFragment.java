/*
 * Shows whole-market summary figures from the activity's shared market-summary store and draws a
 * pie chart of the up, down, unchanged, untraded and suspended counts in a WebView page.
 * onCreateView binds the views, loads the chart page and fills the data if it is already present.
 * onLoadData and loadSummary run the same fill-then-plot sequence. fillSummary must run before
 * plotChart2 and onClick, because it sets the count fields and marketId that they read. Tapping
 * one of the five category rows opens a detail fragment for that market and category.
 * onDestroyView destroys the WebView and drops every view reference.
 */
package com.briletia.msebroker.activities.fragment;

import app.util.DateFormatter;

import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.model.ObservableStore;
import app.session2.UiHelper;
import app.ui.listeners.MarketSummaryWebClient;

import com.briletia.msebroker.activities.R;

import java.util.ArrayList;

public class DefaultMktSummaryFragment extends BaseFragment implements View.OnClickListener {


    /**
     * These views are set in onCreateView and nulled in onDestroyView; fillSummary writes to them
     * without null checks, so it may only run between those two calls.
     */
    public TextView nameView;
    public TextView volumeView, valueView, buyRateView, transView, upPercentView, downPercentView;
    public TextView unchangePercentView, untradePercentView, suspendPercentView, upValueView;
    public TextView downValueView, unchangeValueView, untradeValueView, suspendValueView;
    /**
     * Copied from the "Whole Market" row by fillSummary and sent to the chart script by
     * plotChart2; they stay 0 until a matching row has been read.
     */
    public int downCount, upCount, unchangeCount, untradeCount, suspendCount;
    public WebView chartView;
    /**
     * Stays empty until fillSummary finds the whole-market row, and onClick does nothing while it
     * is empty; it must parse as an int.
     */
    public String marketId = "";

    @Override
    public void onLoadData() {
        // The isAdded check skips the work while the fragment is not attached to the activity.
        if (isAdded()) {
            if (activity.mainState != null && activity.mainState.msData != null) {
                fillSummary(activity.mainState.msData);
                plotChart2();
            }
        }
    }

    /**
     * Picks a chart size code from the screen metrics and calls the page's plotChart function with
     * it and the five counts; it returns at once if the view has not been created or was already
     * destroyed.
     */
    public void plotChart2() {
        if (chartView == null) return;

        // Chart size code: "1" for large screens, "0" for others, "2" for displays of 4.5 inches or less
        String resolutionFolder = "1";
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Pixels are converted to dp, e.g. 1080x1920 px at density 3.0 gives 360x640 dp, with a
        // shortest side of 360, so the size code is "0".
        int dpHeight = (int) (metrics.heightPixels / metrics.density);
        int dpWidth = (int) (metrics.widthPixels / metrics.density);
        int dpShortestWidth = Math.min(dpWidth,dpHeight);
        // Any width of 720 or more is also at least 600, so this test is true exactly when the
        // shortest side is 600 dp or more.
        boolean largeScreen = dpShortestWidth >= 720 || (dpShortestWidth >= 600);
        if (largeScreen) {
            resolutionFolder = "1";
        } else {
            resolutionFolder = "0";
        }

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // This is the physical diagonal in inches. At 432 dpi on both axes, 1080x1920 px gives 2.5
        // and about 4.44 inches, and sqrt(6.25 + 19.75) is about 5.1 inches, so the code is not
        // changed.
        double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
        double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
        double screenInches = Math.sqrt(x + y);
        // The check runs after the size class is chosen, so a small diagonal overrides both "0"
        // and "1".
        if (screenInches <= 4.5) {
            resolutionFolder = "2";
        }

        // The size code and counts are joined in unquoted, so the script gets them as numbers. The
        // call only has an effect once the loaded page defines plotChart.
        chartView.loadUrl("javascript:plotChart(" + resolutionFolder + ", " + upCount + "," + downCount + "," + unchangeCount + "," + untradeCount + "," + suspendCount + ",'macs', 'dark')");
    }

    /**
     * Reads parallel lists from the store, where one index is one row across every list, and scans
     * every row. Each row named "Whole Market" fills the fields and views, so if there are
     * several, the last one wins. Only names is checked for null, so every other list must be
     * present and at least as long as names.
     */
    public void fillSummary(ObservableStore store) {
        if (store == null) return;
        ArrayList<String> names = (ArrayList<String>) store.values.get("265");
        ArrayList<String> ids = (ArrayList<String>) store.values.get("6");
        ArrayList<Integer> volume = (ArrayList<Integer>) store.values.get("211");
        ArrayList<Long> value = (ArrayList<Long>) store.values.get("221");
        ArrayList<Integer> trans = (ArrayList<Integer>) store.values.get("222");
        ArrayList<Integer> buyRate = (ArrayList<Integer>) store.values.get("223");
        ArrayList<Integer> up = (ArrayList<Integer>) store.values.get("214");
        ArrayList<Integer> down = (ArrayList<Integer>) store.values.get("215");
        ArrayList<Integer> untrade = (ArrayList<Integer>) store.values.get("217");
        ArrayList<Integer> unchange = (ArrayList<Integer>) store.values.get("216");
        ArrayList<Integer> suspend = (ArrayList<Integer>) store.values.get("219");

        if (names == null) return;
        for (int i = 0; i < names.size(); i++) {
            String name = names.get(i);
            if (name.equals("Whole Market")) {
                downCount = down.get(i);
                upCount = up.get(i);
                unchangeCount = unchange.get(i);
                untradeCount = untrade.get(i);
                suspendCount = suspend.get(i);
                nameView.setText(names.get(i));
                // Volume and value are turned into strings and formatted with 0 decimal places.
                volumeView.setText(DateFormatter.formatNumber(String.valueOf(volume.get(i)), 0));
                valueView.setText(DateFormatter.formatNumber(String.valueOf(value.get(i)), 0));
                transView.setText(DateFormatter.formatCount(trans.get(i)));
                buyRateView.setText(DateFormatter.formatRate(buyRate.get(i).toString()));
                suspendValueView.setText(String.valueOf(suspend.get(i)));
                untradeValueView.setText(String.valueOf(untrade.get(i)));
                unchangeValueView.setText(String.valueOf(unchange.get(i)));
                upValueView.setText(String.valueOf(up.get(i)));
                downValueView.setText(String.valueOf(down.get(i)));
                marketId = String.valueOf(ids.get(i));


                // The rate is read back from the view and the part before the first "%" is parsed
                // as an int, e.g. "45%" gives 45. A formatted rate that does not start with a
                // whole number throws NumberFormatException here.
                String buyRateText = buyRateView.getText().toString();
                String[] parts = buyRateText.split("%");
                buyRateView.setTextColor(UiHelper.getPercentTextColor(activity, Integer.parseInt(parts[0])));

                // The five counts are added as ints and then widened to float for the percentages.
                // For example, up 120, down 60, untraded 10, unchanged 8 and suspended 2 make a
                // total of 200, which gives up 60.00% and down 30.00%.
                float totalValue = (up.get(i) + down.get(i) + untrade.get(i) + unchange.get(i) + suspend.get(i));
                float upPercent = percentOf(up.get(i), totalValue);
                float downPercent = percentOf(down.get(i), totalValue);
                float untradePercent = percentOf(untrade.get(i), totalValue);
                float unchangePercent = percentOf(unchange.get(i), totalValue);
                float suspendPercent = percentOf(suspend.get(i), totalValue);
                // String.format uses the default locale, so the decimal separator follows the
                // device settings.
                upPercentView.setText(String.format("%.2f%%", upPercent));
                downPercentView.setText(String.format("%.2f%%", downPercent));
                unchangePercentView.setText(String.format("%.2f%%", unchangePercent));
                untradePercentView.setText(String.format("%.2f%%", untradePercent));
                suspendPercentView.setText(String.format("%.2f%%", suspendPercent));
            }
        }
    }

    /**
     * Does the same as onLoadData; onCreateView calls it when data is already in the activity
     * state.
     */
    public void loadSummary() {
        if (isAdded()) {
            if (activity.mainState != null && activity.mainState.msData != null) {
                fillSummary(activity.mainState.msData);
                plotChart2();
            }
        }
    }


    @Override
    public void onClick(View v) {
        // Maps the tapped row to a category index: 0 up, 1 down, 2 unchanged, 3 untraded, 4
        // suspended. Any other id leaves f null, and nothing is shown.
        MktSummaryDetailFragment f = null;
        if (marketId != null && !marketId.equals("")) {
            switch (v.getId()) {
                case R.id.up:
                    f = MktSummaryDetailFragment.newInstance(Integer.parseInt(marketId), 0);
                    break;
                case R.id.down:
                    f = MktSummaryDetailFragment.newInstance(Integer.parseInt(marketId), 1);
                    break;
                case R.id.unchange:
                    f = MktSummaryDetailFragment.newInstance(Integer.parseInt(marketId), 2);
                    break;
                case R.id.untrade:
                    f = MktSummaryDetailFragment.newInstance(Integer.parseInt(marketId), 3);
                    break;
                case R.id.suspend:
                    f = MktSummaryDetailFragment.newInstance(Integer.parseInt(marketId), 4);
                    break;
            }

            if (f != null) {
                // The title is set on the new instance before it is handed to showFragment.
                f.title = "All";
                activity.showFragment(f, -1, false);
            }
        }
    }

    @Override
    public void onTabSelected(int position) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        View view = inflater.inflate(R.layout.fragment_default_mktsummary, container, false);
        LinearLayout upLayout = (LinearLayout) view.findViewById(R.id.up);
        LinearLayout downLayout = (LinearLayout) view.findViewById(R.id.down);
        LinearLayout untradeLayout = (LinearLayout) view.findViewById(R.id.untrade);
        LinearLayout unchangeLayout = (LinearLayout) view.findViewById(R.id.unchange);
        LinearLayout suspendLayout = (LinearLayout) view.findViewById(R.id.suspend);
        nameView = (TextView) view.findViewById(R.id.lblName);
        volumeView = (TextView) view.findViewById(R.id.volume);
        valueView = (TextView) view.findViewById(R.id.value);
        buyRateView = (TextView) view.findViewById(R.id.buyRate);
        transView = (TextView) view.findViewById(R.id.trans);
        upPercentView = (TextView) view.findViewById(R.id.lblUpPer);
        downPercentView = (TextView) view.findViewById(R.id.lblDownPer);
        unchangePercentView = (TextView) view.findViewById(R.id.lblUnchangePer);
        untradePercentView = (TextView) view.findViewById(R.id.lblUnTradePer);
        suspendPercentView = (TextView) view.findViewById(R.id.lblSuspend);
        upValueView = (TextView) view.findViewById(R.id.lblUpVal);
        downValueView = (TextView) view.findViewById(R.id.lblDownVal);
        unchangeValueView = (TextView) view.findViewById(R.id.lblUnchangeVal);
        untradeValueView = (TextView) view.findViewById(R.id.lblUnTradeVal);
        suspendValueView = (TextView) view.findViewById(R.id.lblSupsendVal);
        chartView = (WebView) view.findViewById(R.id.webChart);
        // JavaScript must be enabled for the javascript: URL that plotChart2 loads to run.
        chartView.getSettings().setJavaScriptEnabled(true);
        chartView.getSettings().setLoadWithOverviewMode(true);
        chartView.getSettings().setUseWideViewPort(true);
        // Caching is turned off, so the page is fetched again each time it loads.
        chartView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        chartView.setBackgroundColor(Color.TRANSPARENT);
        upLayout.setOnClickListener(this);
        downLayout.setOnClickListener(this);
        untradeLayout.setOnClickListener(this);
        unchangeLayout.setOnClickListener(this);
        suspendLayout.setOnClickListener(this);
        // Loads the bundled chart page that defines the plotChart function.
        chartView.loadUrl("file:///android_asset/mobile_mchart/market_summary_pie_chart.html");

        if (activity.mainState != null && activity.mainState.msData != null) {
            loadSummary();
        }
        // The clients are attached after the loadUrl calls above; the page client gets this
        // fragment.
        chartView.setWebChromeClient(new WebChromeClient());
        chartView.setWebViewClient(new MarketSummaryWebClient(this));

        return view;
    }

    /**
     * Returns count / total * 100, e.g. 50 of 200 gives 25.0.
     */
    public final float percentOf(float count, float total) {
        int a = 100;
        float f = count / total;
        float perc = f * a;
        return perc;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The WebView is cleared, blanked, emptied and destroyed in that order. Exceptions are
        // caught so that the references below are still nulled.
        try {
            if (chartView != null) {
                chartView.clearCache(true);
                chartView.loadUrl("about:blank");
                chartView.removeAllViews();
                chartView.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // After this, plotChart2 returns at its chartView null check.
        nameView = null;
        volumeView = null;
        valueView = null;
        buyRateView = null;
        transView = null;
        upPercentView = null;
        downPercentView = null;
        unchangePercentView = null;
        untradePercentView = null;
        suspendPercentView = null;
        upValueView = null;
        downValueView = null;
        unchangeValueView = null;
        untradeValueView = null;
        suspendValueView = null;
        chartView = null;
        // The inherited activity and session references are also dropped.
        activity = null;
        session = null;
    }
}
