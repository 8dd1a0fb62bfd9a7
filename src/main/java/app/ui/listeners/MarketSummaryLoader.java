/*
 * Builds one display row per board from the fragment's summary. In the summary each key, such as
 * "265" or "6", maps to a list with one entry per board. Every field is stored as a string, and
 * most counts go through DateFormatter. An extra key, 999888, holds the total of five count
 * columns. The list work runs on whatever thread runs this Runnable, and views are touched only
 * inside runOnUiThread. The first load creates the adapter, attaches it to marketList and installs
 * its item action handler. Later loads swap the adapter's items and notify it.
 */
package app.ui.listeners;

import app.util.DateFormatter;
import app.model.ObservableStore;
import app.ui.adapter.MarketSummaryAdapter;

import com.briletia.msebroker.activities.fragment.MarketSummaryFragment;
import com.briletia.msebroker.activities.fragment.MktSummaryDetailFragment;

import java.util.ArrayList;

public class MarketSummaryLoader implements Runnable {
    public final MarketSummaryFragment fragment;

    public MarketSummaryLoader(MarketSummaryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // rows is final so the UI-thread runnable can capture it. It is fully built before being
        // posted and is not changed afterwards.
        final ArrayList<ObservableStore> rows = new ArrayList<>();
        ObservableStore quotes = this.fragment.summary;
        // A null summary makes run do nothing, not even post an update.
        if (quotes != null) {
            // Every list other than boardNames is read with the same index. Each must therefore
            // have at least as many entries as boardNames, or get throws
            // IndexOutOfBoundsException, and a missing list throws NullPointerException.
            ArrayList boardNames = (ArrayList) quotes.values.get("265");
            ArrayList boardCodes = (ArrayList) this.fragment.summary.values.get("6");
            ArrayList volumes = (ArrayList) this.fragment.summary.values.get("211");
            ArrayList values = (ArrayList) this.fragment.summary.values.get("221");
            ArrayList transactions = (ArrayList) this.fragment.summary.values.get("222");
            ArrayList buyRates = (ArrayList) this.fragment.summary.values.get("223");
            ArrayList marketCaps = (ArrayList) this.fragment.summary.values.get("224");
            ArrayList upCounts = (ArrayList) this.fragment.summary.values.get("214");
            ArrayList downCounts = (ArrayList) this.fragment.summary.values.get("215");
            ArrayList untradedCounts = (ArrayList) this.fragment.summary.values.get("217");
            ArrayList unchangedCounts = (ArrayList) this.fragment.summary.values.get("216");
            ArrayList suspendedCounts = (ArrayList) this.fragment.summary.values.get("219");
            if (boardNames != null) {
                // The loop length comes from boardNames alone. If boardNames is null or empty,
                // rows stays empty and the empty list is still posted to the adapter.
                for (int count = 0; count < boardNames.size(); count++) {
                    // After each put, listener is read again and, if set, told which key was just
                    // written. Any listener therefore sees the keys in the order they are written
                    // here.
                    ObservableStore marketSummary = new ObservableStore();
                    ObservableStore.ChangeListener changeListener;
                    marketSummary.values.put("265", String.valueOf(boardNames.get(count)));
                    changeListener = marketSummary.listener;
                    if (changeListener != null) {
                        changeListener.onChanged(marketSummary, "265");
                    }
                    marketSummary.values.put("6", String.valueOf(boardCodes.get(count)));
                    changeListener = marketSummary.listener;
                    if (changeListener != null) {
                        changeListener.onChanged(marketSummary, "6");
                    }
                    marketSummary.values.put("221", String.valueOf(values.get(count)));
                    changeListener = marketSummary.listener;
                    if (changeListener != null) {
                        changeListener.onChanged(marketSummary, "221");
                    }
                    marketSummary.values.put("211", String.valueOf(volumes.get(count)));
                    changeListener = marketSummary.listener;
                    if (changeListener != null) {
                        changeListener.onChanged(marketSummary, "211");
                    }
                    // These casts require Integer values. Columns 265, 6, 221 and 211 accept any
                    // type through String.valueOf. Column 223 uses toString, and 224 goes through
                    // DateFormatter.formatNumber from its string form.
                    marketSummary.values.put("222", DateFormatter.formatCount((Integer) transactions.get(count)));
                    changeListener = marketSummary.listener;
                    if (changeListener != null) {
                        changeListener.onChanged(marketSummary, "222");
                    }
                    marketSummary.values.put("223", ((Integer) buyRates.get(count)).toString());
                    changeListener = marketSummary.listener;
                    if (changeListener != null) {
                        changeListener.onChanged(marketSummary, "223");
                    }
                    marketSummary.values.put("224", DateFormatter.formatNumber(String.valueOf(marketCaps.get(count)), 0));
                    changeListener = marketSummary.listener;
                    if (changeListener != null) {
                        changeListener.onChanged(marketSummary, "224");
                    }
                    marketSummary.values.put("214", DateFormatter.formatCount((Integer) upCounts.get(count)));
                    changeListener = marketSummary.listener;
                    if (changeListener != null) {
                        changeListener.onChanged(marketSummary, "214");
                    }
                    marketSummary.values.put("215", DateFormatter.formatCount((Integer) downCounts.get(count)));
                    changeListener = marketSummary.listener;
                    if (changeListener != null) {
                        changeListener.onChanged(marketSummary, "215");
                    }
                    marketSummary.values.put("217", DateFormatter.formatCount((Integer) untradedCounts.get(count)));
                    changeListener = marketSummary.listener;
                    if (changeListener != null) {
                        changeListener.onChanged(marketSummary, "217");
                    }
                    marketSummary.values.put("216", DateFormatter.formatCount((Integer) unchangedCounts.get(count)));
                    changeListener = marketSummary.listener;
                    if (changeListener != null) {
                        changeListener.onChanged(marketSummary, "216");
                    }
                    marketSummary.values.put("219", DateFormatter.formatCount((Integer) suspendedCounts.get(count)));
                    changeListener = marketSummary.listener;
                    if (changeListener != null) {
                        changeListener.onChanged(marketSummary, "219");
                    }
                    // total of the 214, 215, 217, 216 and 219 columns
                    int sum = ((Integer) upCounts.get(count)).intValue() + ((Integer) downCounts.get(count)).intValue() + ((Integer) untradedCounts.get(count)).intValue() + ((Integer) unchangedCounts.get(count)).intValue() + ((Integer) suspendedCounts.get(count)).intValue();
                    // The sum uses the raw Integer values, not the formatted strings. For example,
                    // counts 3, 2, 1, 4 and 0 give 10, which is then formatted like the other
                    // count columns.
                    marketSummary.values.put("999888", DateFormatter.formatCount(sum));
                    changeListener = marketSummary.listener;
                    if (changeListener != null) {
                        changeListener.onChanged(marketSummary, "999888");
                    }
                    rows.add(marketSummary);
                }
            }
            // If the activity is null, the built rows are discarded.
            if (this.fragment.activity != null) {
                this.fragment.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null summaryModel marks the first load. The return skips the item swap
                        // because the new adapter already holds rows.
                        if (MarketSummaryLoader.this.fragment.summaryModel == null) {
                            MarketSummaryLoader.this.fragment.summaryModel = new MarketSummaryAdapter(MarketSummaryLoader.this.fragment.activity.getLayoutInflater(), rows, MarketSummaryLoader.this.fragment.activity);
                            MarketSummaryLoader.this.fragment.marketList.setAdapter(MarketSummaryLoader.this.fragment.summaryModel);
                            // The handler is installed only on the first load, after setAdapter,
                            // and later loads keep it.
                            MarketSummaryLoader.this.fragment.summaryModel.listener = new MarketSummaryAdapter.MarketSummaryListener() {
                                @Override
                                public void onItemAction(int itemIndex, int actionType) {
                                    // items is read when the action happens, so after a reload the
                                    // handler uses the latest rows. Column 6 was stored through
                                    // String.valueOf, and its text must parse as an integer.
                                    MktSummaryDetailFragment detail = MktSummaryDetailFragment.newInstance(Integer.parseInt(String.valueOf(MarketSummaryLoader.this.fragment.summaryModel.items.get(itemIndex).values.get("6"))), actionType);
                                    MarketSummaryLoader.this.fragment.activity.showFragment(detail, -1, false);
                                    // The title comes from the fragment's boardNames array, not
                                    // from the rows, so that array must be in the same order as
                                    // the rows.
                                    detail.title = MarketSummaryLoader.this.fragment.boardNames[itemIndex];
                                }
                            };
                            return;
                        }
                        // A reload replaces the adapter's list reference instead of copying into
                        // it, then notifies the adapter so the list redraws.
                        MarketSummaryLoader.this.fragment.summaryModel.items = rows;
                        MarketSummaryLoader.this.fragment.summaryModel.notifyDataSetChanged();
                    }
                });
            }
        }
    }
}
