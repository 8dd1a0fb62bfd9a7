/*
 * Opens the stock page for a tapped market summary row by copying the row's stored fields into a
 * StockInfo, which StockFragment.newInstance turns into a fragment that the activity shows.
 */
package app.ui.listeners;

import app.model.ObservableStore;
import app.request.model.StockInfo;
import app.ui.adapter.MarketSummaryAdapter2;

import com.briletia.msebroker.activities.fragment.MktSummaryDetailListingFragment;
import com.briletia.msebroker.activities.fragment.StockFragment;

public class MktSummaryItemClickListener implements MarketSummaryAdapter2.SummaryListener {
    public final MktSummaryDetailListingFragment fragment;

    public MktSummaryItemClickListener(MktSummaryDetailListingFragment fragment) {
        this.fragment = fragment;
    }

    public void onItemSelected(int position) {
        // Taps are ignored while summaries is null or empty; position indexes the list directly,
        // so it must follow the adapter's ordering.
        if ((null != this.fragment.summaries) && (this.fragment.summaries.size() > 0)) {
            ObservableStore ost = this.fragment.summaries.get(position);
            // Rows keep their fields under numeric keys, as MarketSummaryAdapter2 draws them: "2"
            // code, "3" name, "1" stock id, "6" tier (the market code).
            String _code = ost.getString("2");
            String _name = ost.getString("3");
            String _stockId = ost.getString("1");
            String _marketCode = ost.getString("6");
            StockInfo stkInfo = new StockInfo();
            stkInfo.stockCode =_code ;
            stkInfo.stockName = _name;
            stkInfo.stockId = _stockId;
            stkInfo.marketCode = _marketCode;
            StockFragment sf = StockFragment.newInstance(stkInfo);
            // No check is made on the copied values, so a row missing a key passes whatever
            // getString returns for it straight into the stock page.
            fragment.activity.showFragment(sf, -1, false);
        }

    }
}
