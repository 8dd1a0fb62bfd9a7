package app.ui.adapter;

import android.view.View;

import app.data.cache.DataCache;
import app.model.ObservableStore;
import app.ui.listeners.SummaryItemClickHandler;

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
     * shared DataCache. The owner's listener must be a SummaryItemClickHandler, or the cast throws
     * ClassCastException.
     */
    @Override
    public void onClick(View view) {
        MarketSummaryAdapter2.MktSummaryItemClickListener listener = owner.listener;
        String selectedId = config.getString("2");
        SummaryItemClickHandler handler = (SummaryItemClickHandler) listener;
        MktSummaryDetailListingFragment fragment = handler.fragment;
        // Both fields are assigned before refreshList so that the refresh sees the new selection.
        fragment.selectedId = selectedId;
        fragment.dataCache = DataCache.getInstance();
        MktSummaryDetailListingFragment.refreshList(handler.fragment);
    }
}
