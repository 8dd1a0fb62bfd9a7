/*
 * Pages a three-tab market screen (indices, market summary, news) through a
 * FragmentStatePagerAdapter and keeps a reference to each live page fragment in a public field.
 * instantiateItem records whichever fragment the base class hands back for a position, and
 * destroyItem clears the matching field, so a field is non-null only between those two calls.
 * getItem returns the cached fragment when one exists and otherwise a new one. The news page gets
 * a DashboardListener that points back to this adapter, which gives it access to the callback
 * field.
 */
package app.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import com.briletia.msebroker.activities.fragment.DefaultIndicesFragment;
import com.briletia.msebroker.activities.fragment.DefaultMktSummaryFragment;
import com.briletia.msebroker.activities.fragment.DefaultNewsFragment;

public class MarketPagerAdapter extends FragmentStatePagerAdapter {

    public DefaultIndicesFragment indicesFragment;
    public DefaultMktSummaryFragment mktSummaryFragment;
    public DefaultNewsFragment newsFragment;

    /**
     * Assigned by whoever owns the adapter. It stays null until then.
     */
    public NewsCallback callback;

    public MarketPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The base class saves the fragment's state and removes it from the pager before the
        // fields below are cleared.
        super.destroyItem(container, position, object);

        if (position >= 3 && object != null) {

            try {

                if(object instanceof Fragment){
                    Fragment fragment = (Fragment) object;
                    FragmentManager fragmentManager = fragment.getChildFragmentManager();
                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    ft.remove(fragment);
                    ft.commitAllowingStateLoss();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Clearing the field mirrors the assignment in instantiateItem, so getItem cannot later
        // return a fragment that has already been destroyed.
        switch (position)
        {
            case 0:
                indicesFragment = null;
                break;
            case 1:
                mktSummaryFragment = null;
                break;

            case 2:
                newsFragment = null;
                break;

        }
    }

    @Override
    public Fragment getItem(int position) {
        // Returning the cached instance avoids creating a second fragment for a page while one is
        // still referenced.
        switch (position) {
            case 0:

                if (indicesFragment != null)
                    return indicesFragment;
                else
                    return new DefaultIndicesFragment();

            case 1:

                if (mktSummaryFragment != null)
                    return mktSummaryFragment;
                else
                    return new DefaultMktSummaryFragment();

            case 2:

                if (newsFragment != null)
                    return newsFragment;
                else
                    return new DefaultNewsFragment();

            // Only positions 0 to 2 map to a page.
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The base class returns the fragment it already holds for this position, or makes one
        // through getItem. The casts below depend on getItem's fixed mapping from position to
        // fragment type.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);

        switch (position)
        {
            case 0:
                indicesFragment = (DefaultIndicesFragment) fragment;
                break;
            case 1:
                mktSummaryFragment = (DefaultMktSummaryFragment) fragment;
                break;

            case 2:
                newsFragment = (DefaultNewsFragment) fragment;
                // Every instantiation of page 2 installs a new DashboardListener, replacing any
                // earlier one.
                newsFragment.listener = new DashboardListener(this);
                break;

        }

        return fragment;
    }

    /**
     * An empty interface, so any class can implement it and be assigned to callback.
     */
    public interface NewsCallback {}

    /**
     * The news page listener: DefaultNewsCallback reaches the dashboard through outer.callback.
     */
    public static class DashboardListener implements DefaultNewsFragment.NewsListener {
        /**
         * The link back to the adapter that created this listener, fixed at construction.
         */
        public final MarketPagerAdapter outer;

        public DashboardListener(MarketPagerAdapter outer) {
            this.outer = outer;
        }
    }
}
