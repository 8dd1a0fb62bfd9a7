/*
 * Shows news for one stock in a pull-to-refresh list. onCreateView reads the stock code from the
 * arguments, starts loadNews and wires the list to its adapter and listeners. loadNews asks
 * TradingApi for items under the news key; the success callback either handles session expiry or
 * parses the response on a worker thread and hands the result to the UI thread. The refreshing
 * flag ties a pull-to-refresh gesture to the end of the next response, and the key and stock code
 * are saved and restored so the news can be fetched again after recreation.
 */
package com.briletia.msebroker.activities.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.net.TradingApi;
import app.model.ObservableStore;
import app.search.news.NewsParser;
import app.session.ResponseParser;
import app.ui.adapter.DashboardNewsAdapter;
import app.ui.listeners.StockNewsItemClickListener;
import app.ui.listeners.StockNewsRefreshListener;

import com.briletia.msebroker.activities.R;
import com.briletia.msebroker.activities.custom_views.PullListView;

import java.net.SocketTimeoutException;
import java.util.ArrayList;

public class StockNewsFragment extends BaseFragment	{

	public TextView noDataLabel;
	public PullListView newsList;

	public DashboardNewsAdapter adapter;
	public ProgressBar progressBar;
	public String stockCode;
	/**
	 * When true, the next response or error closes the list's refresh indicator and clears the
	 * flag.
	 */
	public boolean refreshing;
	public String newsKey = null;

	/**
	 * Replaced by the parser's result on each successful load and set to null in onDestroyView.
	 */
	public ArrayList<ObservableStore> news = new ArrayList<>();

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container,
	Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_stk_news, container, false);
		newsKey = getString(R.string.bursa_key_item);

		if (getArguments() != null) {
			stockCode = getArguments().getString("STOCK_CODE");
		}
		
		// The request starts before the views below are looked up; the callbacks use progressBar,
		// newsList and noDataLabel, so they rely on running after this method has assigned them.
		loadNews();
		newsList = (PullListView) view.findViewById(R.id.newsList);		
		noDataLabel = (TextView) view.findViewById(R.id.no_data_lbl);
		adapter = new DashboardNewsAdapter(activity);
		progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

		newsList.setOnItemClickListener(new StockNewsItemClickListener(this));
		newsList.setOnRefreshListener(new StockNewsRefreshListener(this));
		newsList.setAdapter(adapter);
		return view;
	}

	@Override
	public void onTabSelected(int position)
	{				
	}

	public void loadNews() {
		// getString and the views need the fragment attached, so no request is made while it is
		// detached.
		if (this.isAdded())
		{
			newsKey = getString(R.string.bursa_key_item);

			new TradingApi(activity, 0).getNewsByKey(newsKey, stockCode, new TradingApi.TradingCallback() {
				@Override
				public void onSuccess(final String response) {
					// The response can arrive after the fragment has left its activity, so it is
					// checked again before any resource or view is touched.
					if(isAdded()) {
						final String itemKey = getString(R.string.bursa_key_item);
						progressBar.setVisibility(View.GONE);

						// A response containing SESSEXPD is handed to the session handling and
						// never parsed as news.
						if (response.contains("SESSEXPD")) {
							ResponseParser.getInstance(activity).parseSessionExpiry(response);
							activity.showSessionExpired();
						} else {
							// parse the news off the UI thread, then show it on the UI thread
							new Thread(new Runnable() {
								public void run() {
									NewsParser parser = new NewsParser(response, itemKey, activity);
									parser.parse();
									// Written on the worker thread and read by the UI runnable
									// posted below.
									news = (ArrayList<ObservableStore>) parser.items;
									if (activity != null) {
										activity.runOnUiThread(new Runnable() {
											public void run() {
												if (news != null && news.size() > 0) {
													// adapter is null after onDestroyView, so a late
													// response builds a new adapter and attaches it to
													// the list.
													if (adapter != null) {
														adapter.items = news;
														adapter.notifyDataSetChanged();
													} else {
														adapter = new DashboardNewsAdapter(activity);
														adapter.items = news;
														newsList.setAdapter(adapter);
													}
												}
												if (refreshing) {
													refreshing = false;
													newsList.onRefreshComplete();

												}
												// An empty or null result hides the list and shows
												// the no-data label instead.
												if (news != null && news.size() != 0) {
													newsList.setVisibility(View.VISIBLE);
													noDataLabel.setVisibility(View.GONE);

												} else {
													newsList.setVisibility(View.GONE);
													noDataLabel.setVisibility(View.VISIBLE);
												}
											}
										});
									}
								}
							}).start();
						}
					}
				}

				@Override
				public void onServerError(String error) {
					if (StockNewsFragment.this.isAdded())
					{
						endLoading();
						StockNewsFragment.this.showLoading(error);
					}
				}

				@Override
				public void onError(Throwable throwable) {
					if (StockNewsFragment.this.isAdded())
					{
						endLoading();
						// A timeout is reported through showLoading, while any other failure shows
						// the no-network notice.
						if (throwable instanceof SocketTimeoutException) {
							StockNewsFragment.this.showLoading(getString(R.string.connection_timeout));
						}
						else
						{
							activity.showNotice(getString(R.string.no_network));
						}
					}
				}
			});
		}
	}
	
	/**
	 * Shared by both error callbacks: hides the spinner and, if a pull-to-refresh is pending,
	 * closes it.
	 */
	private void endLoading() {
		progressBar.setVisibility(View.GONE);
		if (refreshing) {
			refreshing = false;
			newsList.onRefreshComplete();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedState) {
	    super.onActivityCreated(savedState);

		// Only a recreated fragment restores the key and stock code and requests again, after the
		// request already started in onCreateView.
		if (savedState != null)
	    {
	    	newsKey = savedState.getString("NEWS_KEY", "");
			stockCode = savedState.getString("STOCK_CODE", "");
			loadNews();
	    }
	}
	
	@Override
	public void onDestroyView() {
	    super.onDestroyView();

		// Dropping the list and adapter lets a later callback rebuild them rather than update the
		// old ones.
		news = null;
		adapter = null;
		newsList.setAdapter(null);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);

		outState.putString("NEWS_KEY", newsKey);
		outState.putString("STOCK_CODE", stockCode);
	}

}
