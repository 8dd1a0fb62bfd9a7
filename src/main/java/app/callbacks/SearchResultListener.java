package app.callbacks;

import app.request.model.StockInfo;

import com.briletia.msebroker.activities.MainActivity;
import com.briletia.msebroker.activities.fragment.SearchFragment;
import com.briletia.msebroker.activities.fragment.StockFragment;

/**
 * Opens StockFragment when the user selects a stock from the search results.
 */
public class SearchResultListener implements SearchFragment.SelectionListener {

    public final MainActivity activity;

    public SearchResultListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStockSelected(StockInfo stockInfo) {
        // Selecting a stock closes the search and shows the floating menu again before the
        // fragment built from the chosen StockInfo is shown.
        activity.setFloatingVisible(true);
        MainActivity.callSetSearchMode(activity, false);
        StockFragment f = StockFragment.newInstance(stockInfo);
        activity.showFragment(f, -1, false);
    }
}
