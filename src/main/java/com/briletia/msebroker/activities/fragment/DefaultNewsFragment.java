/*
 * Shows a pull-to-refresh news list and opens a detail page for the tapped item. It also shares
 * touch handling with the parent view: a mostly sideways drag is handed back to the parent, while
 * other gestures stay with the list. onCreateView wires refresh and scroll listeners that receive
 * this fragment, plus a gesture detector that onTouch feeds. newsType chooses which detail
 * endpoint is built, and newsAdapter must be set before an item can be tapped. onDestroyView
 * detaches the adapter and drops the references.
 */
package com.briletia.msebroker.activities.fragment;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import app.net.AppConfig;
import app.ui.adapter.NewsListAdapter;
import app.ui.listeners.NewsRefreshListener;
import app.ui.listeners.NewsScrollListener;

import com.briletia.msebroker.activities.R;
import com.briletia.msebroker.activities.custom_views.PullListView;

public class DefaultNewsFragment extends BaseFragment implements View.OnTouchListener, GestureDetector.OnGestureListener {
    public LayoutInflater inflater;
    public NewsListener listener;

    public PullListView newsList;
    public NewsListAdapter newsAdapter;
    public ProgressBar progressBar;
    public String newsType = "";
    public GestureDetector gestureDetector;
    /**
     * Public so that the listeners given this fragment can read and set it.
     */
    public boolean isLoading;

    public interface NewsListener {
    }

    @Override
    public void onTabSelected(int position) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        View result = inflater.inflate(R.layout.fragment_default_news, container, false);
        this.inflater = inflater;
        newsList = (PullListView) result.findViewById(R.id.newsList);
        progressBar = (ProgressBar) result.findViewById(R.id.progress_bar);
        newsList.setOnTouchListener(this);
        newsList.setOnRefreshListener(new NewsRefreshListener(this));
        newsList.setOnScrollListener(new NewsScrollListener(this));
        // Builds a detail URL from the tapped item's id and opens it in a new detail fragment.
        newsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String newsUrl = "";
                // The row position is shifted down by one before indexing newsItems, so row 1 maps
                // to the first item.
                String newsId = newsAdapter.newsItems.get(position - 1).getString(getString(R.string.key_id));
                // If newsType matches none of the three keys, newsUrl stays empty and the detail
                // fragment is still opened with it.
                if (newsType.equals(getString(R.string.bursa_key_item))) {
                    // The item id and a theme of 0 are added as query parameters, e.g. id 42 ends
                    // the URL with "?id=42&theme=0".
                    newsUrl = AppConfig.newsUrl + "masanews.net/mobile/getMasaNewsDetail.aspx" + "?id=" + newsId + "&theme=" + 0;
                } else if (newsType.equals(getString(R.string.dj_key_item))) {
                    newsUrl = AppConfig.newsUrl + "djnewsmobile/getDjNewsDetail.aspx" + "?id=" + newsId + "&theme=" + 0;
                } else if (newsType.equals(getString(R.string.research_key_item))) {
                    newsUrl = AppConfig.newsUrl + "ResearchMobile/getResearchDetail.aspx" + "?id=" + newsId + "&theme=" + 0;
                }
                NewsDetailFragment f = NewsDetailFragment.newInstance(newsUrl);
                activity.showFragment(f, -1, false);
            }
        });
        // onTouch forwards every touch on the list to this detector, which calls back into the
        // gesture methods below.
        gestureDetector = new GestureDetector(activity, this);
        return result;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        newsAdapter = null;
        // newsList itself is not nulled, so only the adapter is detached from it.
        newsList.setAdapter(null);
        progressBar = null;
        listener = null;
        inflater = null;
        gestureDetector = null;
        activity = null;
        session = null;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // At the start of each gesture, the parent is told not to intercept, so the list keeps the
        // touch. Returning false does not consume the event.
        if (newsList != null) {
            newsList.getParent().requestDisallowInterceptTouchEvent(true);
        }
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Sideways movement larger than the vertical drift, with that drift under 100 px, hands
        // the gesture back to the parent. For example, 80 px right and 30 px down is released.
        if (Math.abs(e2.getX() - e1.getX()) > Math.abs(e2.getY() - e1.getY()) && Math.abs(e2.getY() - e1.getY()) < 100.0f) {
            if (newsList != null) {
                newsList.getParent().requestDisallowInterceptTouchEvent(false);
            }
        }
        // Returning false means the scroll is never consumed here; the list still scrolls itself.
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (gestureDetector != null && gestureDetector.onTouchEvent(event)) {
            return true;
        }
        // Action 1 is ACTION_UP. When the finger lifts, the parent may intercept again for the
        // next gesture.
        if (event.getAction() == 1) {
            v.getParent().requestDisallowInterceptTouchEvent(false);
        }
        // Returning false lets the list carry on with its own handling of the event.
        return false;
    }
}
