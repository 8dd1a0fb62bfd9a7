/*
 * Pages NewListingFragment instances whose count and titles come from the titles list, and sets
 * each page's newsKey by position when the page is instantiated. Fragments are also kept in a
 * position-keyed map so getItem can return an existing one, and the entry is dropped when the page
 * is destroyed.
 */
package app.ui.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import com.briletia.msebroker.activities.R;
import com.briletia.msebroker.activities.fragment.NewListingFragment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewListingPagerAdapter extends FragmentStatePagerAdapter {

    public List<String> titles;
    public Context context;
    /**
     * Keyed by page position; entries are added on instantiate and removed on destroy.
     */
    public Map<Integer, Fragment> fragments;

    public NewListingPagerAdapter(FragmentManager fm, List<String> titles, Context context) {
        super(fm);
        this.titles = titles;
        this.context = context;
        fragments = new HashMap<>();
    }

    @Override
    public Fragment getItem(int position) {
        if (fragments.get(position)!=null) {
            return fragments.get(position);
        }
        // A new fragment has no newsKey yet; instantiateItem sets it after the superclass creates
        // or restores the page.
        return new NewListingFragment();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);

        // Only for positions past the current count, meaning the titles list has shrunk, is the
        // fragment also removed in a transaction; any exception there is printed and swallowed.
        if (position >= getCount()) {
            try {
                if (object != null && object instanceof Fragment) {

                    FragmentTransaction fragmentTransaction =
                            ((Fragment) object).getChildFragmentManager().beginTransaction();

                    fragmentTransaction.remove((Fragment) object);
                    fragmentTransaction.commitAllowingStateLoss();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(fragments != null && fragments.get(position)!=null) {
            fragments.remove(position);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment =  (Fragment) super.instantiateItem(container, position);
        if(fragment!=null) {
            NewListingFragment q = (NewListingFragment) fragment;
            // Positions 0, 1 and 2 map to three string resources; any later position keeps
            // whatever newsKey the fragment already had.
            switch (position) {
                case 0:
                    q.newsKey = context.getString( R.string.bursa_key_item);
                    break;
                case 1:
                    q.newsKey = context.getString( R.string.dj_key_item);
                    break;
                case 2:
                    q.newsKey = context.getString(R.string.research_key_item);
                    break;
            }
            fragments.put(position, q);
        }
        return fragment;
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
