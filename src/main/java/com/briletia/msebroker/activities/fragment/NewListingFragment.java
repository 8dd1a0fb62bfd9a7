/*
 * Loads one news listing for the stored key and shows it in a pull-to-refresh list, with a no-data
 * label when there are no items. A response carrying a session-expiry marker goes to the expiry
 * handling. Any other response is parsed on a worker thread into the shared news field and then
 * applied on the UI thread. The refreshing flag is shared with the pull handler, and each result
 * path clears it and ends the refresh. The key is saved with the instance state so that recreation
 * loads the same listing.
 */
package com.briletia.msebroker.activities.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.model.ObservableStore;
import app.net.TradingApi;
import app.search.news.NewsParser;
import app.session.ResponseParser;
import app.ui.adapter.StockNewsAdapter;
import app.ui.listeners.NewsItemClickListener;
import app.ui.listeners.PullRefreshListener;

import com.briletia.msebroker.activities.R;
import com.briletia.msebroker.activities.custom_views.PullListView;

import java.net.SocketTimeoutException;
import java.util.ArrayList;

public class NewListingFragment extends BaseFragment {
    public ArrayList<ObservableStore> news;
    public String newsKey = "";

    public StockNewsAdapter adapter;
    public PullListView listView;
    public ProgressBar progressBar;
    public TextView noDataLabel;
    public boolean refreshing;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_new_listing, container, false);
        noDataLabel = root.findViewById(R.id.no_data_lbl);
        listView = root.findViewById(R.id.newsList);
        adapter = new StockNewsAdapter(activity);
        progressBar = root.findViewById(R.id.progress_bar);
        listView.setOnItemClickListener(new NewsItemClickListener(this));
        listView.setOnRefreshListener(new PullRefreshListener(this));
        if (savedInstanceState == null) loadNews();
        return root;
    }

    @Override
    public void onTabSelected(int position) {

    }

    /**
     * Every callback returns early once the fragment is no longer added, so late responses do not
     * touch detached views.
     */
    public final void loadNews() {
        TradingApi api = new TradingApi(activity, 0);
        api.getNews(newsKey, new TradingApi.TradingCallback() {
            @Override
            public void onSuccess(String response) {
                if (!isAdded()) return;
                if (progressBar != null) progressBar.setVisibility(View.GONE);
                // A response carrying this marker goes to the session parser and then to the
                // expired-session screen; the list is left unchanged.
                if (response.contains("SESSEXPD")) {
                    ResponseParser.getInstance(activity).parseSessionExpiry(response);
                    activity.showSessionExpired();
                } else {
                    // Parse off the UI thread, then show the result on it.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // parser.items is cast to an ArrayList of stores. The news field is
                            // written on this worker thread and read afterwards on the UI thread.
                            NewsParser parser = new NewsParser(response, newsKey, activity);
                            parser.parse();
                            news = (ArrayList<ObservableStore>) parser.items;

                            // If the activity is gone by the time parsing ends, the update is
                            // dropped.
                            if (activity != null)
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The adapter is replaced only when there are items, so an
                                        // empty result leaves the old adapter on a list that is
                                        // then hidden.
                                        if (news != null && news.size() > 0) {
                                            if (adapter != null)
                                                adapter.items = news;
                                            if (listView != null)
                                                listView.setAdapter(adapter);
                                        }
                                        // Ends the pull-to-refresh animation for both full and
                                        // empty results.
                                        if (refreshing) {
                                            refreshing = false;
                                            listView.onRefreshComplete();
                                        }

                                        if (news == null || news.size() == 0) {
                                            listView.setVisibility(View.GONE);
                                            noDataLabel.setVisibility(View.VISIBLE);
                                        } else {
                                            listView.setVisibility(View.VISIBLE);
                                            noDataLabel.setVisibility(View.GONE);
                                        }
                                    }
                                });
                        }
                    }).start();
                }
            }

            @Override
            public void onServerError(String error) {
                if (!isAdded()) return;
                if (refreshing) {
                    refreshing = false;
                    listView.onRefreshComplete();
                }
                showLoading(error);
            }

            @Override
            public void onError(Throwable t) {
                if (!isAdded()) return;
                if (refreshing) {
                    refreshing = false;
                    listView.onRefreshComplete();
                }
                // A timeout goes through showLoading with its own message; any other failure shows
                // the no-network notice on the activity.
                if (t instanceof SocketTimeoutException) {
                    showLoading(getString(R.string.connection_timeout));
                } else {
                    activity.showNotice(getString(R.string.no_network));
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs only on recreation. onCreateView skips its load in that case, so this loads with
        // the restored key.
        if (savedInstanceState != null) {
            newsKey = savedInstanceState.getString("NEWS_KEY");
            loadNews();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        news = null;
        adapter = null;
        listView.setAdapter(null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onActivityCreated, which then reloads with this key.
        outState.putString("NEWS_KEY", newsKey);
    }
}
