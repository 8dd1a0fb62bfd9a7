/*
 * On a pull-to-refresh gesture, marks the news listing fragment as refreshing and then calls
 * loadNews; the flag is set before the call.
 */
package app.ui.listeners;

import com.briletia.msebroker.activities.custom_views.PullListView;
import com.briletia.msebroker.activities.fragment.NewListingFragment;

public class PullRefreshListener
    implements PullListView.OnRefreshListener
{

    public final NewListingFragment fragment;

    public void onRefresh()
    {
        fragment.refreshing = true;
        fragment.loadNews();
    }

    public PullRefreshListener(NewListingFragment fragment1)
    {
        super();
        fragment = fragment1;
    }
}
