/*
 * Pager adapter with one page per title, each a TopListingFragment. An ObservableStore kept in
 * fragmentData under a page index is given to that page's fragment in instantiateItem, which also
 * asks an attached fragment to refresh and applies the shared left and right sort modes. Each
 * fragment's sort listener writes its choice back into firstTabType and secondTabType, so pages
 * instantiated later start with the last sort chosen on any page. fragments maps positions to live
 * fragments, and destroyItem drops both maps' entries for a destroyed position.
 */
package app.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import app.model.ObservableStore;

import com.briletia.msebroker.activities.fragment.TopListingFragment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopListPagerAdapter extends FragmentStatePagerAdapter {

    public List<String> titles;
    public Map<Integer, ObservableStore> fragmentData;
    public Map<Integer, Fragment> fragments;

    /**
     * Initial sort modes given to every page until a fragment's sort listener replaces them.
     */
    public int firstTabType = 1001;
    public int secondTabType = 1003;


    @Override
    public Fragment getItem(int position) {
        System.out.println("position: " + position);
        // A fragment already recorded for this position is returned instead of a new one.
        if (fragments.get(position) != null) {
            return fragments.get(position);
        }
        return new TopListingFragment();
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {

        // The superclass may return a restored fragment without calling getItem, so the data, sort
        // modes and listener are applied here on every call; every page must be a
        // TopListingFragment or this cast throws.
        TopListingFragment fragment = (TopListingFragment) super.instantiateItem(container, position);
        if (fragmentData.get(position) != null) {
            fragment.topListData = fragmentData.get(position);
            // Only an attached fragment is asked to refresh; a detached one only has its data
            // field set.
            if (fragment.isAdded()) {
                fragment.updateData();
            }

        }

        fragment.setSortModeLeft(firstTabType);
        fragment.setSortModeRight(secondTabType);
        fragment.sortListener = new TopListingFragment.SortChangeListener() {
            @Override
            public void setSort(int left, int right) {
                firstTabType = left;
                secondTabType = right;
            }
        };

        fragments.put(position, fragment);
        return fragment;
    }

    public TopListPagerAdapter(FragmentManager fm, List<String> titles) {
        super(fm);
        this.titles = titles;
        fragmentData = new HashMap<>();
        fragments = new HashMap<>();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        // For a position at or past the current count, the fragment is also removed through a
        // transaction on its child fragment manager with state loss allowed; any exception is
        // printed and ignored.
        if (position >= this.getCount() && object != null) {
            FragmentManager manager = null;
            try {
                if (object instanceof Fragment) {
                    manager = ((Fragment) object).getChildFragmentManager();
                    FragmentTransaction trans = manager.beginTransaction();
                    trans.remove((Fragment) object);
                    trans.commitAllowingStateLoss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // The stored data is dropped with the page, so a page gets data again on re-creation only
        // if fragmentData is filled for its position first.
        if (this.fragments != null && this.fragments.get(position) != null) {
            this.fragments.remove(position);
        }
        if (this.fragmentData != null && this.fragmentData.get(position) != null) {
            this.fragmentData.remove(position);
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
