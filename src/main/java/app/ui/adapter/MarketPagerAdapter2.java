/*
 * Supplies pages for a tabbed pager, one fragment per entry in titles, and pushes per-position
 * data in whenever the pager instantiates a page. getItem reuses a fragment cached in fragments,
 * or else creates a fresh listing fragment. instantiateItem then configures whatever the
 * state-pager base class returns, and records that fragment in the cache. destroyItem drops the
 * cache entry, so the next instantiation rebuilds it. Page count and titles both come from titles,
 * so keys in pages must be indices inside that list.
 */
package app.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import com.briletia.msebroker.activities.fragment.MktSummaryDetailListingFragment;
import app.model.ObservableStore;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MarketPagerAdapter2 extends FragmentStatePagerAdapter {

    public List<String> titles;
    /**
     * Data per tab index. It is read only in instantiateItem, so an entry added after a page is
     * shown takes effect only when that page is instantiated again.
     */
    public Map<Integer, ObservableStore> pages;
    public Map<Integer, Fragment> fragments;

    public MarketPagerAdapter2(FragmentManager fm, List<String> titles) {
        super(fm);
        this.titles = titles;
        this.pages = new HashMap<>();
        this.fragments = new HashMap<>();
    }

    @Override
    public Fragment getItem(int position) {
        return (fragments.get(position) != null) ? fragments.get(position) : new MktSummaryDetailListingFragment();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);

        // Only the fifth tab (index 4) shows favourites. Every other page gets false, which also
        // resets a reused fragment.
        if (fragment != null) {
            ((MktSummaryDetailListingFragment) fragment).showFavourites = position == 4;
            if (pages.get(position) != null) {
                ((MktSummaryDetailListingFragment) fragment).setData(pages.get(position));
            }
            fragments.put(position, (MktSummaryDetailListingFragment) fragment);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object fragment) {
        super.destroyItem(container, position, fragment);

        // Runs only for indices at or past the current count, which are pages left over after
        // titles shrank. Failures are printed, not rethrown.
        if(position >= getCount() && fragment != null) {
            try {
                if (fragment instanceof Fragment) {
                    FragmentTransaction trans = ((Fragment) fragment).getChildFragmentManager().beginTransaction();
                    trans.remove((Fragment) fragment);
                    trans.commitAllowingStateLoss();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        if (fragments != null && fragments.get(position) != null) {
            fragments.remove(position);
        }
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
