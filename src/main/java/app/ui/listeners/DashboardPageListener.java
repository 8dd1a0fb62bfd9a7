/*
 * Reacts to dashboard pager page changes: on reaching the news page it empties or creates the news
 * fragment's list adapter, shows its progress bar and requests news of the bursa_key_item type,
 * passing a DefaultNewsCallback to handle the reply. Other pages and the scroll events are
 * ignored.
 */
package app.ui.listeners;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.briletia.msebroker.activities.R;
import com.briletia.msebroker.activities.fragment.DashboardFragment;
import com.briletia.msebroker.activities.fragment.DefaultNewsFragment;

import java.util.ArrayList;

import app.net.TradingApi;
import app.ui.adapter.NewsListAdapter;

public class DashboardPageListener implements ViewPager.OnPageChangeListener {

    private final DashboardFragment dashboardFragment;

    public DashboardPageListener(DashboardFragment fragment) {
        dashboardFragment = fragment;
    }

    // The news page (index 2) reloads its list each time it is reached
    @Override
    public void onPageSelected(int position) {
        if (position == 2 && dashboardFragment.pagerAdapter != null) {
            DefaultNewsFragment fragment = dashboardFragment.pagerAdapter.newsFragment;
            // Emptying the existing adapter first hides the previous news while the new request is
            // pending. When no adapter exists yet, one is made with an empty list and attached to
            // newsList.
            if (fragment.newsAdapter != null) {
                fragment.newsAdapter.setNewsItems(new ArrayList<>());
                fragment.newsAdapter.notifyDataSetChanged();
            } else {
                fragment.newsAdapter = new NewsListAdapter(
                        fragment.activity.getLayoutInflater(),
                        new ArrayList<>(),
                        fragment.activity);
                fragment.newsList.setAdapter(fragment.newsAdapter);
            }

            if (fragment.progressBar != null) {
                fragment.progressBar.setVisibility(View.VISIBLE);
            }

            fragment.newsType = fragment.getString(R.string.bursa_key_item);
            // A new TradingApi is built on each selection, so every visit to page 2 sends another
            // request.
            TradingApi tradingApi = new TradingApi(fragment.activity, 0);
            tradingApi.getNews(fragment.newsType, new DefaultNewsCallback(fragment));
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
