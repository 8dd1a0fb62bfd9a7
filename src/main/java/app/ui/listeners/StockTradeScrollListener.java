/*
 * When the trade list is scrolled to its end, sends a trade list request built from the fragment's
 * instrumentId and lastSelection through WebSocketManager.
 */
package app.ui.listeners;

import app.util.DateFormatter;

import android.widget.AbsListView;

import app.request.WebSocketManager;

import com.briletia.msebroker.activities.fragment.StockTradeDetailFragment;

public class StockTradeScrollListener implements AbsListView.OnScrollListener {
    public final StockTradeDetailFragment fragment;

    public StockTradeScrollListener(StockTradeDetailFragment stockTradeDetailFragment) {
        this.fragment = stockTradeDetailFragment;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Reached the bottom of the list: request more once
        if (firstVisibleItem + visibleItemCount == totalItemCount) {
            // The bottom is reached when first plus visible equals total, for example 40 + 10 ==
            // 50. An empty list gives 0 + 0 == 0 and also counts. A request needs isLoaded false,
            // viewMode 0 and a non-zero lastSelection.
            if (!fragment.isLoaded && fragment.viewMode == 0 && fragment.lastSelection != 0) {
                if (fragment.instrumentId != 0) {
                    WebSocketManager.getInstance(fragment.activity).send(DateFormatter.tradeListRequest(fragment.instrumentId, fragment.lastSelection));
                }
                // This is set even when instrumentId is 0 and nothing was sent, so further scrolls
                // to the bottom do nothing while it stays true.
                fragment.isLoaded = true;
            }
        }
    }
}
