/*
 * Connects a FavoriteFragment to the pager adapter as its FavoriteHost. It only stores the
 * fragment and adds no behaviour.
 */
package app.ui.listeners;

import app.ui.adapter.FavoritePagerAdapter;

import com.briletia.msebroker.activities.fragment.FavoriteFragment;

public class FavoriteListener implements FavoritePagerAdapter.FavoriteHost {
    public final FavoriteFragment fragment;

    public FavoriteListener(FavoriteFragment fragment) {
        this.fragment = fragment;
    }
}
