/*
 * Builds portfolio widget rows by joining the holdings with a quote response stored as parallel
 * lists keyed by field codes, and caches them in the presenter's stockLists under the pf_id
 * string. When either input is null it instead clears the cached entry and the adapter's rows on
 * the UI thread. In every case it then posts a UI runnable that hands the adapter whatever the
 * cache holds for pf_id and refreshes the dashboard. Rows have seven columns, and column 5 holds
 * the matching value whether or not a quote was found.
 */
package app.ui.adapter;

import android.app.Activity;

import com.briletia.msebroker.activities.R;
import com.briletia.msebroker.activities.fragment.DashboardFragment.DashboardRefreshListener;

import app.model.ObservableStore;
import app.util.DateFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PortfolioUpdater implements Runnable {

	public final WidgetListAdapter presenter;
	public final ObservableStore stock;
	public final List holdings;

	public PortfolioUpdater(WidgetListAdapter wla, ObservableStore stockObj, List portfolioHoldings) {
		this.presenter = wla;
		this.stock = stockObj;
		this.holdings = portfolioHoldings;
	}

	@Override
	public void run() {
		List portfolioRows = new ArrayList();
		final StockListAdapter adapter = this.presenter.adapters.get(
			this.presenter.context.getString(R.string.pf_id));
		// In this branch runOnUiThread is called twice; the two runnables run in call order, so
		// the clearing one runs before the final setRows.
		if (this.stock == null || this.holdings == null) {

				Activity act = (Activity) this.presenter.context;
				StockListAdapter adapterRef = adapter;

				act.runOnUiThread(new Runnable() {
					@Override
					public void run() {
                        WidgetListAdapter current = presenter;
                        current.stockLists.put(current.context.getString(R.string.pf_id), null);
                        if (adapterRef != null) {
                            adapterRef.rows = null;
                            adapterRef.notifyDataSetChanged();
                        }
					}
				});

		} else {
			ArrayList sectorList = (ArrayList) this.stock.values.get("87");
			ArrayList desList = (ArrayList) this.stock.values.get("3");
			ArrayList bidList = (ArrayList) this.stock.values.get("6");
			ArrayList priceList = (ArrayList) this.stock.values.get("1");
			ArrayList snList = (ArrayList) this.stock.values.get("2");
			ArrayList ricList = (ArrayList) this.stock.values.get("250");
			ArrayList avgList = (ArrayList) this.stock.values.get("153");

			// Holding arrays are read at 0, 1, 2 and 8: 0 is shown when no quote matches, 1 is
			// parsed as a float for display and as a double for profit/loss, 2 must parse as an
			// int, and 8 is compared with the field "2" value.
			if(presenter.stockLists.get(presenter.context.getString(R.string.pf_id)) == null){
				for (int i = 0; i < this.holdings.size(); ++i) {
					boolean found = false;
					String[] holding = (String[]) this.holdings.get(i);

					// The quote lists are scanned in order and the first index whose field "2"
					// value, as a string, equals holding[8] is used; desList sets how many indexes
					// are scanned.
					for (int j = 0; j < desList.size(); ++j) {
						String sn = String.valueOf(snList.get(j));
						if (sn.equals(holding[8])) {
							found = true;
							// Column 2 shows holding[1] with three decimals, for example "2.5"
							// becomes "2.500".
							String[] dataRow = new String[]{
									(String) desList.get(j),
									String.valueOf(bidList.get(j)),
									String.format(Locale.US, "%.3f", Float.parseFloat(holding[1])),
									"",
									"",
									sn,
									(String) ricList.get(j)
							};
							// The profit/loss base price is the field "87" value when non-zero,
							// otherwise the field "153" value; either is formatted with
							// DateFormatter.formatNumber and parsed back to a double before
							// calculateProfitLoss.
							if (((Integer) sectorList.get(j)).intValue() != 0) {
								dataRow[3] = DateFormatter.calculateProfitLoss(Double.parseDouble(DateFormatter.formatNumber((Integer) sectorList
										.get(j))), Double.parseDouble(holding[1]), Integer.parseInt(holding[2]));
							} else {

								dataRow[3] = DateFormatter.calculateProfitLoss(Double.parseDouble(DateFormatter.formatNumber((Integer) avgList
										.get(j))), Double.parseDouble(holding[1]), Integer.parseInt(holding[2]));
							}
							dataRow[4] = this.presenter.context.getString(R.string.type_portfolio);

							portfolioRows.add(dataRow);
							break;
						}
					}

					// A holding with no matching quote still gets a row, with empty bid,
					// profit/loss and last columns, so every holding appears in its own order.
					if (!found) {
						portfolioRows.add(new String[]{
								(String) holding[0],
								"",
								String.format(Locale.US, "%.3f", Float.parseFloat(holding[1])),
								"",
								this.presenter.context.getString(R.string.type_portfolio),
								holding[8],
								""
						});
					}
				}
				presenter.stockLists.put(presenter.context.getString(R.string.pf_id), portfolioRows);


			}else {
				// Merge pass: rows are rebuilt for the current holdings, unmatched ones included,
				// and the new list becomes the cache entry.
				for (int i = 0; i < this.holdings.size(); ++i) {
					boolean found = false;
					String[] holding = (String[]) this.holdings.get(i);

					for (int j = 0; j < desList.size(); ++j) {
						String sn = String.valueOf(snList.get(j));
						if (sn.equals(holding[8])) {
							found = true;
							String[] dataRow = new String[]{
									(String) desList.get(j),
									String.valueOf(bidList.get(j)),
									String.format(Locale.US, "%.3f", Float.parseFloat(holding[1])),
									"",
									"",
									sn,
									(String) ricList.get(j)
							};
							if (((Integer) sectorList.get(j)).intValue() != 0) {
								dataRow[3] = DateFormatter.calculateProfitLoss(Double.parseDouble(DateFormatter.formatNumber((Integer) sectorList
										.get(j))), Double.parseDouble(holding[1]), Integer.parseInt(holding[2]));
							} else {

								dataRow[3] = DateFormatter.calculateProfitLoss(Double.parseDouble(DateFormatter.formatNumber((Integer) avgList
										.get(j))), Double.parseDouble(holding[1]), Integer.parseInt(holding[2]));
							}
							dataRow[4] = this.presenter.context.getString(R.string.type_portfolio);
							portfolioRows.add(dataRow);
							break;
						}
					}
					if (!found) {
						portfolioRows.add(new String[]{
								(String) holding[0],
								"",
								String.format(Locale.US, "%.3f", Float.parseFloat(holding[1])),
								"",
								this.presenter.context.getString(R.string.type_portfolio),
								holding[8],
								""
						});
					}
				}
				// The previous list is read before it is replaced; the new rows then overwrite its
				// entries that have the same column 5 value.
				List temp = presenter.stockLists.get(presenter.context.getString(R.string.pf_id));
				presenter.stockLists.put(presenter.context.getString(R.string.pf_id), portfolioRows);

				if (temp != null && temp.size() > 0) {
					for (int i = 0; i < portfolioRows.size(); i++) {
						String[] stockInfo = ((String[]) portfolioRows.get(i));
						for (int j = 0; j < temp.size(); j++) {
							String[] old = (String[]) temp.get(j);

							if (stockInfo[5].equals(old[5])) {
								temp.set(j, stockInfo);
								break;
							}
						}
					}
				}


			}

		}

		// Runs after both branches; setRows gets the current cache entry, and nothing happens on
		// the UI thread when no adapter is registered under pf_id.
		StockListAdapter adapterRef = adapter;
		Activity act = (Activity) this.presenter.context;
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (adapterRef != null) {

                    WidgetListAdapter current = presenter;
                    adapterRef.setRows((List) current.stockLists.get(current.context.getString(R.string.pf_id)));

					if (presenter.listener != null) {
						((DashboardRefreshListener) presenter.listener).onWidgetRefresh();
					}
				}
			}
		});
	}
}
