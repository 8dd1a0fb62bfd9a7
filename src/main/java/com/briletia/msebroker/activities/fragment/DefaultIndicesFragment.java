/*
 * Shows live figures and an intraday chart for one stock-market index. updateIndexData scans the
 * activity's index list for the entry whose field "264" matches a fixed name. It fills the price,
 * change, open, high, low, value, volume, transaction and rate texts from that entry's numeric
 * fields, colours most of them against field "24", and stores the index code and price in fields.
 * The chart is a local HTML page in a WebView: when it finishes loading, ChartWebViewClient passes
 * those stored values to the page's plotChart script and sends an "RI" message through
 * WebSocketManager, so the data update must run before the page load. onDestroyView tears down the
 * WebView and nulls the view fields and the activity, which is why the callbacks check for null.
 */
package com.briletia.msebroker.activities.fragment;

import app.util.DateFormatter;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import app.model.ObservableStore;
import app.request.WebSocketManager;
import app.search.bridge.JsBridge;
import app.session2.UiHelper;
import app.ui.listeners.IndicesLongClickListener;

import com.briletia.msebroker.activities.R;

public class DefaultIndicesFragment extends BaseFragment implements View.OnClickListener{

    public TextView nameText, priceText, changeText, changePercentText;
    public TextView prevCloseText, openPriceText, highText, lowText;
    public TextView valueText, volumeText, transText, buyRateText;
    public ImageView highIndicator,openIndicator,lowIndicator, leftArrow, rightArrow;
    public WebView chartView;
    public ProgressBar progressBar;
    /**
     * Formatted last price as shown in priceText. It stays empty until the first update, which
     * fills it without animation; later updates compare new prices against it to decide whether to
     * animate.
     */
    public String lastPrice = "";
    public LinearLayout secondLayer, thirdLayer;
    /**
     * indexCode and indexPrice stay 0 until updateIndexData finds the matching entry. While both
     * are 0, onPageFinished does not call plotChart.
     */
    public int indexCode =0;
    public double indexPrice =0;

    /**
     * Runs after each chart page load: it hides the spinner, draws the chart from the stored index
     * values and sends the socket request for the current code.
     */
    public class ChartWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished (WebView view, String url)
        {
            // onDestroyView nulls progressBar and chartView, so a late page callback can still
            // arrive here and find them null.
            if (null != progressBar)
                progressBar.setVisibility(View.GONE);

            // With indexCode 5 and indexPrice 1590.45, the page runs plotChart(5,1590.45,'macs',
            // 'dark', 'android').
            if (chartView != null && (indexCode != 0 || indexPrice != 0)) {
                chartView.loadUrl("javascript:plotChart("
                        + indexCode + "," + indexPrice + ",'"+"macs"+"', '"+"dark"+"', 'android')");
            }

            // Copies indexCode at the moment the page finishes, so the message carries the code
            // that was current then.
            int code = indexCode;
            // Getting the WebSocketManager needs the activity. Skip the send when the fragment is
            // not attached or its view has been torn down.
            if (isAdded() && activity != null) {
                WebSocketManager.getInstance(activity).send("{\"data\":{\"23\":" + code + ",\"24\":0,\"29\":-1},\"mt\":\"RI\"}");
            }
        }

        /**
         * Loads every requested URL inside this same WebView and returns true, so a navigation
         * never leaves the chart view.
         */
        @Override
        public boolean shouldOverrideUrlLoading (WebView view, String url)
        {
            view.loadUrl(url);
            return true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_default_indices, container, false);
        nameText            =(TextView)view.findViewById(R.id.lblName);
        priceText           =(TextView)view.findViewById(R.id.lblPrice);
        changeText          =(TextView)view.findViewById(R.id.lblPriceStat);
        changePercentText   =(TextView)view.findViewById(R.id.lblPricePerStat);
        prevCloseText       =(TextView)view.findViewById(R.id.prevClose);
        openPriceText       =(TextView)view.findViewById(R.id.openPrice);
        highText            =(TextView)view.findViewById(R.id.todayHigh);
        lowText             =(TextView)view.findViewById(R.id.todayLow);
        valueText           =(TextView)view.findViewById(R.id.value);
        volumeText          =(TextView)view.findViewById(R.id.volume);
        transText           =(TextView)view.findViewById(R.id.trans);
        buyRateText         =(TextView)view.findViewById(R.id.buyRate);
        highIndicator       =(ImageView)view.findViewById(R.id.todayHighIndicator);
        openIndicator       =(ImageView)view.findViewById(R.id.openPriceIndicator);
        lowIndicator        =(ImageView)view.findViewById(R.id.todayLowIndicator);
        chartView           =(WebView)view.findViewById(R.id.webchart);
        progressBar         =(ProgressBar)view.findViewById(R.id.progressBar);
        secondLayer         =(LinearLayout)view.findViewById(R.id.second_layer);
        thirdLayer          =(LinearLayout)view.findViewById(R.id.third_layer);
        RelativeLayout leftArrowLayout       =(RelativeLayout)view.findViewById(R.id.left_arrow);
        RelativeLayout rightArrowLayout       =(RelativeLayout)view.findViewById(R.id.right_arrow);
        leftArrow           =(ImageView)view.findViewById(R.id.left);
        rightArrow          =(ImageView)view.findViewById(R.id.right);

        // The click listeners go on the arrow containers, not on the arrow images. onClick
        // therefore switches on the container ids.
        leftArrowLayout.setOnClickListener(this);
        rightArrowLayout.setOnClickListener(this);
        // The dimmed left arrow marks the second layer as the page in view, matching the first
        // branch of onClick.
        leftArrow.setAlpha(0.5f);
        rightArrow.setAlpha(1f);

        // JavaScript must stay enabled, because the chart is drawn by the javascript: calls made
        // in onPageFinished, onRefresh and onDestroyView.
        chartView.getSettings().setJavaScriptEnabled(true);
        chartView.getSettings().setLoadWithOverviewMode(true);
        chartView.getSettings().setUseWideViewPort(true);
        chartView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        chartView.getSettings().setAppCacheEnabled(false);
        chartView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        chartView.setOnLongClickListener(new IndicesLongClickListener(this));
        chartView.setBackgroundColor(0x00000000);
        // Exposes a JsBridge to the page under the name "WebSocketFactory". onDestroyView removes
        // it by that same name.
        chartView.addJavascriptInterface(new JsBridge(), "WebSocketFactory");
        progressBar.setVisibility(View.GONE);

        chartView.setWebChromeClient(new WebChromeClient() );
        chartView.setWebViewClient(new ChartWebViewClient());

        // Data is read before the page load starts, so indexCode and indexPrice are already set
        // when onPageFinished fires.
        updateIndexData();
        chartView.loadUrl("file:///android_asset/mobile_mchart/indices_index_intra.html");
        return view;
    }

    @Override
    public void onLoadData()
    {
        // Returns early when the fragment is detached, because updateIndexData and the views need
        // a live activity.
        if(!isAdded())
            return;

        updateIndexData();

        if (null != chartView)
        {
            // Reloading the page fires onPageFinished again, which redraws the chart with the
            // freshly read values and resends the socket request.
            chartView.loadUrl("file:///android_asset/mobile_mchart/indices_index_intra.html");
        }
    }

    @SuppressLint({ "JavascriptInterface", "AddJavascriptInterface" })
    public void updateIndexData()
    {
        if(!isAdded())
            return;

        // Does nothing when the activity has no mainState. In that case the index fields keep
        // their previous values.
        if (activity.mainState != null)
        {
            activity.mainState.getIndices();

            List<ObservableStore> models = activity.mainState.getIndices();

            for (ObservableStore data : models)
            {
                // Every entry whose field "264" equals the fixed name is applied in turn, so with
                // duplicates the last one wins.
                if (data.getString("264").equals("FBM KLCI"))
                {
                    nameText.setText(data.getString("264"));

                    int i = 0;
                    indexCode = (Integer)data.values.get("23");
                    // Double.parseDouble needs a dot as decimal separator
                    i = (Integer)data.values.get("24"); String openPrice = DateFormatter.formatPrice(i); if(openPrice.contains(",")) openPrice = openPrice.replace(",",".");
                    // indexPrice comes from field "24" as formatted text. For example, a formatter
                    // result of 1590,45 becomes 1590.45 before parsing.
                    indexPrice = Double.parseDouble(openPrice);

                    // First update: shows field "28" as the price and derives the change texts
                    // from fields "28" and "24", with no animation.
                    if(lastPrice.equals(""))
                    {
                        i = (Integer)data.values.get("28"); priceText.setText(DateFormatter.formatPrice(i)); lastPrice = priceText.getText().toString();
                        changeText.setText((Integer)data.values.get("28") != 0 ? DateFormatter.formatChange((Integer)data.values.get("28"), (Integer)data.values.get("24")) : "-");
                        changePercentText.setText((Integer)data.values.get("28") != 0 ? DateFormatter.formatChangePercent((Integer)data.values.get("28"), (Integer)data.values.get("24")) : "-");

                        // When field "28" is 0, the price text falls back to field "24" and both
                        // change texts show "-".
                        if( (Integer)data.values.get("28") == 0)
                        {
                            i = (Integer)data.values.get("24"); priceText.setText(DateFormatter.formatPrice(i));

                            changeText.setText("-");
                            changePercentText.setText("-");
                        }
                    }else{
                        // On later updates, a zero field "28" leaves the price and change texts
                        // exactly as they were.
                        if((Integer)data.values.get("28") != 0) {
                            i = (Integer)data.values.get("28"); String price = DateFormatter.formatPrice(i);
                            Log.i("Indices", "" + lastPrice.toString());
                            Log.i("Indices", "" + price.toString());
                            // Compares prices as floats after turning commas into dots, so
                            // "1590,45" and "1590.45" count as equal and trigger no animation.
                            if (!(Float.parseFloat(lastPrice.replace(",", ".")) == Float.parseFloat(price.replace(",", ".")))) {
                                lastPrice = price;

                                // One Animation instance is loaded and started on all three texts,
                                // so they slide together for 500 ms.
                                Animation anim = AnimationUtils.loadAnimation(activity, R.anim.anim_slide_down);
                                anim.setDuration(500);
                                priceText.startAnimation(anim);
                                changeText.startAnimation(anim);
                                changePercentText.startAnimation(anim);
                                priceText.setText(lastPrice);
                                changeText.setText((Integer)data.values.get("28") != 0 ? DateFormatter.formatChange((Integer)data.values.get("28"), (Integer)data.values.get("24")) : "-");
                                changePercentText.setText((Integer)data.values.get("28") != 0 ? DateFormatter.formatChangePercent((Integer)data.values.get("28"), (Integer)data.values.get("24")) : "-");

                                if( (Integer)data.values.get("28") == 0 )
                                {
                                    changeText.setText("-");
                                    changePercentText.setText("-");
                                }
                            }else{
                                // Same price as before: the texts are rewritten without animation,
                                // refreshing the change values from the current fields.
                                priceText.setText(price);
                                changeText.setText((Integer)data.values.get("28") != 0 ? DateFormatter.formatChange((Integer)data.values.get("28"), (Integer)data.values.get("24")) : "-");
                                changePercentText.setText((Integer)data.values.get("28") != 0 ? DateFormatter.formatChangePercent((Integer)data.values.get("28"), (Integer)data.values.get("24")) : "-");

                                if( (Integer)data.values.get("28") == 0 )
                                {
                                    changeText.setText("-");
                                    changePercentText.setText("-");
                                }
                            }
                        }
                    }

                    // The open text reads field "25", while the previous-close text reads field
                    // "24", the same baseline used for colours below.
                    i = (Integer)data.values.get("25"); openPriceText.setText(DateFormatter.formatPrice(i));
                    i = (Integer)data.values.get("24"); prevCloseText.setText(DateFormatter.formatPrice(i));
                    i = (Integer)data.values.get("26"); highText.setText(DateFormatter.formatPrice(i));
                    // Integer.MAX_VALUE in field "27" is shown as "0.00" instead of being
                    // formatted as a price.
                    lowText.setText((Integer)data.values.get("27") == Integer.MAX_VALUE ? "0.00" : DateFormatter.formatPrice((Integer)data.values.get("27")));
                    i = (Integer)data.values.get("222"); transText.setText(DateFormatter.formatCount(i));
                    // Fields "221", "211" and "223" go through String.valueOf. A missing key would
                    // therefore reach the formatter as the text "null".
                    valueText.setText(DateFormatter.formatNumber(String.valueOf(data.values.get("221")), 2));
                    volumeText.setText(DateFormatter.formatNumber(String.valueOf(data.values.get("211")), 0));
                    buyRateText.setText(DateFormatter.formatRate(String.valueOf(data.values.get("223"))));

                    String rate = (buyRateText.getText().toString());
                    // The text before the first "%" must parse as a whole number. A value such as
                    // "45%" gives 45 for the colour lookup, while "45.5%" would make parseInt
                    // throw.
                    String[] temp = rate.split("%");
                    buyRateText.setTextColor(UiHelper.getPercentTextColor(activity, Integer.parseInt(temp[0])));

                    // A change of exactly "0.00" is replaced by "-" in both texts and coloured as
                    // unchanged.
                    if (changeText.getText().toString().equals("0.00"))
                    {
                        changeText.setText("-");
                        changePercentText.setText("-");

                        changeText.setTextColor(UiHelper.resolveThemeAttr(activity, R.attr.unchange_text_color));
                        changePercentText.setTextColor(UiHelper.resolveThemeAttr(activity, R.attr.unchange_text_color));
                    }else{
                        if (changeText.getText().toString().contains("+")) {
                            changeText.setTextColor(UiHelper.resolveThemeAttr(activity, R.attr.up_text_color));
                            changePercentText.setTextColor(UiHelper.resolveThemeAttr(activity, R.attr.up_text_color));
                        }
                        else{
                            // Without a "+", the percent text decides: "-" has length 1 and stays
                            // unchanged-coloured, while "-0.25%" turns down-coloured.
                            if (  changePercentText.getText().length() > 1) {
                                changeText.setTextColor(UiHelper.resolveThemeAttr(activity, R.attr.down_text_color));
                                changePercentText.setTextColor(UiHelper.resolveThemeAttr(activity, R.attr.down_text_color));
                            }
                            else{
                                changeText.setTextColor(UiHelper.resolveThemeAttr(activity, R.attr.unchange_text_color));
                                changePercentText.setTextColor(UiHelper.resolveThemeAttr(activity, R.attr.unchange_text_color));
                            }
                        }
                    }

                    // The price colour compares the absolute value of field "28" with field "24".
                    // For example, 1600 against 1590 is up, 1580 is down, and 1590 is unchanged.
                    if ((Integer)data.values.get("28") != 0) {
                        if (Math.abs((Integer)data.values.get("28")) > (Integer)data.values.get("24")) priceText.setTextColor(UiHelper.resolveThemeAttr(activity, R.attr.up_text_color));
                        else if (Math.abs((Integer)data.values.get("28")) < (Integer)data.values.get("24")) priceText.setTextColor(UiHelper.resolveThemeAttr(activity, R.attr.down_text_color));
                        else priceText.setTextColor(UiHelper.resolveThemeAttr(activity, R.attr.unchange_text_color));
                    }else{
                        priceText.setTextColor(UiHelper.resolveThemeAttr(activity, R.attr.unchange_text_color));
                    }

                    // A zero open price gets the default colour. Otherwise it is coloured against
                    // field "24", while its indicator keeps INVISIBLE and only has its image
                    // chosen.
                    if ((Integer)data.values.get("25") != 0) {
                        openIndicator.setVisibility(View.INVISIBLE);
                        if ((Integer)data.values.get("24") > (Integer)data.values.get("25")) {
                            openPriceText.setTextColor(UiHelper.resolveThemeAttr(activity, R.attr.down_text_color));
                            openIndicator.setImageResource(UiHelper.resolveThemeResource(activity, R.attr.market_down));
                        } else {
                            // This branch is reached only when field "24" is not greater than
                            // field "25", so >= holds only when the two are equal.
                            if ((Integer)data.values.get("24") >= (Integer)data.values.get("25")) {
                                openPriceText.setTextColor(UiHelper.resolveThemeAttr(activity, R.attr.unchange_text_color));
                                openIndicator.setVisibility(View.INVISIBLE);
                            } else {
                                openPriceText.setTextColor(UiHelper.resolveThemeAttr(activity, R.attr.up_text_color));
                                openIndicator.setImageResource(UiHelper.resolveThemeResource(activity, R.attr.market_up));
                            }
                        }
                    } else {
                        openPriceText.setTextColor(UiHelper.resolveThemeAttr(activity, R.attr.default_text_color));
                        openIndicator.setVisibility(View.INVISIBLE);
                    }

                    // Same rule as for the open price, applied to the high in field "26" against
                    // field "24".
                    if ((Integer)data.values.get("26") != 0) {
                        highIndicator.setVisibility(View.INVISIBLE);
                        if ((Integer)data.values.get("24") > (Integer)data.values.get("26")) {
                            highText.setTextColor(UiHelper.resolveThemeAttr(activity, R.attr.down_text_color));
                            highIndicator.setImageResource(UiHelper.resolveThemeResource(activity, R.attr.market_down));
                        } else {
                            if ((Integer)data.values.get("24") >= (Integer)data.values.get("26")) {
                                highText.setTextColor(UiHelper.resolveThemeAttr(activity, R.attr.unchange_text_color));
                                highIndicator.setVisibility(View.INVISIBLE);
                            } else {
                                highText.setTextColor(UiHelper.resolveThemeAttr(activity, R.attr.up_text_color));
                                highIndicator.setImageResource(UiHelper.resolveThemeResource(activity, R.attr.market_up));
                            }
                        }
                    } else {
                        highText.setTextColor(UiHelper.resolveThemeAttr(activity, R.attr.default_text_color));
                        highIndicator.setVisibility(View.INVISIBLE);
                    }

                    // For the low, Integer.MAX_VALUE rather than 0 is the empty marker, and an
                    // equal low gets the unchanged colour.
                    if ((Integer)data.values.get("27") != Integer.MAX_VALUE) {
                        lowIndicator.setVisibility(View.INVISIBLE);
                        if ((Integer)data.values.get("24") > (Integer)data.values.get("27")) {
                            lowText.setTextColor(UiHelper.resolveThemeAttr(activity, R.attr.down_text_color));
                            lowIndicator.setImageResource(UiHelper.resolveThemeResource(activity, R.attr.market_down));
                        } else if ((Integer)data.values.get("24") < (Integer)data.values.get("27")) {
                            lowText.setTextColor(UiHelper.resolveThemeAttr(activity, R.attr.up_text_color));
                            lowIndicator.setImageResource(UiHelper.resolveThemeResource(activity, R.attr.market_up));
                        } else {
                            lowText.setTextColor(UiHelper.resolveThemeAttr(activity, R.attr.unchange_text_color));
                        }
                    } else { lowText.setTextColor(UiHelper.resolveThemeAttr(activity, R.attr.default_text_color));}

                    // Whatever the branches above did, the low indicator ends this update
                    // invisible.
                    lowIndicator.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Tab changes need no work here.
     */
    @Override
    public void onTabSelected(int position) {  }

    @Override
    public void onRefresh()
    {
        // Clears the WebView cache, blanks the page and calls the page's stopUpdateInterval
        // script. The chart comes back on the next page load, for example from onLoadData.
        if(chartView != null)
        {
            chartView.clearCache(true);

            chartView.loadUrl("about:blank");
            chartView.loadUrl("javascript:stopUpdateInterval()");
        }
    }

    @Override
    public void onClick(View v)
    {
        // Pages between two info layers. The arrow alphas mark which page is in view: 0.5 for the
        // side already shown, 1 for the side you can move to.
        switch (v.getId())
        {
            case R.id.left_arrow:
                // Left arrow: acts only while the second layer is hidden. It shows the second
                // layer and hides the third.
                if(secondLayer.getVisibility() == View.GONE)
                {
                    secondLayer.setVisibility(View.VISIBLE);
                    leftArrow.setAlpha(0.5f);
                    rightArrow.setAlpha(1f);
                    if(thirdLayer.getVisibility() == View.VISIBLE)
                    {
                        thirdLayer.setVisibility(View.GONE);
                    }
                }
                break;
            case R.id.right_arrow:
                // Right arrow: acts only while the second layer is visible. It swaps to the third
                // layer and dims the right arrow.
                if(secondLayer.getVisibility() == View.VISIBLE)
                {
                    leftArrow.setAlpha(1f);
                    rightArrow.setAlpha(0.5f);
                    secondLayer.setVisibility(View.GONE);
                    thirdLayer.setVisibility(View.VISIBLE);
                }
                break;
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // WebView teardown runs in order: stop the page's update script, detach the bridge, clear
        // the cache, blank the page, then destroy. Any exception is printed so that the field
        // nulling below still runs.
        try {
            if (chartView != null)
            {
                chartView.loadUrl("javascript:stopUpdateInterval()");
                chartView.removeJavascriptInterface("WebSocketFactory");
                chartView.clearCache(true);
                chartView.loadUrl("about:blank");
                chartView.removeAllViews();
                chartView.destroy();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // The view fields are nulled after teardown. A late onPageFinished callback therefore sees
        // null and skips its work.
        this.priceText                  = null;
        this.nameText                   = null;
        this.changeText                 = null;
        this.changePercentText          = null;
        this.prevCloseText              = null;
        this.openPriceText              = null;
        this.highText                   = null;
        this.lowText                    = null;
        this.valueText                  = null;
        this.volumeText                 = null;
        this.transText                  = null;
        this.buyRateText                = null;
        this.highIndicator              = null;
        this.openIndicator              = null;
        this.lowIndicator               = null;
        this.progressBar                = null;
        this.chartView                  = null;
        this.secondLayer                = null;
        this.thirdLayer                 = null;
        this.leftArrow                  = null;
        this.rightArrow                 = null;
        // The activity is nulled too, which is why onPageFinished checks activity before getting
        // WebSocketManager.
        this.activity                   = null;
        this.session                    = null;
    }
}
