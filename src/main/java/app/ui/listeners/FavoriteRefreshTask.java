/*
 * A Runnable that, when run, points the list fragment at the shared FavGroupManager and its
 * groups, then shows the move-to-group dialog for the stored group key.
 */
package app.ui.listeners;

import app.search.news.FavGroupManager;

import com.briletia.msebroker.activities.fragment.FavoriteListFragment;

public class FavoriteRefreshTask implements Runnable
{

    public final FavoriteListFragment fragment;

    public final String groupKey;


    public FavoriteRefreshTask(FavoriteListFragment fragment, String groupKey)
    {
        super();
        this.fragment = fragment;
        this.groupKey = groupKey;
    }
    @Override
    public void run()
    {
        fragment.dataManager = FavGroupManager.getInstance();
        fragment.groups = fragment.dataManager.groups;
        FavoriteListFragment.showMoveToGroupDialog(fragment, groupKey);
    }

}
