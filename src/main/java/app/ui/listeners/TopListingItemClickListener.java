/*
 * Opens the stock quote screen for a tapped row of the top listing, building a StockInfo from the
 * row map's NAME, STOCK_INDEX, CODE and MARKET_STATUS entries.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.AdapterView;

import app.request.model.StockInfo;

import com.briletia.msebroker.activities.fragment.StockFragment;
import com.briletia.msebroker.activities.fragment.TopListingFragment;

import java.util.Map;

public class TopListingItemClickListener
    implements AdapterView.OnItemClickListener
{

    public final TopListingFragment fragment;

    public void onItemClick(AdapterView adapterview, View view, int i, long l)
    {
        // Position -1 is ignored; any other position must be a valid index into stockRows.
        if (i == -1)
        {
            return;
        } else
        {
            Map row = (Map)fragment.stockRows.get(i);
            StockInfo stock = new StockInfo();
            stock.stockName = (String)row.get("NAME");
            stock.stockId = (String)row.get("STOCK_INDEX");
            stock.stockCode = (String)row.get("CODE");
            // MARKET_STATUS fills marketCode here, while the watch list takes it from key "6".
            stock.marketCode = (String)row.get("MARKET_STATUS");
            StockFragment f = StockFragment.newInstance(stock);
            fragment.activity.showFragment(f, -1, false);
            return;
        }
    }

    public TopListingItemClickListener(TopListingFragment fragment1)
    {
        super();
        fragment = fragment1;
    }
}
