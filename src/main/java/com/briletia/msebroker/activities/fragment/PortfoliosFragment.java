/*
 * Shows the selected account's portfolio as rows in stockData and keeps their prices current from
 * quote updates. showPortfolio fetches the summary through TradingApi and parses it on a worker
 * thread. On the UI thread it then fills the summary text views, builds one twelve-slot String[]
 * row per holding, records each stock code in mQuotes and subscribes to quotes for those codes.
 * applyQuoteUpdate rewrites matching rows from a quote container, and onClick re-sorts the same
 * list. onDestroyView nulls stockData and adapter, so the asynchronous paths check isAdded or
 * stockData before touching them.
 */
package com.briletia.msebroker.activities.fragment;

import app.util.DateFormatter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.model.ObservableStore;
import app.net.TradingApi;
import app.request.WebSocketManager;
import app.session.ResponseParser;
import app.ui.adapter.PortfolioListAdapter;
import app.ui.listeners.PortfolioComparator;
import app.ui.listeners.PortfoliosItemClickListener;

import app.session.model.AccountInfo;

import com.briletia.msebroker.activities.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class PortfoliosFragment extends BaseFragment implements View.OnClickListener {
    /**
     * These are column indexes into each stockData row. A row built by showPortfolio holds the
     * name, average price and quantity, then empty slots, with the stock code at index 8.
     * applyQuoteUpdate fills the rest: last price 3, gain/loss 4, gain percent 5, tier 6, stock id
     * 7, previous close 9, status 10 and reference price 11.
     */
    public static int COL_AVG_PRICE = 1;
    public static int COL_QUANTITY = 2;
    public static int COL_LAST_PRICE_KEY = 3;
    public static int COL_GAIN_LOSS = 4;
    public static int COL_GAIN_PERCENT = 5;
    public static int COL_TIER = 6;
    public static int SORT_BY_PNL = 8;
    public static int COL_PREV_CLOSE = 9;
    public static int COL_REF_PRICE = 11;
    /**
     * Row index of the last done price (the formatted "87" value of a quote update), which
     * PortfolioListAdapter shows and colours.
     */
    public static int COL_LAST_PRICE = 3;
    /**
     * Left at its default of 0, which is the slot holding the stock name.
     */
    public static int COL_NAME;
    /**
     * Holds the stock codes of the current rows in the order received. subscribeQuotes sends this
     * list, so it is rebuilt together with stockData.
     */
    public ArrayList<String> mQuotes = new ArrayList<>();
    public PortfolioListAdapter adapter;
    /**
     * Sort state toggled by onClick. It starts at 1001, so the first header tap sorts with
     * comparator key 9999.
     */
    public int currentState = 1001;
    public ListView listData;
    /**
     * Last quote container accepted by applyQuoteUpdate; it is cleared in onDestroyView.
     */
    public ObservableStore response;
    public RelativeLayout loadingWindow;
    public List<String[]> stockData;

    public TextView portval_val, gross_val, upl_val;

    /**
     * Reloads the portfolio for the selected account. Rows already shown are cleared first, so old
     * prices are not left on screen while the request is pending. With no selected account the
     * list stays empty and no request is made.
     */
    public void showPortfolio() {
        AccountInfo info = activity.getSelectedAccount();
        // section for old portfolio data before refresh by quotes
        if (stockData.size() > 0) {
            stockData.clear();
            adapter.setItems(stockData);
            adapter.notifyDataSetChanged();
        }

        if (info != null) {
            if (loadingWindow != null) {
                loadingWindow.setVisibility(View.VISIBLE);
            }
            // Every callback checks isAdded first because the fragment may have been detached
            // while the request was in flight.
            new TradingApi(activity, 1).getPortfolioSummary(info.clientCode, info.branchCode, "a", new TradingApi.TradingCallback() {
                @Override
                public void onServerError(String msg) {
                    if (isAdded()) {
                        loadingWindow.setVisibility(View.GONE);
                        showLoading(msg);
                    }
                }

                @Override
                public void onError(Throwable ex) {
                    if (isAdded()) {
                        loadingWindow.setVisibility(View.GONE);
                        // A timeout gets a notice; any other failure is shown through showLoading
                        // with the no-network text.
                        if ( ex instanceof java.net.SocketTimeoutException ) {
                            activity.showNotice(getString(R.string.connection_timeout));
                        } else {
                            showLoading(getString(R.string.no_network));
                        }
                    }
                }

                @Override
                public void onSuccess(final String body) {
                    if (isAdded()) {
                        if (loadingWindow != null) {
                            loadingWindow.setVisibility(View.GONE);
                        }

                        // A blank body is ignored apart from hiding the loading view.
                        if (!body.trim().equals("")) {
                            // A body containing the marker SESSEXPD is handled as session expiry
                            // instead of as portfolio data.
                            if (body.contains("SESSEXPD")) {
                                ResponseParser parser = ResponseParser.getInstance(activity);
                                parser.parseSessionExpiry(body);
                                activity.showSessionExpired();
                            } else {
                                // Parsing runs on a worker thread, off the UI thread. The parser
                                // is a shared instance, and its results are read from its fields
                                // after parseStockDetails returns.
                                Thread thread = new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        final ResponseParser parser = ResponseParser.getInstance(activity);
                                        parser.parseStockDetails(body);
                                        final ArrayList<String> stockTexts = parser.stockTexts;
                                        if (activity != null) {
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // onDestroyView may have run while parsing was under
                                                    // way, leaving stockData null, so the update stops
                                                    // here in that case.
                                                    if (!isAdded() || stockData == null) {
                                                        return;
                                                    }
                                                    // Each summary value is set only when it is
                                                    // non-empty, so a missing field keeps the previous
                                                    // text.
                                                    if (parser.grossValue != null && !parser.grossValue.equals("")) {
                                                        gross_val.setText(parser.grossValue);
                                                    }
                                                    if (parser.portfolioValue != null && !parser.portfolioValue.equals("")) {
                                                        portval_val.setText(parser.portfolioValue);
                                                    }
                                                    if (parser.unrealisedPl != null && !parser.unrealisedPl.equals("")) {
                                                        upl_val.setText(parser.unrealisedPl);
                                                    }

                                                    if (stockTexts.size() > 0) {
                                                        ArrayList<String> stocks = stockTexts;
                                                        String[] items;
                                                        // Quote mode is 1 when the session interval equals
                                                        // the streaming string, otherwise 2.
                                                        int mode = session.getIntervals().equals(getString(R.string.streaming)) ? 1 : 2;

                                                        if (stockData != null && stockData.size() > 0) {
                                                            stockData.clear();
                                                        }

                                                        if (mQuotes != null && mQuotes.size() > 0) {
                                                            mQuotes.clear();
                                                        }

                                                        for (String stockText : stocks) {
                                                            // Each parsed line is comma separated as code, name,
                                                            // quantity and average price, and needs at least
                                                            // four fields. For example, "CODE,NAME,100,12.5"
                                                            // becomes the row {NAME, "12.500", "100", "", "",
                                                            // "", "", "", CODE, "", "", ""}, and CODE is added
                                                            // to mQuotes. Locale.US keeps a dot as the decimal
                                                            // separator, so applyQuoteUpdate can read the price
                                                            // back with Double.parseDouble.
                                                            items = stockText.split(",");

                                                            stockData.add(new String[]{items[1], String.format(Locale.US, "%.3f", Double.parseDouble(items[3])), items[2], "", "", "", "", "", items[0], "", "", ""});
                                                            mQuotes.add(items[0]);
                                                        }

                                                        adapter.setItems(stockData);
                                                        adapter.notifyDataSetChanged();
                                                        // The subscription goes out only after mQuotes holds
                                                        // the new codes.
                                                        subscribeQuotes(mode);
                                                    } else {
                                                        // section for no portfolio data return
                                                        if (stockData.size() > 0) {
                                                            stockData.clear();
                                                            if (adapter != null) {
                                                                adapter.setItems(stockData);
                                                                adapter.notifyDataSetChanged();
                                                            }
                                                        }
                                                    }
                                                }
                                            });
                                        }
                                    }
                                });
                                thread.start();
                            }
                        }
                    }
                }
            });

        }
    }

    /**
     * Merges a quote update into the rows. Only containers whose "66" value equals 9999999 are
     * used; this is the id that subscribeQuotes passes to buildQuoteRequest. "66" must be present
     * because it is unboxed. The lists under "87", "3", "6", "1", "2", "153" and "250" are read as
     * parallel lists indexed by the same j.
     */
    public void applyQuoteUpdate(final ObservableStore dataContainer) {
        if (isAdded() && dataContainer != null) {
            int requestId = ((Integer) dataContainer.values.get("66"));
            if (requestId == 9999999) {
                response = dataContainer;
                ArrayList<Integer> lastPrices = (ArrayList) response.values.get("87");
                ArrayList<String> names = (ArrayList) response.values.get("3");
                ArrayList tiers = (ArrayList) response.values.get("6");
                ArrayList stockIds = (ArrayList) response.values.get("1");
                ArrayList<String> codes = (ArrayList) response.values.get("2");
                ArrayList<Integer> prevCloses = (ArrayList) response.values.get("153");
                ArrayList<String> statuses = (ArrayList) response.values.get("250");
                // "152" is optional; without it refPrice stays 0.
                ArrayList<Integer> refPrices = new ArrayList();
                if (response.values.get("152") != null) {
                    refPrices = (ArrayList) response.values.get("152");
                }

                // Each quote j is matched against every row whose code at index 8 equals
                // codes.get(j), so the work grows with the number of quotes times the number of
                // rows.
                for (int j = 0; j < names.size(); j++) {
                    for (int z = 0; z < stockData.size(); z++) {
                        if (codes.get(j).equals(stockData.get(z)[8])) {
                            String gainLoss = "0.00";

                            // gainPercent as percentage
                            String gainPercent = "0.00%";

                            // With a last price of 0, the previous close stands in as the current
                            // price. Gain/loss comes from that formatted price, the row's average
                            // price and its quantity. Gain percent is computed only when the
                            // average price is above 0; otherwise it stays "0.00%".
                            if (lastPrices.get(j) == 0) {
                                gainLoss = DateFormatter.formatGainLoss(Double.parseDouble(DateFormatter.formatPrice(prevCloses.get(j))), Double.parseDouble(stockData.get(z)[1]), Integer.parseInt(stockData.get(z)[2]));
                                if (Double.parseDouble(stockData.get(z)[1]) > 0.0) {
                                    gainPercent = DateFormatter.formatChangePercent(Double.parseDouble(stockData.get(z)[1]), Double.parseDouble(DateFormatter.formatPrice(prevCloses.get(j))));
                                }
                            } else {
                                gainLoss = DateFormatter.formatGainLoss(Double.parseDouble(DateFormatter.formatPrice(lastPrices.get(j))), Double.parseDouble(stockData.get(z)[1]), Integer.parseInt(stockData.get(z)[2]));
                                if (Double.parseDouble(stockData.get(z)[1]) > 0.0) {
                                    gainPercent = DateFormatter.formatChangePercent(Double.parseDouble(stockData.get(z)[1]), Double.parseDouble(DateFormatter.formatPrice(lastPrices.get(j))));
                                }
                            }

                            // refPrice is the "152" value when that value is positive, otherwise the
                            // "153" value. It stays 0 only when no "152" list was sent.
                            int refPrice = 0;
                            if (refPrices.size() > 0) {
                                if (refPrices.get(j) != null && refPrices.get(j) > 0) {
                                    refPrice = refPrices.get(j);
                                } else {
                                    refPrice = prevCloses.get(j);
                                }
                            }

                            // The row keeps its average price, quantity and code from
                            // showPortfolio and takes every other slot from the quote, so each
                            // update fully overwrites the previous one.
                            stockData.set(z, new String[]{names.get(j), stockData.get(z)[1], stockData.get(z)[2], DateFormatter.formatPrice(lastPrices.get(j)), gainLoss, gainPercent, String.valueOf(tiers.get(j)), String.valueOf(stockIds.get(j)), stockData.get(z)[8], DateFormatter.formatPrice(prevCloses.get(j)), statuses.get(j), DateFormatter.formatPrice(refPrice)});
                        }
                    }
                }

                adapter.setItems(stockData);
                adapter.notifyDataSetChanged();

            }
        }
    }

    /**
     * Header taps alternate the sort. From state 1001 the list is sorted with key 9999 and the
     * state moves to 1002. From 1002, 1000 or 1003 to 1006 it is sorted with key 8888 and the
     * state returns to 1001. Any other state value leaves the list unchanged.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.header1) {
            switch (currentState) {
                case 1001:
                    currentState = 1002;
                    if (stockData != null) {
                        Collections.sort(stockData, new PortfolioComparator(this, 9999));
                    }
                    if (adapter != null && stockData != null) {
                        adapter.setItems(stockData);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 1000:
                case 1003:
                case 1004:
                case 1005:
                case 1006:
                case 1002:
                    currentState = 1001;
                    if (stockData != null) {
                        Collections.sort(stockData, new PortfolioComparator(this, 8888));
                    }
                    if (adapter != null && stockData != null) {
                        adapter.setItems(stockData);
                        adapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    }

    /**
     * stockData is created before showPortfolio runs because that method reads its size. The
     * adapter is created afterwards; the early clearing branch in showPortfolio does not need it
     * because the list is still empty.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_portfolios, container, false);
        listData = (ListView) view.findViewById(R.id.portfolio_list_view);

        // define portfolio summary section textviews
        upl_val = (TextView) view.findViewById(R.id.upl_val);
        gross_val = (TextView) view.findViewById(R.id.gross_val);
        portval_val = (TextView) view.findViewById(R.id.portval_val);

        // define sort function
        RelativeLayout rlsort = (RelativeLayout) view.findViewById(R.id.header1);
        loadingWindow = (RelativeLayout) view.findViewById(R.id.loadingLayout);
        rlsort.setOnClickListener(this);
        listData.setOnItemClickListener(new PortfoliosItemClickListener(this));
        stockData = new ArrayList<>();
        // Portfolio loading starts only when login data with at least one account exists. Any
        // exception here is printed, and the view is still returned.
        try {
            if (ResponseParser.getInstance(activity).getLoginData() != null) {
                if (ResponseParser.getInstance(activity).getLoginData().getAccounts() != null) {
                    if (ResponseParser.getInstance(activity).getLoginData().getAccounts().size() > 0) {
                        showPortfolio();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        adapter = new PortfolioListAdapter(getActivity());
        adapter.setItems(stockData);
        listData.setAdapter(adapter);

        return view;
    }

    /**
     * The tab position is passed straight through as the quote mode, and only while the fragment
     * is visible and attached.
     */
    @Override
    public void onTabSelected(int pos) {
        if (!isHidden() && !isDetached()) {
            subscribeQuotes(pos);
        }
    }

    /**
     * Sends a request for the codes in mQuotes with id 9999999, the id that applyQuoteUpdate
     * accepts. An empty mQuotes is still sent.
     */
    public final void subscribeQuotes(int mode) {
        if (mQuotes != null) {
            WebSocketManager.getInstance(activity).send(DateFormatter.buildQuoteRequest(9999999, mQuotes, mode));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // While streaming, a mode 0 request is sent for the current codes before the references
        // are dropped.
        if (session.getIntervals().equals(getString(R.string.streaming))) {
            subscribeQuotes(0);
        }
        adapter = null;
        stockData = null;
        response = null;
        listData.setAdapter(null);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (session.getIntervals().equals(getString(R.string.streaming))) {
            if (hidden) {
                subscribeQuotes(0);
            } else {
                showPortfolio();
            }
        }
    }
}
