/*
 * Hosts a news tab pager with a single tab, built by a listing pager adapter that is given the tab
 * titles and the activity. Changing pages only recolours the tab labels; nothing is loaded here.
 * Creating the view also turns the activity's search mode off, and detaching clears the support
 * fragment's child fragment manager through reflection.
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

import app.session2.UiHelper;
import app.ui.adapter.NewListingPagerAdapter;

import com.briletia.msebroker.activities.R;
import com.briletia.msebroker.activities.custom_views.PagerSlidingTabStrip;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class NewsFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    public PagerSlidingTabStrip tabStrip;
    public ViewPager viewPager;
    public List<String> tabTitles = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_news, container, false);
        tabStrip = (PagerSlidingTabStrip) root.findViewById(R.id.news_tabs);
        viewPager = root.findViewById(R.id.pager);

        // Cleared first because the title list is a field kept across view recreations; without
        // this, a second onCreateView would add a duplicate tab.
        tabTitles.clear();
        tabTitles.add(getString(R.string.bursa_malaysia));
        tabStrip.setTabBackground(0);
        tabStrip.setAllCaps(false);
        NewListingPagerAdapter newListingPagerAdapter = new NewListingPagerAdapter(getChildFragmentManager(), tabTitles, activity);
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(newListingPagerAdapter);
        tabStrip.setViewPager(viewPager);
        tabStrip.setOnPageChangeListener(this);
        // The dimension is a float pixel value, and the cast cuts it to an int.
        tabStrip.setTextSize((int) (getResources().getDimension(R.dimen._13sdp)));
        // Colours tab 0 as selected to match the pager's starting page; the strip must already
        // hold its tab views.
        updateTabColors(0);

        activity.setSearchMode(false);
        return root;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        updateTabColors(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Expects the strip's first child to be a LinearLayout of TextViews, one per tab. The one at
     * the selected index gets the theme's selected colour and the rest get the unselected colour.
     */
    public void updateTabColors(int selected) {
        LinearLayout tabLayout = (LinearLayout) tabStrip.getChildAt(0);
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            TextView v = (TextView) tabLayout.getChildAt(i);
            v.setTextColor(UiHelper.resolveThemeAttr(activity, (i == selected ? R.attr.selected_tab_color : R.attr.unselected_tab_color)));
        }
    }

    @Override
    public void onTabSelected(int position) {

    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Drop the child fragment manager so it is not reused after the fragment is detached.
        try {
            // Both reflection failures are rethrown as RuntimeException, so detaching fails if the
            // support library has no field with this name.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
