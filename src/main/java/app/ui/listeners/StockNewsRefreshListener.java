/*
 * Handles a pull-to-refresh on the stock news list by marking the fragment as refreshing and then
 * reloading its news.
 */
package app.ui.listeners;

import com.briletia.msebroker.activities.custom_views.PullListView;
import com.briletia.msebroker.activities.fragment.StockNewsFragment;

public class StockNewsRefreshListener implements PullListView.OnRefreshListener {
    public final StockNewsFragment fragment;

    public StockNewsRefreshListener(StockNewsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        // The flag is set before loadNews starts, and nothing in this listener clears it.
        fragment.refreshing = true;
        fragment.loadNews();
    }
}
