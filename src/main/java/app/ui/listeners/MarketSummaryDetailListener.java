/*
 * Opens a detail fragment when an item in a market summary listing row is acted on. The row at the
 * given position supplies the board code and name, and the item index is passed on to the detail
 * fragment.
 */
package app.ui.listeners;

import app.model.ObservableStore;
import app.ui.adapter.MarketSummaryAdapter3;

import com.briletia.msebroker.activities.fragment.MarketSummaryListingFragment;
import com.briletia.msebroker.activities.fragment.MktSummaryDetailFragment;

public class MarketSummaryDetailListener implements MarketSummaryAdapter3.OnItemActionListener {
    public final MarketSummaryListingFragment fragment;

    public MarketSummaryDetailListener(MarketSummaryListingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemAction(String columnName, int itemIndex, int position) {
        ObservableStore row = this.fragment.rows.get(position);
        // Column 6 must hold a decimal integer string, or parseInt throws NumberFormatException.
        int boardCode = Integer.parseInt(row.getString("6"));
        String boardName = row.getString("265");
        MktSummaryDetailFragment detail = MktSummaryDetailFragment.newInstance(boardCode, itemIndex);
        this.fragment.activity.showFragment(detail, -1, false);
        // The title is set after showFragment, on the instance just shown. It joins the listing
        // title and the board name with " - ", so "Summary" and "Main" give "Summary - Main".
        detail.title = this.fragment.title + " - " + boardName;
    }
}
