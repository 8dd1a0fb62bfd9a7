/*
 * Shows a stock's financial figures as an eight-row table in a ListView, each row with a left and
 * a right value read from paired keys of the quote store. refreshRows builds every row from
 * currentQuote when no rows exist; once they exist it only recomputes the Dividend Yield row.
 * bindStock stores stockData and lastPrice, derives estimatedValue and rewrites the P/E Ratio and
 * Dividend Yield rows in place. Both methods share rows and the adapter: they create the
 * FinancialInfoAdapter on first use and afterwards hand it the list and notify it. onDestroyView
 * drops the adapter, the rows and both stores, so the next view starts empty.
 */
package com.briletia.msebroker.activities.fragment;

import app.util.DateFormatter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import app.model.ObservableStore;
import app.session2.ScreenMetrics;
import app.ui.adapter.FinancialInfoAdapter;

import com.briletia.msebroker.activities.R;

import java.util.ArrayList;
import java.util.List;

public class StockFinancialInfoFragment extends BaseFragment {

	public ListView listView;
	public FinancialInfoAdapter adapter;
	/**
	 * Each entry is {label, left value, right value, "N"}. Once built, the order is Date, Revenue,
	 * Net Profit, EPS, P/E Ratio, Dividend, Dividend Yield, NAB, so index 6 is the yield row.
	 */
	public List<String[]> rows;
	/**
	 * Not assigned in this class. It is read by refreshRows and bindStock, and onDestroyView nulls
	 * it.
	 */
	public ObservableStore currentQuote;

	public ObservableStore stockData;
	public int stockId;
	public double lastPrice;
	/**
	 * Shares from key 141 times a price, computed in bindStock. refreshRows shows P/E only while
	 * this is positive.
	 */
	public long estimatedValue = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_stk_financial, container, false);
		listView = (ListView) layout.findViewById(R.id.fiListView);
		
		// Without a quote the table stays empty until refreshRows is called later. After
		// onDestroyView this is the usual case, since the quote is cleared there.
		if(currentQuote != null) {
			refreshRows();
		}

		return layout;
	}

	/**
	 * 刷新财务信息表格
	 */
	public final void refreshRows() {
		// Requires currentQuote to be non-null with key "1" present; a missing key fails the int
		// unboxing. Rows are only refreshed when that value matches stockId.
		if (stockId == (int) currentQuote.values.get("1")) {
			// These start as "-" and are reused across sections. After the Net Profit block, temp2
			// and temp3 hold its formatted left and right values, which the P/E block tests for
			// "-".
			String temp0 = "-";
			String temp1 = "-";
			String temp2 = "-";
			String temp3 = "-";

			// 如果没有历史数据的话则重新生成
			if (rows == null || rows.size() == 0) {
				rows = new ArrayList<String[]>();
				// ---Date
				String dateLeft = "-";
				String dateRight = "-";
				String temp1a = "-";
				String temp1b = "-";
				// The dates are formatted when at least one key is present; a missing partner is
				// formatted from the empty string. They are compared later to decide whether P/E
				// and yield repeat the left value.
				if (currentQuote.values.get("161") != null || currentQuote.values.get("167") != null) {
					dateLeft = ScreenMetrics.getInstance(activity).formatDate(currentQuote.getOrDefault("161", "").toString());
					dateRight = ScreenMetrics.getInstance(activity).formatDate(currentQuote.getOrDefault("167", "").toString());
				}
				rows.add(new String[] { "Date", dateLeft, dateRight, "N" });
				// ---Revenue
				// 为空或为零时用"-"表示
				temp0 = currentQuote.getOrDefault("162", "").toString();
				if (!temp0.equals("")) {
					// "000" is appended to the raw text before formatting to three decimals. An
					// empty value or a result of "0.000" is shown as "-", and the same rule covers
					// key 168 and both Net Profit keys.
					temp1a = DateFormatter.formatDecimal(temp0 + "000", 3);
					if (temp1a.equals("0.000")) {
						temp1a = "-";
					}
				} else {
					temp1a = "-";
				}
				temp0 = currentQuote.getOrDefault("168", "").toString();
				if (!temp0.equals("")) {
					temp1b = DateFormatter.formatDecimal(temp0 + "000", 3);
					if (temp1b.equals("0.000")) {
						temp1b = "-";
					}
				} else {
					temp1b = "-";
				}
				rows.add(new String[] { "Revenue", temp1a, temp1b, "N" });
				// ---Net Profit
				// 为空或为零时用"-"表示
				temp0 = currentQuote.getOrDefault("163", "").toString();
				if (!temp0.equals("")) {
					temp2 = DateFormatter.formatDecimal(temp0 + "000", 3);
					if (temp2.equals("0.000")) {
						temp2 = "-";
					}
				} else {
					temp2 = "-";
				}
				temp0 = currentQuote.getOrDefault("169", "").toString();
				if (!temp0.equals("")) {
					temp3 = DateFormatter.formatDecimal(temp0 + "000", 3);
					if (temp3.equals("0.000")) {
						temp3 = "-";
					}
				} else {
					temp3 = "-";
				}
				rows.add(new String[] { "Net Profit", temp2, temp3, "N" });
				// ---EPS
				temp0 = currentQuote.getOrDefault("164", "").toString();
				temp1 = currentQuote.getOrDefault("170", "").toString();
				String epsLeft;
				String epsRight;
				if (!temp0.equals("")) {
					// Example: a raw value of 1234 gives 1234 / 100 = 12.34, shown as "12.34". A
					// result of "0.00" is shown as "-".
					epsLeft = String.format("%.2f", Float.parseFloat(temp0) / 100);
					if (epsLeft.equals("0.00")) {
						epsLeft = "-";
					}
				} else {
					epsLeft = "-";
				}
				if (!temp1.equals("")) {
					epsRight = String.format("%.2f", Float.parseFloat(temp1) / 100);
					if (epsRight.equals("0.00")) {
						epsRight = "-";
					}
				} else {
					epsRight = "-";
				}
				rows.add(new String[] { "EPS", epsLeft, epsRight, "N" });
				// ---P/E Ratio
				if (estimatedValue > 0 && !temp2.equals("-")) {
					// P/E needs a positive estimatedValue and a Net Profit that is not "-" in
					// temp2. The raw integer under 163 is passed, not the formatted text.
					temp1a = DateFormatter.formatPeRatio(estimatedValue, (int) currentQuote.getOrDefault("163", 0));
				} else {
					temp1a = "-";
				}
				if (estimatedValue > 0 && !temp3.equals("-")) {
					temp1b = DateFormatter.formatPeRatio(estimatedValue, (int) currentQuote.getOrDefault("169", 0));
				} else {
					temp1b = "-";
				}
				// 左右日期相同时两列都显示左边的值
				if (dateLeft.equals(dateRight)) {
					rows.add(new String[] { "P/E Ratio", temp1a, temp1a, "N" });
				} else {
					rows.add(new String[] { "P/E Ratio", temp1a, temp1b, "N" });
				}
				// ---Dividend
				temp0 = currentQuote.getOrDefault("166", "").toString();
				if (!temp0.equals("")) {
					temp2 = String.format("%.2f", Float.parseFloat(temp0) / 100);
					if (temp2.equals("0.00")) {
						temp2 = "-";
					}
				} else {
					temp2 = "-";
				}
				temp0 = currentQuote.getOrDefault("172", "").toString();
				if (!temp0.equals("")) {
					temp3 = String.format("%.2f", Float.parseFloat(temp0) / 100);
					if (temp3.equals("0.00")) {
						temp3 = "-";
					}
				} else {
					temp3 = "-";
				}
				rows.add(new String[] { "Dividend", temp2, temp3, "N" });
				// ---Div. Yield
				if (currentQuote.values.get("166") != null && lastPrice > 0 && !currentQuote.values.get("166").toString().equals("")) {
					// Yield is "-" when the dividend is missing or empty or lastPrice is not
					// positive. Key 166 feeds the left column and 172 the right.
					temp2 = DateFormatter.formatDividendYield((int) currentQuote.getOrDefault("166", 0), lastPrice);
					if (temp2.equals("0.00%")) {
						temp2 = "-";
					}
				} else {
					temp2 = "-";
				}
				if (currentQuote.values.get("172") != null && lastPrice > 0 && !currentQuote.values.get("172").toString().equals("")) {
					temp3 = DateFormatter.formatDividendYield((int) currentQuote.getOrDefault("172", 0), lastPrice);
					if (temp3.equals("0.00%")) {
						temp3 = "-";
					}
				} else {
					temp3 = "-";
				}
				if (dateLeft.equals(dateRight)) {
					rows.add(new String[] { "Dividend Yield", temp2, temp2, "N" });
				} else {
					rows.add(new String[] { "Dividend Yield", temp2, temp3, "N" });
				}
				// ---NAB
				temp0 = currentQuote.getOrDefault("165", "").toString();
				temp1 = currentQuote.getOrDefault("171", "").toString();
				if (!temp0.equals("")) {
					// Example: 12345 / 10000 gives 1.2345. A result of "0.0000" becomes "-".
					temp2 = String.format("%.4f", Float.parseFloat(currentQuote.getOrDefault("165", "").toString()) / 10000);
					if (temp2.equals("0.0000")) {
						temp2 = "-";
					}
				} else {
					temp2 = "-";
				}
				if (!temp1.equals("")) {
					temp3 = String.format("%.4f", Float.parseFloat(currentQuote.getOrDefault("171", "").toString()) / 10000);
					if (temp3.equals("0.0000")) {
						temp3 = "-";
					}
				} else {
					temp3 = "-";
				}
				rows.add(new String[] { "NAB", temp2, temp3, "N" });
			} else {
				// 已有数据时只更新第6行的股息率
				if (currentQuote.values.get("166") != null && (int) currentQuote.values.get("166") != 0
						&& currentQuote.values.get("172") != null && (int) currentQuote.values.get("166") != 0) {
					// temp3 stays "-" unless the right yield formats to something other than
					// "0.00%". It is replaced by the left value when the raw 161 and 167 values
					// are equal. Index 6 matches the Dividend Yield row in the order built above.
					if (lastPrice > 0 && !currentQuote.values.get("166").toString().equals("")) {
						temp2 = DateFormatter.formatDividendYield((int) currentQuote.getOrDefault("166", 0), lastPrice);
						if (temp2.equals("0.00%")) {
							temp2 = "-";
						}
					} else {
						temp2 = "-";
					}
					if (lastPrice > 0 && !currentQuote.values.get("172").toString().equals("")) {
						temp0 = DateFormatter.formatDividendYield((int) currentQuote.getOrDefault("172", 0), lastPrice);
						if (!temp0.equals("0.00%")) {
							temp3 = temp0;
						}
					}
					if (currentQuote.getOrDefault("161", "").equals(currentQuote.getOrDefault("167", ""))) {
						temp3 = temp2;
					}
					rows.set(6, new String[] { "Dividend Yield", temp2, temp3, "N" });
				}
			}

			// The adapter is created once against the rows list. Later calls give it the current
			// list and ask the ListView to redraw.
			if (adapter == null) {
				adapter = new FinancialInfoAdapter(activity, rows);
				listView.setAdapter(adapter);
			} else {
				adapter.rows = rows;
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onTabSelected(int index) {

	}

	/**
	 * The price and data are stored even when the view or data is missing, so later refreshRows
	 * calls can use lastPrice for yields.
	 */
	public void bindStock(ObservableStore data, double lastPrice) {
		stockData = data;
		this.lastPrice = lastPrice;

		// lastPrice and data are kept even before the view exists, but estimatedValue is only
		// recomputed once the list view has been created.
		if (listView == null)
			return;
		if (stockData == null)
			return;

		long sharesIssued = 0;
		String prevClose = "0.00";
		if (stockData.values.get("141") != null) {
			// Key 141 may hold a Long or an Integer. The Integer case is widened through its
			// decimal string.
			if (stockData.values.get("141") instanceof Long) {
				sharesIssued = (long) stockData.values.get("141");
			} else {
				sharesIssued = Long.parseLong(String.valueOf((int) stockData.values.get("141")));
			}
		}
		if (stockData.values.get("153") != null) {
			prevClose = DateFormatter.formatPrice((int) stockData.values.get("153"));
		}
		// 数量乘以价格得出估算值
		if (this.lastPrice > 0) {
			// Example: sharesIssued 1000 with lastPrice 2.5 gives 2500. Fractions are truncated by the
			// long cast.
			estimatedValue = (long) (sharesIssued * this.lastPrice);
		} else {
			// Without a positive lastPrice, the previous close from key 153 is used. When that key
			// is absent, prevClose stays "0.00", estimatedValue becomes 0 and refreshRows then
			// shows "-" for P/E.
			estimatedValue = (long) (sharesIssued * Double.valueOf(prevClose));
		}

		if (rows != null) {
			for (int i = 0; i < rows.size(); i++) {
				String[] temp = rows.get(i);
				if (temp[0].equals("P/E Ratio")) {
					if (currentQuote == null || currentQuote.getOrDefault("163", 0) == null || (int) currentQuote
							.getOrDefault("163", 0) == 0) {
						continue;
					}

					// Removing and then re-inserting at index i keeps the row's position and the
					// list size unchanged.
					rows.remove(i);
					// 左右日期相同时两列都显示左边的值
					if (currentQuote.getOrDefault("161", "").equals(currentQuote.getOrDefault("167", ""))) {
						rows.add(i, new String[] {
								"P/E Ratio",
								DateFormatter.formatPeRatio(estimatedValue,
										(int) currentQuote.getOrDefault("163", 0)),
								DateFormatter.formatPeRatio(estimatedValue,
										(int) currentQuote.getOrDefault("163", 0)), "N" });
					} else {
						rows.add(i, new String[] {
								"P/E Ratio",
								DateFormatter.formatPeRatio(estimatedValue,
										(int) currentQuote.getOrDefault("163", 0)),
								DateFormatter.formatPeRatio(estimatedValue,
										(int) currentQuote.getOrDefault("169", 0)), "N" });
					}
				} else if (temp[0].equals("Dividend Yield")) {
					// The yield row is left unchanged without a quote or a positive lastPrice.
					if (currentQuote == null || !(lastPrice > 0)) {
						continue;
					}

					// A missing or zero dividend under 166 leaves the row as it was. Here the
					// formatted yields are inserted as returned, without the "0.00%" to "-"
					// substitution that refreshRows applies.
					if (currentQuote.getOrDefault("166", 0) == null
							|| (int) currentQuote.getOrDefault("166", 0) == 0) {
						continue;
					}

					rows.remove(i);
					if (currentQuote.getOrDefault("161", "").equals(currentQuote.getOrDefault("167", ""))) {
						rows.add(i, new String[] {
								"Dividend Yield",
								DateFormatter.formatDividendYield((int) currentQuote.getOrDefault("166", 0), lastPrice),
								DateFormatter.formatDividendYield((int) currentQuote.getOrDefault("166", 0), lastPrice),
								"N" });
					} else {
						rows.add(i, new String[] {
								"Dividend Yield",
								DateFormatter.formatDividendYield((int) currentQuote.getOrDefault("166", 0), lastPrice),
								DateFormatter.formatDividendYield((int) currentQuote.getOrDefault("172", 0), lastPrice),
								"N" });
					}
				}
			}

			// This is reached only when rows exist, so a bind before the first refresh leaves the
			// adapter unset.
			if (adapter == null) {
				adapter = new FinancialInfoAdapter(activity, rows);
				listView.setAdapter(adapter);
			} else {
				adapter.rows = rows;
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// listView is touched only when an adapter was created, and creating one already required
		// the view.
		if (adapter != null) {
			adapter = null;
			listView.setAdapter(null);
		}

		// Clearing rows makes the next refreshRows rebuild all eight rows. Clearing currentQuote
		// stops onCreateView from refreshing until a new quote is set.
		rows = null;
		currentQuote = null;
		stockData = null;
	}
}
