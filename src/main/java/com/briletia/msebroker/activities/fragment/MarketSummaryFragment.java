/*
 * Shows one index's price and change and fills a market list on a worker thread. updateSummary
 * keeps the given store, then finds the index in activity.mainState.getIndices() whose field 264
 * matches a fixed name. It formats that entry's fields 28 and 24 with DateFormatter, animates the
 * two labels when the price changes, and colours them by the sign of the change. It then starts a
 * MarketSummaryLoader thread. onCreateView calls it once with mainState.msData, and onDestroyView
 * drops the references.
 */
package com.briletia.msebroker.activities.fragment;

import app.util.DateFormatter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.TextView;

import app.ui.adapter.MarketSummaryAdapter;
import app.model.ObservableStore;
import app.ui.listeners.MarketSummaryItemClickListener;
import app.ui.listeners.MarketSummaryLoader;
import app.session2.UiHelper;

import com.briletia.msebroker.activities.R;

public class MarketSummaryFragment extends BaseFragment {
    public ObservableStore summary;
    public String[] boardNames = {"All", "Main", "Ace", "Leap"};
    public MarketSummaryAdapter summaryModel;
    public ListView marketList;
    public TextView priceText;
    public TextView priceStatText;
    /**
     * This is the previous formatted price. While it is null the first match only stores it, so
     * the first display never animates.
     */
    public String lastPrice;

    public void updateSummary(ObservableStore summaryObj) {
        if (!this.isAdded()) {
            return;
        }
        // A null summary closes the screen through activity.onBackPressed instead of drawing
        // anything.
        if (summaryObj == null) {
            activity.onBackPressed();
            return;
        }
        summary = summaryObj;

        activity.mainState.getIndices();
        for (ObservableStore value : activity.mainState.getIndices()) {
            // This local shadows the summary field, so the rest of the loop reads the index entry
            // rather than the stored summary.
            ObservableStore summary = value;
            if (summary.getString("264").equals("FBM KLCI")) {
                if (lastPrice == null) {
                    lastPrice = DateFormatter.formatPrice((Integer) summary.values.get("28"));
                } else {
                    String p = DateFormatter.formatPrice((Integer) summary.values.get("28"));
                    // Comparing as floats means a difference only in text format does not count as
                    // a change. The same 500 ms slide animation runs on both labels.
                    if (Float.parseFloat(lastPrice) != Float.parseFloat(p)) {
                        lastPrice = p;
                        Animation anim = AnimationUtils.loadAnimation(activity, R.anim.anim_slide_down);
                        anim.setDuration(500);
                        priceText.startAnimation(anim);
                        priceStatText.startAnimation(anim);
                    }
                }
                priceText.setText(DateFormatter.formatPrice((Integer) summary.values.get("28")));

                // When field 28 is 0, field 24 is shown as the price instead and the change is set
                // to "-".
                if ((Integer) summary.values.get("28") == 0) {
                    priceText.setText(DateFormatter.formatPrice((Integer) summary.values.get("24")));
                    priceStatText.setText("-");
                } else {
                    priceStatText.setText(DateFormatter.formatChange(
                            (Integer) summary.values.get("28"),
                            (Integer) summary.values.get("24")
                    ));
                    // A change that formats as "0.000" is shown as "-", so it takes the unchanged
                    // colour below.
                    if (priceStatText.getText().equals("0.000")) {
                        priceStatText.setText("-");
                    }
                }
                // "-" is tested first because parseDouble would throw on it. A change of "-1.250"
                // is negative and takes the down colour on both labels.
                if (priceStatText.getText().equals("-")) {
                    priceText.setTextColor(UiHelper.resolveThemeAttr(activity, R.attr.unchange_text_color));
                    priceStatText.setTextColor(UiHelper.resolveThemeAttr(activity, R.attr.unchange_text_color));
                } else if (Double.parseDouble(priceStatText.getText().toString()) < 0) {
                    priceText.setTextColor(UiHelper.resolveThemeAttr(activity, R.attr.down_text_color));
                    priceStatText.setTextColor(UiHelper.resolveThemeAttr(activity, R.attr.down_text_color));
                } else if (Double.parseDouble(priceStatText.getText().toString()) > 0) {
                    priceText.setTextColor(UiHelper.resolveThemeAttr(activity, R.attr.up_text_color));
                    priceStatText.setTextColor(UiHelper.resolveThemeAttr(activity, R.attr.up_text_color));
                } else {
                    priceText.setTextColor(UiHelper.resolveThemeAttr(activity, R.attr.unchange_text_color));
                    priceStatText.setTextColor(UiHelper.resolveThemeAttr(activity, R.attr.unchange_text_color));
                }
            }
        }

        // Every call starts a new loader thread, including calls where no index matched.
        Thread listingThread = new Thread(new MarketSummaryLoader(MarketSummaryFragment.this));
        listingThread.start();
    }

    @Override
    public void onTabSelected(int position) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_market_summary_main, container, false);
        marketList = view.findViewById(R.id.marketList);
        marketList.setOnItemClickListener(new MarketSummaryItemClickListener(this));
        priceText = view.findViewById(R.id.price);
        priceStatText = view.findViewById(R.id.priceStat);

        // activity must be set at this point. The first update runs only when mainState exists.
        if (activity.mainState != null) {
            updateSummary(activity.mainState.msData);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        summary = null;
        summaryModel = null;
        marketList.setAdapter(null);
        activity = null;
        session = null;
    }
}
