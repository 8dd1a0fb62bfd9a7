/*
 * Handles the result of a news request for a news fragment. Errors hide the progress bar, end any
 * pull-to-refresh and show a message. A successful response is parsed on a worker thread, and the
 * items go into the fragment's list on the UI thread. The callback reads and writes the fragment's
 * progressBar, isLoading, newsAdapter and newsList fields directly. After a success, if the
 * fragment has a listener, it also sets the dashboard list's adapter again.
 */
package app.ui.listeners;

import android.view.View;
import app.net.TradingApi;
import app.search.news.NewsParser;
import app.session.ResponseParser;
import app.ui.adapter.MarketPagerAdapter;
import app.ui.adapter.NewsListAdapter;

import com.briletia.msebroker.activities.R;
import com.briletia.msebroker.activities.fragment.DashboardFragment;
import com.briletia.msebroker.activities.fragment.DefaultNewsFragment;

import java.net.SocketTimeoutException;
import java.util.List;

public class DefaultNewsCallback implements TradingApi.TradingCallback {
    public final DefaultNewsFragment fragment;

    public DefaultNewsCallback(DefaultNewsFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Both error paths use this. It hides the progress bar if there is one. Only when a refresh is
     * in progress does it clear isLoading and call onRefreshComplete, so the list is never told a
     * refresh ended when none began.
     */
    private void finishLoading() {
        if (this.fragment.progressBar != null) {
            this.fragment.progressBar.setVisibility(View.GONE);
        }
        if (this.fragment.isLoading) {
            this.fragment.isLoading = false;
            this.fragment.newsList.onRefreshComplete();
        }
    }

    @Override
    public void onServerError(String response) {
        // This checks isVisible, while onError checks isAdded, so a server error that arrives for
        // a fragment that is added but hidden is dropped.
        if (this.fragment.isVisible()) {
            finishLoading();
            this.fragment.showLoading(response);
        }
    }

    @Override
    public void onError(Throwable t) {
        if (this.fragment.isAdded()) {
            finishLoading();
            // A timeout is shown as server_error through the activity's notice. Any other failure
            // is shown as no_network through the fragment's own message.
            if (t instanceof SocketTimeoutException) {
                this.fragment.activity.showNotice(this.fragment.getString(R.string.server_error));
            } else {
                this.fragment.showLoading(this.fragment.getString(R.string.no_network));
            }
        }
    }

    @Override
    public void onSuccess(final String response) {
        // Visibility is checked only once, before the worker thread starts, so the fragment may be
        // hidden by the time the parsed items are posted.
        if (!this.fragment.isVisible()) {
            return;
        }
        if (this.fragment.progressBar != null) {
            this.fragment.progressBar.setVisibility(View.GONE);
        }
        // A response containing SESSEXPD goes to the session parser and the expired-session
        // screen, and no news is parsed. isLoading and the refresh state are left as they were on
        // this path.
        if (response.contains("SESSEXPD")) {
            ResponseParser.getInstance(this.fragment.activity).parseSessionExpiry(response);
            this.fragment.activity.showSessionExpired();
        } else {
            // NewsParser runs on a new thread so parsing does not block the UI. Only the view
            // updates are posted back through runOnUiThread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    NewsParser parser = new NewsParser(response, DefaultNewsCallback.this.fragment.newsType, DefaultNewsCallback.this.fragment.activity);
                    parser.parse();
                    final List newsItems = parser.items;
                    // If the activity is null, the parsed items are dropped and isLoading stays
                    // set.
                    if (DefaultNewsCallback.this.fragment.activity != null) {
                        DefaultNewsCallback.this.fragment.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // An empty result keeps the current adapter and items. The first
                                // non-empty result creates the adapter, and later ones replace its
                                // items through setNewsItems. setAdapter runs in both cases.
                                if (newsItems.size() > 0) {
                                    if (DefaultNewsCallback.this.fragment.newsAdapter == null) {
                                        DefaultNewsCallback.this.fragment.newsAdapter = new NewsListAdapter(DefaultNewsCallback.this.fragment.inflater, newsItems, DefaultNewsCallback.this.fragment.activity);
                                    } else {
                                        DefaultNewsCallback.this.fragment.newsAdapter.setNewsItems(newsItems);
                                    }
                                    DefaultNewsCallback.this.fragment.newsList.setAdapter(DefaultNewsCallback.this.fragment.newsAdapter);
                                }
                                if (DefaultNewsCallback.this.fragment.isLoading) {
                                    DefaultNewsCallback.this.fragment.isLoading = false;
                                    DefaultNewsCallback.this.fragment.newsList.onRefreshComplete();
                                }
                                if (DefaultNewsCallback.this.fragment.listener != null) {
                                    // The casts require listener to be a
                                    // MarketPagerAdapter.DashboardListener whose outer.callback is a
                                    // DashboardCallback. Any other type throws ClassCastException.
                                    // Setting the dashboard adapter again makes that list rebuild
                                    // its rows.
                                    DashboardFragment dashboardFragment = ((DashboardCallback) ((MarketPagerAdapter.DashboardListener) DefaultNewsCallback.this.fragment.listener).outer.callback).dashboardFragment;
                                    if (dashboardFragment.listView != null) {
                                        dashboardFragment.listView.setAdapter(dashboardFragment.adapter);
                                    }
                                }
                            }
                        });
                    }
                }
            }).start();
        }
    }
}
