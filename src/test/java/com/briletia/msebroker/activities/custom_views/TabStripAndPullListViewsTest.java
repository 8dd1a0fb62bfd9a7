/*
 * Robolectric tests for two custom views. The first test wires a PagerSlidingTabStrip to a
 * three-page ViewPager and checks that tapping a tab moves the pager and reports the page to the
 * listener set on the strip. The second drives a PullListView with synthetic down, move and up
 * touches. It checks that a refresh fires only for a long pull, fires once while refreshing, and
 * fires again only after onRefreshComplete.
 */
package com.briletia.msebroker.activities.custom_views;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TabStripAndPullListViewsTest {

    /**
     * setup() takes the activity through its start-up lifecycle so it can serve as the views'
     * context; JUnit makes a new test instance for each test, so each test gets its own activity.
     */
    private final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

    @Test
    public void tabTapSelectsItsPageAndPageChangesReachTheScreen() {
        ViewPager pager = new ViewPager(activity);
        // Each page is a bare View added to the container and returned as its own key, so
        // isViewFromObject can compare by identity.
        pager.setAdapter(new PagerAdapter() {
            @Override public int getCount() { return 3; }
            @Override public CharSequence getPageTitle(int position) { return "Tab " + position; }
            @Override public boolean isViewFromObject(View view, Object object) { return view == object; }
            @Override public Object instantiateItem(ViewGroup container, int position) {
                View v = new View(activity);
                container.addView(v);
                return v;
            }
            @Override public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        PagerSlidingTabStrip strip = new PagerSlidingTabStrip(activity);
        final List<Integer> selected = new ArrayList<>();
        strip.setViewPager(pager);
        strip.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override public void onPageSelected(int position) { selected.add(position); }
        });

        // The strip's first child holds the tabs, one per adapter page, so three here.
        LinearLayout tabs = (LinearLayout) strip.getChildAt(0);
        assertEquals(3, tabs.getChildCount());
        // Tapping the third tab (index 2) must set the pager to item 2; "[2]" also shows that
        // onPageSelected arrived exactly once.
        tabs.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals("[2]", selected.toString());
    }

    @Test
    public void pullPastThresholdRefreshesOnceAndShortPullDoesNot() {
        PullListView list = new PullListView(activity);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[]{"a", "b"}));
        // A one-element array lets the anonymous listener change the count.
        final int[] refreshes = {0};
        list.setOnRefreshListener(new PullListView.OnRefreshListener() {
            @Override public void onRefresh() { refreshes[0]++; }
        });

        // A 10-pixel pull stays short of the threshold, so no refresh happens.
        drag(list, 10);
        assertEquals(0, refreshes[0]);
        // The pull is twice list.threshold plus 40, well past it; for example, a threshold of 100
        // gives a drag of 240.
        drag(list, 2 * list.threshold + 40);
        assertEquals(1, refreshes[0]);
        // While refreshing, another pull does not call the listener again.
        drag(list, 2 * list.threshold + 40);
        assertEquals(1, refreshes[0]);
        // Ending the refresh lets the next full pull call the listener again, taking the count to
        // 2.
        list.onRefreshComplete();
        drag(list, 2 * list.threshold + 40);
        assertEquals(2, refreshes[0]);
    }

    /**
     * Sends down at y 0, then move and up at dy, all at x 50 and 10 ms apart, straight to
     * onTouchEvent without going through dispatch.
     */
    private static void drag(View view, float dy) {
        long t = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 0, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, dy, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 50, dy, 0));
    }
}
