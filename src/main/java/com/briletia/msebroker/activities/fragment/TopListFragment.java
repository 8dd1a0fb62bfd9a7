/*
 * Shows six ranking tabs in a pager and keeps one live-list subscription per visible tab by
 * sending JSON messages through WebSocketManager. onCreateView builds the tab titles, wires the
 * adapter and tab strip, and subscribes the first tab. onPageSelected stops the feed of the page
 * in currentPosition, records the new page, and subscribes it; onHiddenChanged, onTabSelected and
 * onDestroyView send further subscribe or stop messages for the pager's current item. Every
 * message goes through subscribeQuotes, where the first argument is the tab value and the second
 * is the mode: 0 stops the feed, 1 is sent when the session interval equals the streaming string,
 * and 2 is sent otherwise.
 */
package com.briletia.msebroker.activities.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.adapter.TopListPagerAdapter;
import app.request.WebSocketManager;
import app.session2.UiHelper;

import com.briletia.msebroker.activities.R;
import com.briletia.msebroker.activities.custom_views.PagerSlidingTabStrip;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class TopListFragment extends BaseFragment
        implements ViewPager.OnPageChangeListener {
    public TopListPagerAdapter adapter;
    /**
     * Page whose feed is currently subscribed; onPageSelected reads it to stop that feed, so it
     * must be updated whenever a new page is subscribed.
     */
    public int currentPosition;
    public PagerSlidingTabStrip tabStrip;
    /**
     * Tab titles in display order; getTabIndex compares against these strings, so their order
     * decides which number each position sends.
     */
    public List<String> tabTitles = new ArrayList();
    public ViewPager pager;

    @Override
    public void onPageScrollStateChanged(int paramInt) {
    }

    @Override
    public void onPageScrolled(int paramInt1, float paramFloat, int paramInt2) {
    }

    @Override
    public void onPageSelected(int paramInt) {
        // Any exception during the switch is printed and not rethrown, so a failed lookup or send
        // does not reach the pager.
        try {
            if (isAdded()) {
                // Stop the previous tab's feed before switching to the new one
                subscribeQuotes(getTabIndex(this.currentPosition), 0);
                // Set before the new subscription so the next page change stops this page rather
                // than the old one.
                this.currentPosition = paramInt;
                if (isAdded()) {
                    // Mode 1 is used when the session interval equals the streaming string, and
                    // mode 2 otherwise.
                    if (session.getIntervals().equals(getString(R.string.streaming))) {
                        subscribeQuotes(getTabIndex(paramInt), 1);
                    } else {
                        subscribeQuotes(getTabIndex(paramInt), 2);
                    }
                }
                // Recolours the tab texts so that only the newly selected position uses the
                // selected colour.
                highlightTab(paramInt);
            }
        } catch (Exception localException) {
            localException.printStackTrace();
        }
    }

    /**
     * Maps a pager position to a tab number by comparing its title. With the titles added in
     * onCreateView, positions 0 to 5 map to the same numbers (for example position 3, the loser
     * title, gives 3). A title that matches none gives -1, and a position outside tabTitles throws
     * from List.get.
     */
    public final int getTabIndex(int paramInt) {
        if (tabTitles.get(paramInt).equals(getString(R.string.active))) {
            paramInt = 0;
        } else if (tabTitles.get(paramInt).equals(getString(R.string.gainer))) {
            paramInt = 1;
        } else if (tabTitles.get(paramInt).equals(getString(R.string.gainer_per))) {
            paramInt = 2;
        } else if (tabTitles.get(paramInt).equals(getString(R.string.loser))) {
            paramInt = 3;
        } else if (tabTitles.get(paramInt).equals(getString(R.string.loser_per))) {
            paramInt = 4;
        } else if (tabTitles.get(paramInt).equals(getString(R.string.value))) {
            paramInt = 5;
        } else paramInt = -1;
        return paramInt;
    }

    public void highlightTab(int paramInt) {
        // Expects the strip's first child to be a LinearLayout whose children are all TextViews;
        // any other child type makes the cast throw.
        LinearLayout tabsLayout = (LinearLayout) this.tabStrip.getChildAt(0);
        for (int i = 0; i < tabsLayout.getChildCount(); i++) {
            ((TextView) tabsLayout.getChildAt(i)).setTextColor(UiHelper.resolveThemeAttr(activity, i == paramInt ? R.attr.selected_tab_color : R.attr.unselected_tab_color));
        }
    }

    @Override
    public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {
        View view = paramLayoutInflater.inflate(R.layout.fragment_top_list, paramViewGroup, false);
        this.tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        this.pager = ((ViewPager) view.findViewById(R.id.pager));
        this.tabTitles = new ArrayList();
        this.tabTitles.add(getString(R.string.active));
        this.tabTitles.add(getString(R.string.gainer));
        this.tabTitles.add(getString(R.string.gainer_per));
        this.tabTitles.add(getString(R.string.loser));
        this.tabTitles.add(getString(R.string.loser_per));
        this.tabTitles.add(getString(R.string.value));
        this.tabStrip.setTabBackground(0);
        this.tabStrip.setAllCaps(false);
        this.tabStrip.setTextSize((int) getResources().getDimension(R.dimen._13sdp));
        this.tabStrip.setDividerWidth((int) getResources().getDimension(R.dimen._1sdp));
        // The adapter receives the same title list that getTabIndex reads, so pages and tab
        // numbers stay aligned.
        this.adapter = new TopListPagerAdapter(getChildFragmentManager(), this.tabTitles);
        this.pager.setOffscreenPageLimit(1);
        this.pager.setAdapter(adapter);
        this.tabStrip.setViewPager(this.pager);
        this.tabStrip.setOnPageChangeListener(this);
        // Starts on the first page, so the later stop message in onPageSelected targets tab 0.
        this.currentPosition = 0;
        highlightTab(0);
        // Same mode choice as in onPageSelected: 1 for streaming, otherwise 2.
        int quoteMode = 2;
        if (session.getIntervals().equals(getString(R.string.streaming))) {
            quoteMode = 1;
        }
        subscribeQuotes(getTabIndex(0), quoteMode);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A stop message is sent only in streaming mode, and it passes the pager position directly
        // as the tab value.
        if (session.getIntervals().equals(getString(R.string.streaming))) {
            subscribeQuotes(this.pager.getCurrentItem(), 0);
        }
        // Empties and drops the adapter's fragment list before releasing the adapter; the pager is
        // then detached from it.
        if (this.adapter != null) {
            if (this.adapter.fragments != null) {
                this.adapter.fragments.clear();
            }
            this.adapter.fragments = null;
            this.adapter = null;
        }
        this.pager.setAdapter(null);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Reset the private child fragment manager through reflection
            Field localField = Fragment.class.getDeclaredField("mChildFragmentManager");
            localField.setAccessible(true);
            localField.set(this, null);
            return;
        } catch (NoSuchFieldException localNoSuchFieldException) {
            // A missing field or denied access is rethrown unchecked, so onDetach fails loudly
            // instead of continuing.
            throw new RuntimeException(localNoSuchFieldException);
        } catch (IllegalAccessException localIllegalAccessException) {
            throw new RuntimeException(localIllegalAccessException);
        }
    }

    @Override
    public void onHiddenChanged(boolean paramBoolean) {
        super.onHiddenChanged(paramBoolean);
        // Only acts in streaming mode: hiding sends mode 0 to stop the current page, and showing
        // sends mode 1 to resume it.
        if (isAdded() && this.session.getIntervals().equals(getString(R.string.streaming))) {
            int mode;
            if (paramBoolean) {
                mode = 0;
            } else {
                mode = 1;
            }
            subscribeQuotes(this.pager.getCurrentItem(), mode);
        }
    }

    @Override
    public void onTabSelected(int paramInt) {
        // Ignored while this fragment is hidden or detached, so background tab changes send
        // nothing.
        if (isHidden()) {
            return;
        }
        if (isDetached()) {
            return;
        }

        if (pager != null) {
            // Here the argument is forwarded as the mode, with the pager's current position as the
            // tab.
            subscribeQuotes(pager.getCurrentItem(), paramInt);
        }
    }

    public void subscribeQuotes(int paramInt1, int paramInt2) {
        // Builds the message by string concatenation with the mode and tab value inserted; the
        // other fields are fixed in the text.
        WebSocketManager.getInstance(activity).send("{\"data\":{\"66\":125,\"67\":" + paramInt2 + ",\"20\":" + paramInt1 + ",\"52\":1,\"229\":50},\"mt\":\"LI\"}");
    }
}
