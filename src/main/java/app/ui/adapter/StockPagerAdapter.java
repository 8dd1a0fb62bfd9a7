/*
 * Supplies the stock detail pages to a view pager and caches data between incoming updates and
 * those pages. Setters store the latest records and prices in fields and push them into a page
 * only while its fragment is added. instantiateItem captures each fragment as it is attached and
 * replays the stored data into it, and destroyItem clears the reference again. Pages are fixed by
 * position: 0 depth, 1 quote, 2 info, 3 time and sales, 4 chart, 5 financial, 6 news. pageTitles
 * sets how many of them are shown.
 */
package app.ui.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import app.model.ObservableStore;
import app.request.WebSocketManager;
import app.request.model.StockInfo;

import com.briletia.msebroker.activities.R;
import com.briletia.msebroker.activities.fragment.StockChartFragment;
import com.briletia.msebroker.activities.fragment.StockFinancialInfoFragment;
import com.briletia.msebroker.activities.fragment.StockInfoFragment;
import com.briletia.msebroker.activities.fragment.StockMktDepthFragment;
import com.briletia.msebroker.activities.fragment.StockNewsFragment;
import com.briletia.msebroker.activities.fragment.StockQuoteFragment2;
import com.briletia.msebroker.activities.fragment.StockTDFragment;

import java.util.List;

public class StockPagerAdapter extends FragmentStatePagerAdapter {

	public List<String> pageTitles;
	/**
	 * Live page fragments, set in instantiateItem and cleared in destroyItem; null means the page
	 * is not currently attached.
	 */
	public StockMktDepthFragment depthFragment;
	public StockQuoteFragment2 quoteFragment;
	public StockInfoFragment infoFragment;
	public StockFinancialInfoFragment financialFragment;
	public StockTDFragment timeSalesFragment;
	public StockNewsFragment newsFragment;
	public StockChartFragment chartFragment;
	public StockInfo stockInfo;
	public String stockCode;
	/**
	 * Best prices from the depth page, updated by its callback and whenever that page is attached;
	 * the getters fall back to these once the page is gone.
	 */
	public String bestBuyPrice;
	public String bestSellPrice;
	/**
	 * The records and values below are the last data received for each page; instantiateItem
	 * replays them into a newly attached fragment.
	 */
	public ObservableStore priceRecord;
	public String changeRate;
	public String lastDoneSide;
	public ObservableStore quoteRecord;
	public ObservableStore quoteRecordTwo;
	public ObservableStore infoRecord;
	public ObservableStore financialRecord;
	public int stockId;
	public ObservableStore timeSalesRecord;
	public ObservableStore tradeRecord;
	public int priceValue;
	public double lastPrice;
	public int prevClose;
	public int lastDoneQty;
	public String transCount;

	public String getBuyPrice() {
		// Asks the depth fragment directly while it is added and remembers the answer, so the
		// cached value stays current after the page is destroyed.
		if (depthFragment != null && depthFragment.isAdded()) {
			bestBuyPrice = depthFragment.getBuyPrice();
		}
		return bestBuyPrice;
	}

	public String getSellPrice() {
		if (depthFragment != null && depthFragment.isAdded()) {
			bestSellPrice = depthFragment.getSellPrice();
		}
		return bestSellPrice;
	}

	public String shariahStatus;

	public StockPagerAdapter(FragmentManager manager, List<String> pageTitles, String stockCode) {
		super(manager);
		this.pageTitles = pageTitles;
		this.stockCode = stockCode;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
		// dynamically to decide destroy or not
		if (position >= getCount()) {
			try {
				if (object instanceof Fragment) {
					FragmentTransaction trans = ((Fragment) object).getChildFragmentManager().beginTransaction();
					trans.remove((Fragment) object);
					trans.commitAllowingStateLoss();
				}
			} catch(Exception e){
				e.printStackTrace();
			}
		}

		// Clearing the reference stops the setters from pushing data into a destroyed fragment;
		// these positions must match getItem and instantiateItem.
		switch (position) {
		case 0:
			depthFragment = null;
			break;
		case 1:
			quoteFragment = null;
			break;
		case 2:
			infoFragment = null;
			break;
		case 3:
			timeSalesFragment = null;
			break;
		case 4:
			chartFragment = null;
			break;
		case 5:
			financialFragment = null;
			break;
		case 6:
			newsFragment = null;
			break;
		}
	}

	@Override
	public int getCount() {
		return pageTitles.size();
	}

	@Override
	public Fragment getItem(int position) {

		switch (position) {
		case 0:
			// A fragment already held is returned as is. Otherwise a new one is built; depth, info
			// and chart get the StockInfo and news gets the stock code in their arguments. Chart
			// uses the lowercase key "stock_info", the others "STOCK_INFO".
			if (depthFragment != null) {
				return depthFragment;
			}
			StockInfo stockInfoArg0 = stockInfo;
			Fragment fragmentFragment0 = new StockMktDepthFragment();
			Bundle args0 = new Bundle();
			args0.putSerializable("STOCK_INFO", stockInfoArg0);
			fragmentFragment0.setArguments(args0);
			return fragmentFragment0;
		case 1:
			if (quoteFragment != null) {
				return quoteFragment;
			}
			return new StockQuoteFragment2();
		case 2:
			if (infoFragment != null) {
				return infoFragment;
			}
			StockInfo stockInfoArg2 = stockInfo;
			Fragment fragmentFragment2 = new StockInfoFragment();
			Bundle args2 = new Bundle();
			args2.putSerializable("STOCK_INFO", stockInfoArg2);
			fragmentFragment2.setArguments(args2);
			return fragmentFragment2;
		case 3:
			if (timeSalesFragment != null) {
				return timeSalesFragment;
			}
			return new StockTDFragment();
		case 4:
			if (chartFragment != null) {
				return chartFragment;
			}
			StockInfo stockInfoArg4 = stockInfo;
			Fragment fragmentFragment4 = new StockChartFragment();
			Bundle args4 = new Bundle();
			args4.putSerializable("stock_info", stockInfoArg4);
			fragmentFragment4.setArguments(args4);
			return fragmentFragment4;
		case 5:
			if (financialFragment != null) {
				return financialFragment;
			}
			return new StockFinancialInfoFragment();
		case 6:
			if (newsFragment != null) {
				return newsFragment;
			}
			String stockCodeArg6 = stockCode;
			Fragment fragmentFragment6 = new StockNewsFragment();
			Bundle args6 = new Bundle();
			args6.putString("STOCK_CODE", stockCodeArg6);
			fragmentFragment6.setArguments(args6);
			return fragmentFragment6;
		// Positions past 6 get no fragment.
		default:
			return null;
		}
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return (CharSequence) pageTitles.get(position);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The superclass returns a restored fragment or one from getItem. Each case casts it by
		// position, so pageTitles must follow the fixed page order.
		Fragment fragment = (Fragment) super.instantiateItem(container, position);
		switch (position) {
		case 0:
			depthFragment = (StockMktDepthFragment) fragment;
			// The callback keeps bestBuyPrice and bestSellPrice current while the depth page is
			// alive.
			depthFragment.depthCallback = new StockMktDepthFragment.DepthCallback() {
				@Override
				public void onDepthUpdate(String buyPrice, String sellPrice) {
					bestBuyPrice = buyPrice;
					bestSellPrice = sellPrice;
				}
			};

			if (priceRecord != null) {
				depthFragment.quoteResponse = priceRecord;
				// updateDepth runs only once the fragment's list exists; before that, the response
				// is only stored on the fragment.
				if (depthFragment.marketDepthList != null) {
					try {
						depthFragment.updateDepth();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			if (changeRate != null) {
				depthFragment.setChangeRate(changeRate);
			}
			depthFragment.setLastDoneQty(lastDoneQty);
			if (lastDoneSide != null) {
				depthFragment.setSide(lastDoneSide);
			}
			// defaultPrevClose is set even when the depth adapter does not exist yet.
			depthFragment.defaultPrevClose = prevClose;
			// A positive referencePrice on the fragment wins. Otherwise the adapter uses
			// prevClose, the same rule as setPrevClose.
			if (depthFragment.depthAdapter != null) {
				// a reference price on the fragment takes precedence over the previous close
				depthFragment.depthAdapter.referencePrice = depthFragment.referencePrice > 0 ? depthFragment.referencePrice : prevClose;
				// For example, referencePrice 0 with prevClose 1500 gives 1500, while
				// referencePrice 1520 gives 1520; the rows are then redrawn.
				depthFragment.depthAdapter.notifyDataSetChanged();
			}
			// Seeds the cached best prices from the newly attached page, so getBuyPrice has values
			// before the first callback.
			bestBuyPrice = depthFragment.getBuyPrice();
			bestSellPrice = depthFragment.getSellPrice();
			break;
		case 1:
			quoteFragment = (StockQuoteFragment2) fragment;
			// The quote is applied at once only if the fragment is added; otherwise its fields are
			// just stored on the fragment.
			if (quoteRecord != null) {
				quoteFragment.quote = quoteRecord;
				quoteFragment.reference = prevClose;
				if (quoteFragment.isAdded()) {
					quoteFragment.applyQuote();
				}
			}
			if (quoteRecordTwo != null) {
				quoteFragment.updateQuote(quoteRecordTwo, priceValue);
			}
			if (transCount != null) {
				// trans is a static field, so this count is shared by every StockQuoteFragment2
				// instance.
				StockQuoteFragment2.trans = transCount;
				if (quoteFragment.isAdded()) {
					quoteFragment.refreshRows();
				}
			}
			break;
		case 2:
			infoFragment = (StockInfoFragment) fragment;
			if (infoRecord != null) {
				// Same order as setInfoRecord: the price first, then applyQuote with the cached
				// record.
				infoFragment.price = lastPrice;
				infoFragment.applyQuote(infoRecord);
			}
			if (shariahStatus != null) {
				infoFragment.setShariah(shariahStatus);
			}
			break;
		case 3:
			timeSalesFragment = (StockTDFragment) fragment;
			// The previous close is set whether or not snapshot records exist; the detail snapshot
			// is passed before the trade snapshot.
			timeSalesFragment.defaultPrevClose = prevClose;
			if (timeSalesRecord != null) {
				timeSalesFragment.onDetailSnapshot(timeSalesRecord);
			}
			if (tradeRecord != null) {
				timeSalesFragment.handleSnapshot(tradeRecord);
			}
			break;
		case 4:
			chartFragment = (StockChartFragment) fragment;
			break;
		case 5:
			financialFragment = (StockFinancialInfoFragment) fragment;
			// The financial page takes both the info record with its price and, separately, the
			// financial record with its stock id.
			if (infoRecord != null) {
				financialFragment.bindStock(infoRecord, lastPrice);
			}
			if (financialRecord != null) {
				financialFragment.currentQuote = financialRecord;
				financialFragment.stockId = stockId;
				financialFragment.lastPrice = lastPrice;
				// Rows are refreshed only when the fragment is added and its list view exists.
				if (financialFragment.isAdded() && financialFragment.listView != null) {
					financialFragment.refreshRows();
				}
			}
			break;
		case 6:
			newsFragment = (StockNewsFragment) fragment;
			break;
		}
		return fragment;
	}

	/**
	 * Pushes the record to the info and financial pages that are added, then always caches the
	 * record and price for pages attached later.
	 */
	public void setInfoRecord(ObservableStore record, double price) {
		if (infoFragment != null && infoFragment.isAdded()) {
			infoFragment.price = price;
			infoFragment.applyQuote(record);
		}
		if (financialFragment != null && financialFragment.isAdded()) {
			financialFragment.bindStock(record, price);
		}
		this.lastPrice = price;
		this.infoRecord = record;
	}

	/**
	 * Updates an added financial page and hands a non-null record to an added quote page as
	 * extraQuote. It caches all three values even when record is null.
	 */
	public void setFinancialRecord(ObservableStore record, int stockId, double price) {
		if (financialFragment != null && financialFragment.isAdded()) {
			financialFragment.currentQuote = record;
			financialFragment.stockId = stockId;
			financialFragment.lastPrice = price;
			if (financialFragment.isAdded() && financialFragment.listView != null) {
				financialFragment.refreshRows();
			}
		}
		if (quoteFragment != null && quoteFragment.isAdded()) {
			if (record != null) {
				quoteFragment.extraQuote = record;
			}
		}
		this.financialRecord = record;
		this.stockId = stockId;
		this.lastPrice = price;
	}

	public void reloadChart() {
		// Loads the chart only when its fragment is both added and visible; otherwise nothing
		// happens.
		if (chartFragment != null && chartFragment.isAdded()) {
			if (chartFragment.isAdded() && chartFragment.isVisible()) {
				chartFragment.loadChart();
			}
		}
	}

	public void refreshManual() {
		if (timeSalesFragment != null && timeSalesFragment.isAdded()) {
			// Requests the time-and-sales stream from the fragment's lastIndex with second
			// argument 0.
			timeSalesFragment.requestStream(timeSalesFragment.lastIndex, 0);
		}
	}

	public void updateInterval() {
		if (timeSalesFragment != null && timeSalesFragment.isAdded()) {
			// Without a session the interval cannot be compared, so nothing is requested.
			if (timeSalesFragment.session == null) {
				return;
			}
			// An interval equal to the streaming string sends one request with argument 1. Any
			// other interval sends two requests from the same lastIndex, first with 0 and then
			// with 2.
			if (timeSalesFragment.session.getIntervals().equals(timeSalesFragment.getString(R.string.streaming))) {
				timeSalesFragment.requestStream(timeSalesFragment.lastIndex, 1);
			} else {
				timeSalesFragment.requestStream(timeSalesFragment.lastIndex, 0);
				timeSalesFragment.requestStream(timeSalesFragment.lastIndex, 2);
			}
		}
	}

	/**
	 * Updates the added depth and time-and-sales pages and caches the value for pages attached
	 * later.
	 */
	public void setPrevClose(int prevClose) {
		if (depthFragment != null && depthFragment.isAdded()) {
			depthFragment.defaultPrevClose = prevClose;
			if (depthFragment.depthAdapter != null) {
				// Same precedence as instantiateItem: referencePrice of 0 or less means the new
				// value applies.
				depthFragment.depthAdapter.referencePrice = depthFragment.referencePrice <= 0 ? prevClose : depthFragment.referencePrice;
				depthFragment.depthAdapter.notifyDataSetChanged();
			}
		}
		if (timeSalesFragment != null && timeSalesFragment.isAdded()) {
			timeSalesFragment.defaultPrevClose = prevClose;
		}
		this.prevClose = prevClose;
	}

	/**
	 * Tears down the chart web view in order: blank page, cache cleared, update script stopped,
	 * JavaScript bridge removed. Then one message goes over the socket, but only while
	 * activity is set.
	 */
	public void releaseChart() {
		if (chartFragment != null && chartFragment.isAdded()) {
			// Queued pending calls are cleared and the list set to null before the web view is
			// reset.
			if (chartFragment.pendingCalls != null) {
				chartFragment.pendingCalls.clear();
				chartFragment.pendingCalls = null;
			}
			chartFragment.chartView.loadUrl("about:blank");;
			chartFragment.chartView.clearCache(true);
			chartFragment.chartView.loadUrl("javascript:stopUpdateInterval()");
			chartFragment.chartView.removeJavascriptInterface("WebSocketFactory");
			if (chartFragment.activity != null) {
				WebSocketManager.getInstance(chartFragment.activity).send("{" + "\"data\":{\"1\":-1,\"34\":0,\"67\":0,\"66\":0},\"mt\":\"RR\"}");
			}
		}
	}
}
