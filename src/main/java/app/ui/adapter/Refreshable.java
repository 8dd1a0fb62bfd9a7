package app.ui.adapter;

import app.ui.listeners.FavoriteListener;

import com.briletia.msebroker.activities.fragment.FavoriteFragment;
import com.briletia.msebroker.activities.fragment.FavoriteListFragment;

/**
 * A favourite list page's callback: refresh reloads the favourite groups of the screen hosting
 * the pager. adapter's host must be a FavoriteListener or the cast throws.
 */
public class Refreshable implements FavoriteListFragment.FavoriteEventListener {
    public final FavoritePagerAdapter adapter;

    public Refreshable(FavoritePagerAdapter adapter) {
        this.adapter = adapter;
    }

    public void refresh() {
        FavoriteFragment.reloadGroups(((FavoriteListener) adapter.host).fragment, 1005);
    }
}
