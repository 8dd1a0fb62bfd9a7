/*
 * Drives a tabbed pager of order-status pages: positions 0 and 1 hold OrderStatusListingFragment
 * pages, and positions from 2 on get an OrdersMatchedGroupFragment, with the titles list setting
 * the page count. instantiateItem is where data reaches the pages: it pushes the
 * matchedOrdersByPage lists into the listing pages and matchedGroups into page 2, then caches the
 * fragment in fragments by position. destroyItem drops that cache entry and, when the position is
 * past the current count, also removes the fragment from its manager. The data fields must be set
 * before a page is instantiated for that page to receive them.
 */
package app.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import com.briletia.msebroker.activities.api.parser.data.OrderStatusModel;
import com.briletia.msebroker.activities.fragment.OrderStatusListingFragment;
import com.briletia.msebroker.activities.fragment.OrdersMatchedGroupFragment;

import app.network.parser.MatchedOrder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderStatusPagerAdapter extends FragmentStatePagerAdapter {

    public List<String> titles;

    public List<MatchedOrder> matchedGroups;

    public Map<Integer, List<OrderStatusModel>> matchedOrdersByPage;
    public Map<Integer, Fragment> fragments;

    public OrderStatusPagerAdapter(FragmentManager fm, List<String> titles) {
        super(fm);
        this.titles = titles;
        fragments = new HashMap<Integer, Fragment>();
    }

    @Override
    public Fragment getItem(int position) {

        // A cached fragment is returned if one exists, otherwise a new one is created. Page 0 gets
        // totalCount 99 in both cases. New fragments are not put into the map here;
        // instantiateItem does that after the base class places them.
        if (position < 2) {
            if (fragments.get(position) == null) {
                Fragment part = new OrderStatusListingFragment();
                if (position == 0) {
                    ((OrderStatusListingFragment) part).totalCount = 99;
                }
                return part;
            } else if (position == 0) {
                ((OrderStatusListingFragment) fragments.get(position)).totalCount = 99;
            }

            return fragments.get(position);
        }

        if (fragments.get(position) == null) {
            return new OrdersMatchedGroupFragment();
        }

        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The base class may return an existing or restored fragment rather than one from getItem.
        // The casts below assume that positions 0 and 1 always yield listing fragments and
        // position 2 a matched-group fragment.
        Fragment f = (Fragment) super.instantiateItem(container, position);
        switch (position) {
            case 0:
            case 1:

                OrderStatusListingFragment orderFragment = (OrderStatusListingFragment) f;

                if (matchedOrdersByPage != null) {
                    if (matchedOrdersByPage.get(position) != null) {
                        // The stored list is cast to ArrayList, so a page whose list is another
                        // List type throws ClassCastException when it is instantiated.
                        orderFragment.setOrders((ArrayList<OrderStatusModel>) matchedOrdersByPage
                                .get(position));
                    }
                }
                break;
            case 2:
                OrdersMatchedGroupFragment matchedGroupFragment = (OrdersMatchedGroupFragment) f;
                if (matchedGroups != null) {
                    matchedGroupFragment.updateOrders(matchedGroups);
                }

                break;
        }
        fragments.put(position, f);
        return f;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        super.destroyItem(container, position, object);

        // When the titles list has shrunk so that this position no longer exists, the fragment is
        // also removed from its FragmentManager. commitAllowingStateLoss lets the removal go
        // through even after state has been saved, and any exception is printed and ignored.
        if (position >= this.getCount()) {

            if (object != null) {

                try {

                    if (object instanceof Fragment) {

                        FragmentManager manager = ((Fragment) object).getFragmentManager();

                        FragmentTransaction trans = manager.beginTransaction();

                        trans.remove((Fragment) object);

                        trans.commitAllowingStateLoss();

                    }

                } catch (Exception e) {

                    e.printStackTrace();

                }
            }

        }

        // Dropping the cache entry means the next getItem for this position builds a fresh
        // fragment, and instantiateItem caches whatever the base class then returns.
        if (fragments != null) {

            if (fragments.get(position) != null) {

                fragments.remove(position);

            }

        }

    }

}
