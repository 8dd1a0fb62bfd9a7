package app.ui.adapter;

import android.view.View;

import app.ui.listeners.MktSummaryItemClickListener;

/**
 * A tap on a market-summary row's stock name opens that row's stock. The adapter's listener must
 * be a MktSummaryItemClickListener, or the cast throws.
 */
public class StockNameClickListener implements View.OnClickListener {
    public final MarketSummaryAdapter2 adapter;
    public final int position;

    public StockNameClickListener(MarketSummaryAdapter2 adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (adapter.listener != null) {
            ((MktSummaryItemClickListener) adapter.listener).onItemSelected(position);
        }
    }
}
