/*
 * Hosts five pager tabs of a market summary and, each time a tab is chosen, sends a summary
 * request over the shared web socket for the stored sector and that tab's market type. The sector
 * and market type come from the arguments set by newInstance and read in onCreate, so onCreate
 * must run before onCreateView. Tab position and market type use one numbering, which lets
 * onPageSelected pass the page index straight to requestSummary. Tab text colours are redone on
 * each page change, and the adapter, view and activity references are dropped in the teardown
 * callbacks.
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

import app.request.WebSocketManager;
import app.session2.UiHelper;
import app.ui.adapter.MarketPagerAdapter2;

import com.briletia.msebroker.activities.R;
import com.briletia.msebroker.activities.custom_views.PagerSlidingTabStrip;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class MktSummaryDetailFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    public ViewPager viewPager;
    public String title;
    public PagerSlidingTabStrip tabStrip;
    public MarketPagerAdapter2 tabAdapter;

    public List<String> tabTitles = new ArrayList<>();
    /**
     * Both default to 0 and are overwritten from the arguments in onCreate; marketType is also
     * updated on each request, so it tracks the last requested tab.
     */
    public int marketType = 0, sectorCode = 0;

    /**
     * Packs the two codes into one int and sends it inside a fixed JSON message. For sectorCode 2
     * and marketType 1 the value is 2 << 16 = 131072 plus 'D' (68), giving 131140.
     */
    public void requestSummary(int sectorCode, int marketType) {
        // Sector code goes in the upper 16 bits, the market type letter in the lower bits.
        int secMultiplier = sectorCode << 16;
        // Any marketType outside 0 to 4 keeps this default, so it is sent the same as 0.
        char mktType = 'U';
        switch (marketType) {
            case 0:
                mktType = 'U';
                break;
            case 1:
                mktType = 'D';
                break;
            case 2:
                mktType = 'C';
                break;
            case 3:
                mktType = 'T';
                break;
            case 4:
                mktType = 'S';
                break;
        }
        int mktTypeCode = secMultiplier + mktType;
        this.marketType = marketType;
        WebSocketManager.getInstance(activity).send("{\"data\":{\"66\":144,\"44\":0,\"45\":0,\"46\":" + String.valueOf(mktTypeCode) + ",\"47\":0},\"mt\":\"SS\"}");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_mktsummary_detail, container, false);
        tabStrip = (PagerSlidingTabStrip) root.findViewById(R.id.tabs);
        viewPager = root.findViewById(R.id.pager);

        // Cleared first because the list is a field and onCreateView can run again for the same
        // instance. The order must match the codes 0 to 4 in requestSummary.
        tabTitles.clear();
        tabTitles.add(getString(R.string.up));
        tabTitles.add(getString(R.string.down));
        tabTitles.add(getString(R.string.unchanged));
        tabTitles.add(getString(R.string.untraded));
        tabTitles.add(getString(R.string.suspended));

        tabStrip.setTabBackground(0);
        tabStrip.setAllCaps(false);
        tabAdapter = new MarketPagerAdapter2(getChildFragmentManager(), tabTitles);
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(tabAdapter);
        tabStrip.setViewPager(viewPager);
        tabStrip.setOnPageChangeListener(this);
        tabStrip.setTextSize((int) getResources().getDimension(R.dimen._13sdp));
        tabStrip.setDividerWidth((int) (getResources().getDimension(R.dimen._1sdp)));

        // Needs setViewPager to have built the tab views already, since updateTabColors reads them
        // from the strip.
        updateTabColors(marketType);
        viewPager.setCurrentItem(marketType);

        // Sends the first request for the starting tab; later ones come from onPageSelected when
        // the user changes tabs.
        requestSummary(sectorCode, marketType);

        activity.titleView.setText(title);
        return root;
    }

    /**
     * Clears the adapter's page lists and drops the session; the activity is dropped in onDetach.
     * onHiddenChanged checks activity for null because of this.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (tabAdapter != null) {
            if (tabAdapter.pages != null) {
                tabAdapter.pages.clear();
                tabAdapter.pages = null;
            }
            if (tabAdapter.fragments != null) {
                tabAdapter.fragments.clear();
                tabAdapter.fragments = null;
            }
            tabAdapter = null;
        }
        viewPager.setAdapter(null);
        session = null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (activity != null) {
                activity.titleView.setText(title);
            }
        }
    }

    /**
     * Stores both codes as arguments so they survive recreation of the fragment; onCreate reads
     * them back under the same keys.
     */
    public static MktSummaryDetailFragment newInstance(int sectorCode, int marketType) {
        MktSummaryDetailFragment mktSummaryDetailFragment = new MktSummaryDetailFragment();
        Bundle args = new Bundle();
        args.putInt("SECTOR_CODE", sectorCode);
        args.putInt("MARKET_TYPE_INDICATOR_CODE", marketType);
        mktSummaryDetailFragment.setArguments(args);
        return mktSummaryDetailFragment;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {
        updateTabColors(position);
        requestSummary(sectorCode, position);
    }

    /**
     * Assumes the strip's first child is a LinearLayout whose children are all TextViews, one per
     * tab. Each colour is resolved from the theme: the selected colour for the matching index and
     * the unselected colour for the rest.
     */
    public void updateTabColors(int selected) {
        LinearLayout tabLayout = (LinearLayout) tabStrip.getChildAt(0);
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            TextView v = (TextView) tabLayout.getChildAt(i);
            v.setTextColor(UiHelper.resolveThemeAttr(activity, (i == selected ? R.attr.selected_tab_color : R.attr.unselected_tab_color)));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // getArguments is not checked, so the fragment must be built through newInstance or be
        // given arguments in some other way.
        sectorCode = args.getInt("SECTOR_CODE");
        marketType = args.getInt("MARKET_TYPE_INDICATOR_CODE");
    }

    @Override
    public void onTabSelected(int position) {

    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;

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
