package app.ui.listeners;

import android.widget.AbsListView;

import com.briletia.msebroker.activities.fragment.DefaultNewsFragment;

/**
 * Scroll listener of the dashboard news list. The news request has no pages (pull to refresh
 * reloads the whole list through NewsRefreshListener), so scrolling asks for nothing.
 */
public class NewsScrollListener implements AbsListView.OnScrollListener {
    public final DefaultNewsFragment fragment;

    public NewsScrollListener(DefaultNewsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
