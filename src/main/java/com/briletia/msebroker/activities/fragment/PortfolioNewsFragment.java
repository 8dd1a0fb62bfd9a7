/*
 * Shows news items for a stock in a pull-to-refresh list and opens a detail page when an item is
 * tapped. onCreateView reads the stock code, sets the news type to the bursa key, wires the
 * item-click and refresh listeners and starts loadNews. loadNews asks TradingApi for news by type
 * and stock code. On success it parses the reply with NewsParser on a background thread, then, on
 * the UI thread, gives the items to the adapter and switches between the list and a no-data label.
 * The refreshing flag ties a pull gesture to the call that ends it, and the saved instance state
 * carries the type and stock code across re-creation.
 */
package com.briletia.msebroker.activities.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.search.news.NewsParser;
import app.ui.adapter.DashboardNewsAdapter;
import app.net.AppConfig;
import app.net.TradingApi;
import app.model.ObservableStore;
import app.session.ResponseParser;

import com.briletia.msebroker.activities.R;
import com.briletia.msebroker.activities.custom_views.PullListView;

import java.net.SocketTimeoutException;
import java.util.ArrayList;

public class PortfolioNewsFragment extends BaseFragment {

	public PullListView listView;
	public ArrayList<ObservableStore> newsItems;

	public DashboardNewsAdapter newsAdapter;
	public String newsType;
	public String stockCode;
	public TextView noDataLabel;
	public ProgressBar progressBar;
	/**
	 * Set only by a pull-to-refresh, and cleared by whichever path ends that load, so
	 * onRefreshComplete is called once for each pull.
	 */
	public boolean refreshing;

    @Override public void onTabSelected(int position) {

    }

    public final void loadNews() {
		TradingApi tradingApi = new TradingApi(activity, 0);
		tradingApi.getNewsByKey(newsType,stockCode, new TradingApi.TradingCallback() {

			
			@Override
			public void onSuccess(final String result) {
				// A reply can arrive after the fragment has been detached, and the code below uses
				// getString and the activity, which need it to be attached.
				if(!isAdded())return;
				if(progressBar != null){
					progressBar.setVisibility(View.GONE);
				}
				// the server marks an expired session with this code
				if (result.contains("SESSEXPD")) {
					ResponseParser.getInstance(activity).parseSessionExpiry(result);
					activity.showSessionExpired();
	        	} else {
	        		// The key is read here, while the fragment is known to be added, rather than
	        		// inside the background thread, which may run after it has been detached.
	        		final String itemKey = getString(R.string.bursa_key_item);
	        		new Thread(new Runnable() {
						
						@Override
						public void run() {
							NewsParser pager = new NewsParser(result,itemKey,activity);
							pager.parse();
							// This field is written on the worker thread and read in the UI
							// runnable posted just below.
							newsItems = (ArrayList<ObservableStore>) pager.items;
							if (activity != null) {
								activity.runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										// An empty or missing result leaves the current adapter in
										// place. After onDestroyView, newsAdapter is null and the
										// list receives a null adapter.
										if (newsItems != null && newsItems.size() > 0) {
											if(newsAdapter != null)
												newsAdapter.items = newsItems;
											listView.setAdapter(newsAdapter);
										}
										// Only a pull-to-refresh sets this flag, so
										// onRefreshComplete ends just the pull animation it started.
										if(refreshing){
											refreshing = false;
											if(listView != null)
												listView.onRefreshComplete();
										}
										// Only an empty list shows the no-data label. A null
										// result falls through to the branch that shows the list.
										if(newsItems != null && newsItems.size() == 0){
											if(listView != null)
												listView.setVisibility(View.GONE);
											if(noDataLabel != null)
												noDataLabel.setVisibility(View.VISIBLE);
										}else{
											if(listView != null)
												listView.setVisibility(View.VISIBLE);
											if(noDataLabel != null)
												noDataLabel.setVisibility(View.GONE);
										}
									}
								});
							}
						}
					}).start();
	        	}
			}
			
			@Override
			public void onServerError(String message) {
				// endLoading does its own isAdded check, so it can be called before the guard that
				// protects showLoading.
				endLoading();
				if(isAdded())
					showLoading(message);
			}
			
			@Override
			public void onError(Throwable t) {
				endLoading();
				if(!isAdded())return;
				// A timeout is reported through showLoading, and every other failure is reported
				// as a network notice from the activity.
				if(t instanceof SocketTimeoutException)
					showLoading(getString(R.string.connection_timeout));
				else
					activity.showNotice(getString(R.string.no_network));
			}
		});
	}

	/**
	 * Hides the progress bar and ends a pending pull-to-refresh. When the fragment is not added,
	 * it does nothing.
	 */
	private void endLoading() {
		if(!isAdded())return;
		if(progressBar != null)
			progressBar.setVisibility(View.GONE);
		if(refreshing){
			refreshing = false;
			if(listView != null)
				listView.onRefreshComplete();
		}
	}

    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// After re-creation this runs once onCreateView has already started a load, so a second
		// load runs with the restored type and stock code.
		if(savedInstanceState != null){
			newsType = savedInstanceState.getString("NEWS_KEY","");
			stockCode = savedInstanceState.getString("STOCK_CODE","");
			loadNews();
		}
		
	}


    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_stk_news, container, false);
		if(getArguments() != null){
			stockCode = getArguments().getString("STOCK_CODE");
		}
		listView = (PullListView) view.findViewById(R.id.newsList);
		noDataLabel = (TextView) view.findViewById(R.id.no_data_lbl);
		progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
		newsAdapter = new DashboardNewsAdapter(activity);
		newsType = getString(R.string.bursa_key_item);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// the pull-to-refresh header takes the first position
				String dataID = newsAdapter.items.get(position - 1).getString(getString(R.string.key_id));
				// The URL stays empty when newsType matches none of the three keys.
				String url = "";
				if (newsType.equals(getString(R.string.bursa_key_item))) {
					// For example, an item with id 55 gives AppConfig.newsUrl followed by the
					// bursa detail path, then "?id=55&theme=0". Because onCreateView sets newsType
					// to the bursa key, this branch is used unless a different saved type is
					// restored.
					url = AppConfig.newsUrl + "masanews.net/mobile/getMasaNewsDetail.aspx" + "?id=" + dataID + "&theme=" + "0";
				} else if (newsType.equals(getString(R.string.dj_key_item))) {
					url = AppConfig.newsUrl + "djnewsmobile/getDjNewsDetail.aspx" + "?id=" + dataID + "&theme=" + "0";
				} else if (newsType.equals(getString(R.string.research_key_item))) {
					url = AppConfig.newsUrl + "ResearchMobile/getResearchDetail.aspx" + "?id=" + dataID + "&theme=" + "0";
				}
				NewsDetailFragment newsDetailFragment = NewsDetailFragment.newInstance(url);
				activity.showFragment(newsDetailFragment, -1, false);
			}
		});
		listView.setOnRefreshListener(new PullListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// The flag is raised before the load, so the callback that finishes the load also
				// ends the pull animation.
				refreshing = true;
				loadNews();
			}
		});
		
		loadNews();
		return view;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The news list and adapter are released with the view, and the callbacks above check for
		// null before using them.
		newsItems = null;
		newsAdapter = null;
		listView.setAdapter(null);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onActivityCreated so that a re-created fragment loads the same news type
		// and stock.
		outState.putString("NEWS_KEY",newsType);
		outState.putString("STOCK_CODE",stockCode);
	}
}
