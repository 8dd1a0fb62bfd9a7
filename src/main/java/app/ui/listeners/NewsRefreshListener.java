/*
 * On a pull-to-refresh of the news list, marks the fragment as loading and requests news again,
 * with results delivered to a DefaultNewsCallback for the same fragment.
 */
package app.ui.listeners;

import app.net.TradingApi;

import com.briletia.msebroker.activities.R;
import com.briletia.msebroker.activities.custom_views.PullListView;
import com.briletia.msebroker.activities.fragment.DefaultNewsFragment;

public class NewsRefreshListener implements PullListView.OnRefreshListener {
	public final DefaultNewsFragment fragment;

	public NewsRefreshListener(DefaultNewsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onRefresh() {
		fragment.isLoading = true;
		// Each refresh resets the type to the bursa_key_item category, whatever category was shown
		// before.
		fragment.newsType = fragment.getString(R.string.bursa_key_item);
		new TradingApi(fragment.activity, 0).getNews(fragment.newsType, new DefaultNewsCallback(fragment));
	}
}
