/*
 * Supplies one FavoriteListFragment per title in a view pager. When the pager instantiates a page,
 * it wires that fragment to its favorite group, its cached quote store, its stored chart message
 * and a Refreshable callback. Instantiated fragments are tracked by position in fragments.
 * updatePage and refreshPage act on a live page at once, or set a pendingUpdate or pendingRecalc
 * flag that instantiateItem consumes once and resets. destroyItem drops a page from that map, and
 * clearCaches empties the quote, text and flag maps and clears every tracked list.
 */
package app.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import app.model.ObservableStore;
import app.search.news.FavGroupManager;

import com.briletia.msebroker.activities.fragment.FavoriteListFragment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FavoritePagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Drives getCount and getPageTitle; rowData is read by the same position, so the two lists
     * should stay aligned.
     */
    public List<String> titles;
    public List<Map<String, String>> rowData;

    /**
     * quotes and texts are keyed by a fragment's integer group id, while the pending flags and
     * fragments are keyed by pager position.
     */
    public Map<Integer, ObservableStore> quotes;
    public Map<Integer, String> texts;
    public Map<Integer, Boolean> pendingUpdate;
    public Map<Integer, Boolean> pendingRecalc;
    public Map<Integer, Fragment> fragments;

    public FavoriteHost host;

    public interface FavoriteHost {}

    public FavoritePagerAdapter(FragmentManager fm,
                                List<String> titles,
                                List<Map<String, String>> groups) {
        super(fm);
        this.titles = titles;
        this.rowData = groups;
        this.quotes = new HashMap<>();
        this.texts = new HashMap<>();
        this.pendingUpdate = new HashMap<>();
        this.pendingRecalc = new HashMap<>();
        this.fragments = new HashMap<>();
    }

    /**
     * Example: updatePage(2) while page 2 has no tracked fragment stores {2: true}; when page 2 is
     * instantiated, its chart is stopped there and the flag is set back to false.
     */
    public void updatePage(int position) {
        if (fragments.get(position) != null) {
            WatchListAdapter adapter = ((FavoriteListFragment) fragments.get(position)).adapter;
            if(adapter != null) {
                adapter.stopChart();
            }
        } else {
            pendingUpdate.put(position, true);
        }
    }

    @Override
    public Fragment getItem(int position) {
        // The pager asks for an item only when it has no fragment to reuse; a tracked fragment is
        // returned as is, otherwise a new FavoriteListFragment is made for instantiateItem to
        // configure.
        return fragments.get(position) == null ?
                new FavoriteListFragment() : (FavoriteListFragment) fragments.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment childFragment = (Fragment) super.instantiateItem(container, position);
        if (childFragment != null) {

            // set requested group rowData
            if (rowData.size() == 0) {
                // No groups were passed in, so the shared FavGroupManager groups are used, and
                // rowData keeps that list for later calls.
                rowData = FavGroupManager.getInstance().groups;
            }
            // A position past the end of rowData gets no group, callback or cached data and is not
            // tracked in fragments.
            if (rowData.size() > 0 && rowData.size() > position) {
                Map<String, String> group = rowData.get(position);
                FavoriteListFragment listFragment = (FavoriteListFragment) childFragment;
                listFragment.group = group;

                // Below, quotes and texts are looked up by Integer.parseInt(getGroupId()), which
                // throws NumberFormatException unless the id is an integer string.
                listFragment.callback = new Refreshable(this);

                // set fetched quote rowData
                if (quotes.get(Integer.parseInt(listFragment.getGroupId())) != null) {
                    listFragment.quoteStore = quotes.get(Integer.parseInt(listFragment.getGroupId()));
                    // A fragment that is not yet added only keeps quoteStore and is not refreshed.
                    if (listFragment.isAdded()) {
                        listFragment.refreshList();
                    }
                }

                // forward stored message to child
                if (texts.get(Integer.parseInt(listFragment.getGroupId())) != null) {
                    listFragment.forwardChartMessage(texts.get(Integer.parseInt(listFragment.getGroupId())));
                }

                // if for this page is a pending chart update, handle here
                if (pendingUpdate.get(position) != null &&
                        pendingUpdate.get(position)) {
                    WatchListAdapter adapter = listFragment.adapter;

                    if (adapter != null) {
                        adapter.stopChart();
                    }
                    // Flags are reset rather than removed, so a false entry means the pending work
                    // was already done.
                    pendingUpdate.put(position, false);
                }

                // if for this page is a pending chart recalc, handle here
                if (pendingRecalc.get(position) != null &&
                        pendingRecalc.get(position)) {
                    listFragment.loadExpandedChart();
                    pendingRecalc.put(position, false);
                }

                // Recording the fragment last lets updatePage and refreshPage reach it directly
                // from now on.
                fragments.put(position, listFragment);
            }
        }
        return childFragment;
    }

    public void clearCaches() {
        if (quotes != null) { quotes.clear(); }
        if (pendingRecalc != null) { pendingRecalc.clear(); }
        if (pendingUpdate != null) { pendingUpdate.clear(); }
        if (texts != null) { texts.clear(); }
        if (fragments != null) {
            // The fragments map is only walked and its entries stay in place; each tracked page
            // has its list cleared before the pager is told the data changed.
            for (Map.Entry<Integer, Fragment> fragment: fragments.entrySet()) {
                ((FavoriteListFragment) fragment.getValue()).clearList();
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Reloads the chart of the page at the given position, or marks it
     * for reloading once that page is instantiated.
     */
    public void refreshPage(int position) {
        if (fragments.get(position) != null) {
            ((FavoriteListFragment) fragments.get(position)).loadExpandedChart();
        } else {
            pendingRecalc.put(position, true);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        // A position at or past getCount means titles shrank, so the fragment is removed in its
        // own transaction; commitAllowingStateLoss lets this run after state was saved, and any
        // exception is only printed.
        if (position >= this.getCount()) {
            // the page no longer exists: remove its fragment
            if (object != null) {
                FragmentManager manager = null;
                try {
                    if (object instanceof Fragment) {
                        manager = ((Fragment) object).getFragmentManager();
                        FragmentTransaction trans = manager.beginTransaction();
                        trans.remove((Fragment) object);
                        trans.commitAllowingStateLoss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Dropping the entry makes later updatePage or refreshPage calls for this position store a
        // pending flag instead.
        if(fragments != null && fragments.get(position) != null) {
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
