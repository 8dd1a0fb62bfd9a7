package app.ui.adapter;

import android.view.View;

import app.model.ObservableStore;
import app.search.news.FavGroupManager;
import app.ui.listeners.MktSummaryItemClickListener;

import com.briletia.msebroker.activities.fragment.MktSummaryDetailListingFragment;

public class SummaryClickListener implements View.OnClickListener {

    public final MarketSummaryAdapter2 owner;
    public final ObservableStore config;

    public SummaryClickListener(MarketSummaryAdapter2 owner, ObservableStore config) {
        this.owner = owner;
        this.config = config;
    }

    /**
     * Reads the selection from config key "2", then points the handler's fragment at it and at the
     * shared FavGroupManager. The owner's listener must be a MktSummaryItemClickListener, or the cast throws
     * ClassCastException.
     */
    @Override
    public void onClick(View view) {
        MarketSummaryAdapter2.SummaryListener listener = owner.listener;
        String selectedId = config.getString("2");
        MktSummaryItemClickListener handler = (MktSummaryItemClickListener) listener;
        MktSummaryDetailListingFragment fragment = handler.fragment;
        // Both fields are assigned before loadFavGroups so that the group list sees the new selection.
        fragment.favGroupName = selectedId;
        fragment.detail = FavGroupManager.getInstance();
        MktSummaryDetailListingFragment.loadFavGroups(handler.fragment);
    }
}
