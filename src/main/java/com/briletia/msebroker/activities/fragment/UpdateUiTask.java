/*
 * Runs on the UI thread after the groups are parsed: rebuilds the tabs with the request's mode,
 * then does mode-specific page work.
 */
package com.briletia.msebroker.activities.fragment;

import android.os.Handler;

import app.ui.adapter.FavoritePagerAdapter;
import app.ui.listeners.FavoriteRefreshTask;

public class UpdateUiTask implements Runnable {
    public final LoadGroupsTask loadTask;

    public UpdateUiTask(LoadGroupsTask loadTask) {
        this.loadTask = loadTask;
    }

    @Override
    public void run() {
        FavoriteFragment.refreshTabs(loadTask.callback.fragment, loadTask.callback.mode);
        int mode = loadTask.callback.mode;
        // Mode 1004 reads selectedFavId as a one-based group number, so "3" targets page 2; if
        // that page is built, it gets a refresh carrying pendingKey. selectedFavId is then cleared
        // and no page reload follows.
        if (mode == 1004) {
            {
                FavoriteFragment fragment = loadTask.callback.fragment;
                FavoritePagerAdapter favoritePagerAdapter = fragment.pagerAdapter;
                String pendingKey = fragment.pendingKey;
                String selectedFavId = fragment.selectedFavId;
                int position = Integer.parseInt(selectedFavId) - 1;
                if (favoritePagerAdapter.fragments.get(position) != null) {
                    FavoriteListFragment fragment1 = (FavoriteListFragment) favoritePagerAdapter.fragments.get(position);
                    new Handler().post(new FavoriteRefreshTask(fragment1, pendingKey));
                }
            }
            loadTask.callback.fragment.selectedFavId = null;
            return;
        } else if (mode == 1005) {
            {
                FavoriteFragment fragment = loadTask.callback.fragment;
                FavoritePagerAdapter pagerAdapter = fragment.pagerAdapter;
                int currentIndex = fragment.viewPager.getCurrentItem();
                // Mode 1005 rebinds the current page's fragment to its group's new row and empties
                // its list.
                if (pagerAdapter.fragments.get(currentIndex) != null && pagerAdapter.rowData.get(currentIndex) != null) {
                    FavoriteListFragment fragment1 = (FavoriteListFragment) pagerAdapter.fragments.get(currentIndex);
                    fragment1.group = pagerAdapter.rowData.get(currentIndex);
                    fragment1.clearList();
                }
            }
        } else if (mode == 1003 || mode == 1006) {
            // Modes 1003 and 1006 only clear the adapter caches before the reload below.
            loadTask.callback.fragment.pagerAdapter.clearCaches();
        }  else {
            // Any other mode stops after the tab rebuild.
            return;
        }

        // treat as a finished scroll to reload the current page
        loadTask.callback.fragment.onPageScrollStateChanged(0);
    }
}
