/*
 * Routes row actions from the favourites watch list to a screen or a change of row state. A long
 * press opens a move/delete option dialog bound to the row position. The quotes button opens a
 * StockFragment, and the buy and sell buttons open a TradeFragment built from the same row map. A
 * plain click toggles the row's chart view by writing directly to the adapter's expanded,
 * chartLoaded and webViews maps and then notifying the adapter.
 */
package app.ui.listeners;

import android.webkit.WebView;

import app.request.WebSocketManager;
import app.request.model.StockInfo;
import app.ui.adapter.WatchListAdapter;
import app.ui.dialog.OptionListDialog;

import com.briletia.msebroker.activities.R;
import com.briletia.msebroker.activities.fragment.FavoriteListFragment;
import com.briletia.msebroker.activities.fragment.StockFragment;
import com.briletia.msebroker.activities.fragment.TradeFragment;

import java.util.ArrayList;
import java.util.Map;

public class FavoriteListListener
        implements WatchListAdapter.ActionListener
{

    public final FavoriteListFragment fragment;

    /**
     * obj is compared by reference with the ItemAction constants; an unmatched value does nothing.
     */
    public void onItemAction(int position, Object obj)
    {
        if (obj == WatchListAdapter.ItemAction.CHILDVIEW_ONLONGCLICK)
        {
            ArrayList buttonList = new ArrayList();
            // Each button is {label, id, "0"}; FavoriteOptionListener reads index 1, so "1" means
            // move and "2" means delete.
            buttonList.add(new String[] { fragment.getString(R.string.fav_move), "1", "0" });
            buttonList.add(new String[] { fragment.getString(R.string.fav_delete), "2", "0" });
            // Replaces any earlier dialog in fragment.optionDialog, which FavoriteOptionListener
            // later uses to show loading.
            fragment.optionDialog = new OptionListDialog(2, fragment.activity, buttonList, new FavoriteOptionListener(this, position));
            fragment.optionDialog.title = fragment.getString(R.string.option);
            fragment.optionDialog.show();
        } else
        if (obj == WatchListAdapter.ItemAction.QUOTES_BTN)
        {
            // The same row-to-StockInfo mapping appears again in both branches of onTradeAction,
            // so a changed key must be changed in all three places.
            Map row = (Map)fragment.adapter.items.get(position);
            StockInfo stock = new StockInfo();
            stock.marketCode = (String)row.get("6");
            stock.stockCode = (String)row.get("2");
            stock.stockName = (String)row.get("3");
            stock.stockId = (String)row.get("1");
            StockFragment quotes = StockFragment.newInstance(stock);
            fragment.activity.showFragment(quotes, -1, false);
        } else
        if (obj == WatchListAdapter.ItemAction.CHILDVIEW_ONCLICK)
            if (fragment.adapter.isExpanded(position))
            {
                // collapse the row and release its web view
                WatchListAdapter adapter = fragment.adapter;
                adapter.expanded.put(position, Boolean.FALSE);
                // Marks the row's chart as not loaded for its next expansion.
                adapter.chartLoaded.put(position, Boolean.FALSE);
                // The websocket message goes out only when at least one web view is tracked, even
                // if this row has none.
                if (adapter.webViews.size() > 0)
                {
                    if (adapter.webViews.get(position) != null)
                    {
                        WebView webView = adapter.webViews.get(position);
                        webView.loadUrl("about:blank");
                        webView.clearCache(true);
                    }
                    WebSocketManager.getInstance(adapter.context).send("{\"data\":{\"1\":-1,\"34\":0,\"67\":0,\"66\":0},\"mt\":\"RR\"}");
                }
                adapter.notifyDataSetChanged();
            } else
            {
                // collapse every expanded row, then expand the clicked one
                WatchListAdapter adapter = fragment.adapter;
                // Only one row stays expanded, so every expanded row is torn down first. A row
                // with no entry in expanded makes booleanValue() throw.
                for (int i = 0; i < adapter.items.size(); i++)
                {
                    if (adapter.expanded.get(i).booleanValue())
                    {
                        adapter.expanded.put(i, Boolean.FALSE);
                        adapter.chartLoaded.put(i, Boolean.FALSE);
                        if (adapter.webViews.get(i) != null)
                        {
                            WebView webView = adapter.webViews.get(i);
                            webView.loadUrl("about:blank");
                            webView.clearCache(true);
                        }
                        WebSocketManager.getInstance(adapter.context).send("{\"data\":{\"1\":-1,\"34\":0,\"67\":0,\"66\":0},\"mt\":\"RR\"}");
                    }
                    // Written for every row, so after the loop each index from 0 to items.size() -
                    // 1 has an entry in expanded.
                    adapter.expanded.put(i, Boolean.FALSE);
                }
                // Set after the loop, which has just reset every row including this one.
                adapter.expanded.put(position, Boolean.TRUE);
                adapter.notifyDataSetChanged();
                // Posted so the scroll runs after the list has handled the data change, not
                // against the old layout.
                fragment.listView.post(new Runnable() {
                    @Override
                    public void run() {
                        fragment.listView.smoothScrollToPosition(position);
                    }
                });
            }
    }

    /**
     * Buy passes 1 and sell passes 2 to TradeFragment; the row price passed in (deviceId) travels
     * in stock.defaultPrice, and fields "136" and "133" are copied as the best buy and sell prices.
     */
    public void onTradeAction(int position, Object actionType, String deviceId)
    {
        // Any other action type is ignored, and both branches build the same StockInfo.
        if (actionType == WatchListAdapter.ItemAction.BUY_BTN)
        {
            Map row = (Map)fragment.adapter.items.get(position);
            StockInfo stock = new StockInfo();
            stock.marketCode = (String)row.get("6");
            stock.stockCode = (String)row.get("2");
            stock.stockName = (String)row.get("3");
            stock.stockId = (String)row.get("1");
            stock.defaultPrice = deviceId;
            stock.bestBuyPrice = (String)row.get("136");
            stock.bestSellPrice = (String)row.get("133");
            TradeFragment trade = TradeFragment.newInstance(1, stock);
            fragment.activity.showFragment(trade, -1, false);
        } else
        if (actionType == WatchListAdapter.ItemAction.SELL_BTN)
        {
            Map row = (Map)fragment.adapter.items.get(position);
            StockInfo stock = new StockInfo();
            stock.marketCode = (String)row.get("6");
            stock.stockCode = (String)row.get("2");
            stock.stockName = (String)row.get("3");
            stock.stockId = (String)row.get("1");
            stock.defaultPrice = deviceId;
            stock.bestBuyPrice = (String)row.get("136");
            stock.bestSellPrice = (String)row.get("133");
            TradeFragment trade = TradeFragment.newInstance(2, stock);
            fragment.activity.showFragment(trade, -1, false);
        }
    }

    public FavoriteListListener(FavoriteListFragment fragment)
    {
        this.fragment = fragment;
    }
}
