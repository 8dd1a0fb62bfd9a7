/*
 * Watches the stock list's scrolling and sends a websocket request for more trade rows when the
 * view nears the end. The fragment's pendingCount, initialLoad, pageSize, mode and threshold serve
 * as shared paging state.
 */
package app.ui.listeners;

import app.util.DateFormatter;

import android.widget.AbsListView;

import app.request.WebSocketManager;
import com.briletia.msebroker.activities.fragment.StockTDFragment;

public class StockTDScrollListener implements AbsListView.OnScrollListener {
    public final StockTDFragment fragment;

    public StockTDScrollListener(StockTDFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {}

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (!fragment.isAdded()) return;

        // A shrinking list lowers pendingCount to the new size, and an empty list sets
        // initialLoad, so no page request goes out.
        if (totalItemCount < fragment.pendingCount) {
            fragment.pendingCount = totalItemCount;
            if (totalItemCount == 0) fragment.initialLoad = true;
        }
        if (fragment.initialLoad && totalItemCount == fragment.pendingCount) {
            fragment.pendingCount = totalItemCount;
        }

        // near the end of the list: request the next page
        if (!fragment.initialLoad && totalItemCount - visibleItemCount <= firstVisibleItem + fragment.pageSize) {
            // Only mode 0 with a non-zero threshold sends. The request text is built from the
            // security id and the threshold.
            if (fragment.mode == 0) {
                if (fragment.threshold != 0) {
                    WebSocketManager.getInstance(fragment.activity)
                            .send(DateFormatter.tradeListRequest(fragment.securityId, fragment.threshold));
                }
            }
            // The flag is set even when mode or threshold blocked the send. This listener never
            // sets it back to false, so after one near-end pass it sends nothing more on its own.
            fragment.initialLoad = true;
        }
    }
}
