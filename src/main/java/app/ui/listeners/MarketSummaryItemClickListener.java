/*
 * Handles a tap on a market summary row. It sends a message over the shared WebSocketManager
 * carrying that row's column 6 value. It then opens a listing fragment with the same value as its
 * "sector" argument, titled with the board name at the same position.
 */
package app.ui.listeners;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import app.request.WebSocketManager;

import com.briletia.msebroker.activities.fragment.MarketSummaryFragment;
import com.briletia.msebroker.activities.fragment.MarketSummaryListingFragment;

public class MarketSummaryItemClickListener implements AdapterView.OnItemClickListener {
    public final MarketSummaryFragment fragment;

    public MarketSummaryItemClickListener(MarketSummaryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {
        // The column 6 value is placed into the JSON text without quotes, so a value of 12 gives
        // {"data":{"6":12},"mt":"RV"}.
        String stockPrefix = "{\"data\":{\"6\":" + this.fragment.summaryModel.items.get(position).values.get("6") + "},\"mt\":\"RV\"}";
        WebSocketManager.getInstance(this.fragment.activity).send(stockPrefix);
        String boardCode = String.valueOf(this.fragment.summaryModel.items.get(position).values.get("6"));
        MarketSummaryListingFragment detailFragment = new MarketSummaryListingFragment();
        Bundle bundle = new Bundle();
        bundle.putString("sector", boardCode);
        detailFragment.setArguments(bundle);
        this.fragment.activity.showFragment(detailFragment, -1, false);
        // boardNames is indexed by the same position as summaryModel.items, so the two must share
        // order and length.
        detailFragment.title = this.fragment.boardNames[position];
    }
}
