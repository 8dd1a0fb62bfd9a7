/*
 * Shows one stock's detail screen: a header with name, price and change, a pager of seven tabbed
 * pages, and buttons for buying, selling and adding the stock to favourite groups. Incoming quote
 * and trade snapshots arrive through updateQuote and updateTrades, which refresh the header and
 * also store each value on the pager adapter for its pages. Socket requests are built from
 * stockInfo.stockId and sent through WebSocketManager. Mode 1 is sent when the session interval is
 * the streaming string, 2 otherwise, and 0 when the view is hidden or destroyed. Page changes
 * resend these requests only after a 200 ms pause once scrolling has settled.
 */
package com.briletia.msebroker.activities.fragment;

import app.util.DateFormatter;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.search.news.FavGroupManager;
import app.ui.adapter.StockPagerAdapter;
import app.net.TradingApi;
import app.ui.dialog.GroupNameDialog;
import app.ui.dialog.RadioListDialog;
import app.model.ObservableStore;
import app.ui.listeners.StockFavoriteCallback;
import app.session.ResponseParser;
import app.request.WebSocketManager;
import app.request.chart.ChartQuote;
import app.request.model.StockInfo;
import app.session2.SessionPrefs;
import app.session2.UiHelper;

import com.briletia.msebroker.activities.R;
import com.briletia.msebroker.activities.custom_views.PagerSlidingTabStrip;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Must be created through newInstance with a non-null StockInfo, because onCreateView reads
 * stockInfo.stockCode without a null check.
 */
public class StockFragment
        extends BaseFragment
        implements ViewPager.OnPageChangeListener, View.OnClickListener {
    /**
     * Made visible while the favourite-group list is loading and hidden again by every response
     * callback, on hide and on destroy.
     */
    public RelativeLayout progressLayout;
    /**
     * Read from the "STOCK_INFO" argument in onCreateView; every socket request is skipped while
     * it or its stockId is null.
     */
    public StockInfo stockInfo;
    public StockPagerAdapter pagerAdapter;
    public List<String> tabTitles;
    public PagerSlidingTabStrip tabStrip;
    public ViewPager pager;
    public Button buyButton;
    public Button sellButton;
    public Button favButton;
    public TextView stockNameView;
    public TextView stockCodeView;
    public TextView stockTypeView;
    public TextView priceView;
    public TextView priceChgView;
    public TextView priceChgPerView;
    /**
     * Last position reported by onPageScrolled; the delayed idle handler switches on it, since
     * onPageSelected does nothing.
     */
    public int pageIndex;
    /**
     * Set from key "153" of a matching quote; it is the base for price colour and change unless
     * fixedPrice is positive.
     */
    public int prevClose;
    /**
     * Set from key "152"; a value of 0 or below makes resolveLevel fall back to prevClose.
     */
    public int fixedPrice = 0;
    /**
     * Starts at -1 so it differs from the 0 that buildOrderParams and the header treat as "no
     * price"; it holds the raw integer from key "87".
     */
    public int priceValue = -1;
    /**
     * Cast to a single character by buildOrderParams before the suspension test.
     */
    public int tradeStatus;

    /**
     * Passed to pagerAdapter.setInfoRecord when a price arrives.
     */
    public ObservableStore pendingQuote;
    /**
     * Passed to setFinancialRecord when the page at index 5 settles; skipped while null.
     */
    public ObservableStore lastQuote;
    public RadioListDialog favGroupDialog;
    public GroupNameDialog confirmDialog;
    public FavGroupManager favManager;
    public List<Map<String, String>> favGroupList;
    /**
     * Formatted text of the last price, null until the first price arrives, so the first value is
     * shown without the slide animation.
     */
    public String lastPriceText;
    /**
     * True while the pager is between pages; the delayed idle handler does nothing while it is
     * set.
     */
    public boolean pageScrolling;

    @Override
    public void onClick(View v) {
        // The favourite button is handled first and returns on its own; the buy and sell branches
        // share the step that opens the trade screen.
        int interface_id = v.getId();
        if (interface_id == R.id.btnFav) {
            if (stockInfo != null) {
                favManager = FavGroupManager.getInstance();
                requestFavGroups();
            }
            return;
        }
        int action_code;
        if (interface_id == R.id.btnBuy) {
            if (stockInfo == null) return;
            // A buy defaults to the adapter's sell price and a sell to its buy price; both best
            // prices are copied either way so the trade screen gets the two sides.
            stockInfo.defaultPrice = pagerAdapter.getSellPrice();
            stockInfo.bestBuyPrice = pagerAdapter.getBuyPrice();
            stockInfo.bestSellPrice = pagerAdapter.getSellPrice();
            action_code = 1;
        } else if (interface_id == R.id.btnSell) {
            if (stockInfo == null) return;
            stockInfo.defaultPrice = pagerAdapter.getBuyPrice();
            stockInfo.bestBuyPrice = pagerAdapter.getBuyPrice();
            stockInfo.bestSellPrice = pagerAdapter.getSellPrice();
            action_code = 2;
        } else {
            return;
        }
        // Action code 1 is passed for buy and 2 for sell; stockInfo is passed after being changed
        // above.
        TradeFragment tradeFragment =
                TradeFragment.newInstance(action_code, stockInfo);
        activity.showFragment(tradeFragment, -1, false);
    }


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_stock, container, false);
        // Without arguments stockInfo stays null and the adapter creation below throws on
        // stockCode.
        if (getArguments() != null) {
            stockInfo = (StockInfo) getArguments().getSerializable("STOCK_INFO");
        }
        stockNameView = root.findViewById(R.id.stockName);
        stockCodeView = root.findViewById(R.id.stockCode);
        stockTypeView = root.findViewById(R.id.stockType);
        priceView = root.findViewById(R.id.price);
        priceChgPerView = root.findViewById(R.id.priceChgPer);
        priceChgView = root.findViewById(R.id.priceChg);
        tabStrip = root.findViewById(R.id.tabs);
        pager = root.findViewById(R.id.pager);
        favButton = root.findViewById(R.id.btnFav);
        buyButton = root.findViewById(R.id.btnBuy);
        sellButton = root.findViewById(R.id.btnSell);
        progressLayout = root.findViewById(R.id.searchProgress);

        // The same font is requested once for each of the three buttons.
        buyButton.setTypeface(UiHelper.getInstance().getFont(activity, "font/Roboto-Bold.ttf"));
        sellButton.setTypeface(UiHelper.getInstance().getFont(activity, "font/Roboto-Bold.ttf"));
        favButton.setTypeface(UiHelper.getInstance().getFont(activity, "font/Roboto-Bold.ttf"));

        ((GradientDrawable) buyButton.getBackground()).setColor(UiHelper.resolveThemeAttr(activity, R.attr.up_text_color));
        ((GradientDrawable) sellButton.getBackground()).setColor(UiHelper.resolveThemeAttr(activity, R.attr.down_text_color));

        // The order of these titles matches the page indexes 0 to 6 that the idle handler switches
        // on, so adding or reordering a tab must update those cases too.
        tabTitles = new ArrayList<>();
        tabTitles.add(getString(R.string.market_depth));
        tabTitles.add(getString(R.string.quote));
        tabTitles.add(getString(R.string.info));
        tabTitles.add(getString(R.string.trade_details));
        tabTitles.add(getString(R.string.chart));
        tabTitles.add(getString(R.string.financial_info));
        tabTitles.add(getString(R.string.news));

        // The adapter gets the child fragment manager so its pages belong to this fragment, and it
        // receives the same stockInfo object as this fragment.
        pagerAdapter =
                new StockPagerAdapter(getChildFragmentManager(), tabTitles,
                        stockInfo.stockCode);
        pagerAdapter.stockInfo = stockInfo;

        // Keeps one page on each side of the current page alive, so a neighbour page's fragment
        // may still be added when its data arrives.
        pager.setOffscreenPageLimit(1);
        pager.setAdapter(pagerAdapter);

        tabStrip.setAllCaps(false);
        tabStrip.setTextSize((int) getResources().getDimension(R.dimen._13sdp));
        tabStrip.setTabBackground(0);
        tabStrip.setViewPager(pager);
        // Runs after setViewPager so the tab views already exist; the first tab starts
        // highlighted.
        highlightTab(0);
        tabStrip.setOnPageChangeListener(this);
        favButton.setOnClickListener(this);
        buyButton.setOnClickListener(this);
        sellButton.setOnClickListener(this);

        // The first request matches the session interval: mode 1 when it equals the streaming
        // string, mode 2 otherwise.
        if (session.getIntervals().equals(getString(R.string.streaming))) {
            sendStockRequest(1);
        } else {
            sendStockRequest(2);
        }
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only in streaming mode are mode 0 requests sent and the adapter emptied and detached
        // from the pager.
        if (session.getIntervals().equals(getString(R.string.streaming))) {
            sendStreamingSetting(0);
            sendStockRequest(0);
            if (pagerAdapter != null) {
                pagerAdapter.refreshManual();
                // Drop the adapter's references to its pages and their data
                pagerAdapter.priceRecord = null;
                pagerAdapter.infoRecord = null;
                pagerAdapter.timeSalesRecord = null;
                pagerAdapter.tradeRecord = null;
                pagerAdapter.quoteRecordTwo = null;
                pagerAdapter.financialRecord = null;
                pagerAdapter.quoteFragment = null;
                pagerAdapter.depthFragment = null;
                pagerAdapter.infoFragment = null;
                pagerAdapter.chartFragment = null;
                pagerAdapter.financialFragment = null;
                pagerAdapter.timeSalesFragment = null;
                pagerAdapter = null;
                // Detaching the adapter comes after the adapter field is cleared; the pager no
                // longer holds the old pages either.
                pager.setAdapter(null);
            }
        }
        // Open dialogs are dismissed before their fields are cleared, so no dialog stays on screen
        // after the view is gone.
        if (favGroupDialog != null && favGroupDialog.isShowing()) {
            favGroupDialog.dismiss();
        }
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
        favGroupList = null;
        favGroupDialog = null;
        confirmDialog = null;
        favManager = null;
        // A pending favourite request can leave the progress overlay visible, so it is hidden here
        // as well.
        if (progressLayout != null) {
            progressLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onHiddenChanged(boolean isHidden) {
        super.onHiddenChanged(isHidden);
        // Hiding sends mode 0 only in streaming mode; the chart is released and dialogs closed in
        // either mode.
        if (isHidden) {
            // session is checked for null only here; the show branch below reads it directly.
            if (session != null && session.getIntervals().equals(getString(R.string.streaming))) {
                sendStreamingSetting(0);
                sendStockRequest(0);
                if (pagerAdapter != null) {
                    pagerAdapter.refreshManual();
                }
            }
            if (pagerAdapter != null) {
                pagerAdapter.releaseChart();
            }
            if (favGroupDialog != null && favGroupDialog.isShowing()) {
                favGroupDialog.dismiss();
            }
            if (confirmDialog != null && confirmDialog.isShowing()) {
                confirmDialog.dismiss();
            }
            if (progressLayout != null) {
                progressLayout.setVisibility(View.GONE);
            }
        } else {
            // Showing again resends the mode that onCreateView chose, and in streaming mode also
            // asks the adapter to update its interval.
            if (session.getIntervals().equals(getString(R.string.streaming))) {
                sendStreamingSetting(1);
                sendStockRequest(1);
                if (pagerAdapter != null) {
                    pagerAdapter.updateInterval();
                }
            } else {
                sendStreamingSetting(2);
                sendStockRequest(2);
            }
            // The chart is reloaded in both modes, pairing with releaseChart in the hide branch.
            if (pagerAdapter != null) {
                pagerAdapter.reloadChart();
            }
        }
    }

    /**
     * Builds the chart header from what the header views show now, not from a stored quote.
     */
    public ChartQuote buildOrderParams() {
        ChartQuote quote = new ChartQuote();
        quote.price = priceView.getText().toString();
        // A priceValue of 0 shows "-" for both change fields; the initial -1 still copies the view
        // text.
        if (priceValue == 0) {
            quote.priceChg = "-";
        } else {
            quote.priceChg = priceChgView.getText().toString();
        }
        if (priceValue == 0) {
            quote.priceChgPer = "-";
        } else {
            quote.priceChgPer = priceChgPerView.getText().toString();
        }
        quote.stockCode = stockInfo.stockCode;
        quote.stockName = stockInfo.stockName;
        quote.securityId = stockInfo.stockId;
        // The market name comes from the numeric marketCode: for example "750" gives "leap", "450"
        // gives "ace" and "300" or "500" gives "main"; a non-numeric code makes parseInt throw.
        if (Integer.parseInt(stockInfo.marketCode) >= 700) {
            quote.market = "leap";
        } else if (Integer.parseInt(stockInfo.marketCode) >= 400 && Integer.parseInt(stockInfo.marketCode) < 500) {
            quote.market = "ace";
        } else {
            quote.market = "main";
        }
        // tradeStatus is turned into a one-character string. When DateFormatter.isSuspended accepts it, "suspend"
        // overrides the market chosen from the code.
        if (DateFormatter.isSuspended(String.valueOf((char) tradeStatus))) {
            // This test runs last, so a suspended stock is reported as "suspend" whatever its
            // market code.
            quote.market = "suspend";
        }
        quote.chartType = "CHART_STOCK";
        return quote;
    }

    /**
     * Returns 0 before the view is created, when pager is still null.
     */
    public int getCurrentPage() {
        return pager != null ? pager.getCurrentItem() : 0;
    }

    /**
     * Static form of sendStockRequest for callers holding a fragment reference.
     */
    public static void requestStreamMode(StockFragment fragment, int mode) {
        fragment.sendStockRequest(mode);
    }

    /**
     * Stores the stock under "STOCK_INFO", the key onCreateView reads back.
     */
    public static StockFragment newInstance(StockInfo stock) {
        StockFragment fragment = new StockFragment();
        Bundle args = new Bundle();
        args.putSerializable("STOCK_INFO", stock);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                              int positionOffsetPixels) {
        // Because onPageSelected is empty, this is where pageIndex and the tab highlight follow
        // the pager, updated on every scroll frame.
        this.pageIndex = position;
        highlightTab(position);
        // Stays true while any offset remains; for example offset 0.4 sets it, and resting exactly
        // on a page at offset 0 and 0 pixels clears it.
        this.pageScrolling = !(positionOffset == 0.0F) || !(positionOffsetPixels == 0);
    }

    @Override
    public void onPageScrollStateChanged(final int state) {
        // State 0 is ViewPager's idle state; the work waits 200 ms so a drag that starts again in
        // that time sets pageScrolling and cancels it.
        if (state == 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (pageScrolling) return;
                    try {
                        // Each case drives the stream for the page at that index, in the order of
                        // tabTitles.
                        switch (pageIndex) {
                            // The first page gets the stream setting for the current interval
                            // rather than a stock request.
                            case 0:
                                if (session.getIntervals().equals(getString(R.string.streaming))) {
                                    sendStreamingSetting(1);
                                } else {
                                    sendStreamingSetting(2);
                                }
                                break;

                            // Both pages resend the stock request; in streaming mode the stream
                            // setting is then set to 0 and the adapter is refreshed.
                            case 1:
                            case 2:
                                if (session.getIntervals().equals(getString(R.string.streaming))) {
                                    sendStockRequest(1);
                                } else {
                                    sendStockRequest(2);
                                }
                                if (session.getIntervals().equals(getString(R.string.streaming))) {
                                    sendStockRequest(1);
                                } else {
                                    sendStockRequest(2);
                                }
                                if (session.getIntervals().equals(getString(R.string.streaming))) {
                                    sendStreamingSetting(0);
                                }
                                if (pagerAdapter == null) break;
                                pagerAdapter.refreshManual();
                                break;

                            // The trade details page turns the stream setting to 0 and resets its
                            // list before requesting trades again.
                            case 3:
                                if (session.getIntervals().equals(getString(R.string.streaming))) {
                                    sendStreamingSetting(0);
                                }
                                if (pagerAdapter != null) {
                                    if (pagerAdapter.timeSalesFragment != null
                                            && pagerAdapter.timeSalesFragment.isAdded()) {
                                        // The paging fields are reset only when the page fragment
                                        // is added; otherwise just the chart is released and
                                        // prevClose handed to the adapter.
                                        StockTDFragment tradeDetails = pagerAdapter.timeSalesFragment;
                                        tradeDetails.firstLoad = true;
                                        // Reset the paging fields before the stream is requested again so the trade
                                        // list is rebuilt from an empty state rather than appended
                                        // to.
                                        tradeDetails.threshold = -1;
                                        tradeDetails.lastIndex = 0;
                                        tradeDetails.pendingCount = 0;
                                        tradeDetails.onTabSelected(3);
                                    }
                                    pagerAdapter.releaseChart();
                                    pagerAdapter.setPrevClose(prevClose);
                                }
                                // The trade list is asked for with the numeric stock id and -1,
                                // sent whether or not the page fragment is present.
                                if (stockInfo != null && stockInfo.stockId != null) {
                                    WebSocketManager.getInstance(activity)
                                            .send(DateFormatter.tradeListRequest(Integer.parseInt(stockInfo.stockId), -1));
                                }
                                break;

                            // The chart page turns the stream setting to 0 in streaming mode and
                            // refreshes the adapter; it returns instead of breaking, which ends
                            // the run the same way.
                            case 4:
                                if (session.getIntervals().equals(getString(R.string.streaming))) {
                                    sendStreamingSetting(0);
                                }
                                if (pagerAdapter == null) return;
                                pagerAdapter.refreshManual();
                                break;

                            // The financial page resends the stock request and passes the header
                            // price: "-" becomes 0.0, any other text is parsed as a double.
                            case 5:
                                if (session.getIntervals().equals(getString(R.string.streaming))) {
                                    sendStockRequest(1);
                                } else {
                                    sendStockRequest(2);
                                }
                                if (lastQuote != null && pagerAdapter != null) {
                                    if (!priceView.getText().toString().equals("-"))
                                        pagerAdapter.setFinancialRecord(lastQuote, Integer.parseInt(stockInfo.stockId),
                                                Double.parseDouble(priceView.getText().toString()));
                                    else {
                                        pagerAdapter.setFinancialRecord(lastQuote, Integer.parseInt(stockInfo.stockId), 0.0D);
                                    }
                                }
                                if (pagerAdapter != null) {
                                    pagerAdapter.releaseChart();
                                }
                                break;
                        }

                    } catch (Exception e) {
                        // Any exception, such as a number that does not parse, only prints its
                        // trace and skips the rest of that case.
                        e.printStackTrace();
                    }
                }
            }, 200L);
        }
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onLoadData() {
        // The chart is reloaded only when the adapter still exists, that is after onCreateView and
        // before it is cleared in onDestroyView.
        if (pagerAdapter != null) pagerAdapter.reloadChart();
    }

    @Override
    public void onTabSelected(int position) {
        // Runs on the UI thread and does nothing while the fragment is hidden or detached, or when
        // activity is null.
        if (activity != null) activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ((!isHidden()) && (!isDetached())) {
                    try {
                        // session is fetched again if it is null, so the interval check below can
                        // run.
                        if (session == null)
                            session = SessionPrefs.getInstance(activity);
                        // Streaming sends mode 1; otherwise mode 0 is sent first and then mode 2.
                        if (session.getIntervals().equals(getString(R.string.streaming))) {
                            StockFragment.requestStreamMode(StockFragment.this, 1);
                        } else {
                            StockFragment.requestStreamMode(StockFragment.this, 0);
                            StockFragment.this.sendStockRequest(2);
                        }
                        // Only pages 0 and 3 take extra steps here; page 0 mirrors the stock
                        // request order with the stream setting.
                        switch (pageIndex) {
                            case 0:
                                if (session.getIntervals().equals(getString(R.string.streaming))) {
                                    sendStreamingSetting(1);
                                } else {
                                    sendStreamingSetting(0);
                                    sendStreamingSetting(2);
                                }
                                break;
                            case 3:
                                pagerAdapter.updateInterval();
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Expects the strip's first child to be a LinearLayout of TextView tabs; only the tab at
     * position gets the selected colour.
     */
    public void highlightTab(int position) {
        LinearLayout tabsContainer = (LinearLayout) tabStrip.getChildAt(0);
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tabChild = (TextView) tabsContainer.getChildAt(i);
            tabChild.setTextColor(UiHelper.resolveThemeAttr(activity,
                    i == position ? R.attr.selected_tab_color : R.attr.unselected_tab_color));
        }
    }

    /**
     * Shows the overlay, fetches the favourite groups and opens a dialog listing them with this
     * stock's membership.
     */
    public final void requestFavGroups() {
        if (progressLayout != null) {
            progressLayout.setVisibility(View.VISIBLE);
        }
        TradingApi api = new TradingApi(activity, 1);
        api.callback = new TradingApi.TradingCallback() {
            @Override
            public void onServerError(String response) {
                // Each callback checks isAdded first, because the response may arrive after the
                // fragment has left its activity.
                if (!isAdded()) return;
                if (progressLayout != null) {
                    progressLayout.setVisibility(View.GONE);
                }
                showLoading(response);
            }

            @Override
            public void onError(Throwable error) {
                if (!isAdded()) return;
                if (progressLayout != null) {
                    progressLayout.setVisibility(View.GONE);
                }
                // A timeout shows the timeout text through showLoading; any other failure shows
                // the no-network notice.
                if ((error instanceof SocketTimeoutException))
                    showLoading(getString(R.string.connection_timeout));
                else {
                    activity.showNotice(getString(R.string.no_network));
                }
            }

            @Override
            public void onSuccess(String rawResponse) {
                if (!isAdded()) return;
                if (progressLayout != null) {
                    progressLayout.setVisibility(View.GONE);
                }
                // A blank body is ignored after the overlay is hidden, and no dialog opens.
                if (rawResponse.trim().equals(""))
                    return;
                // A body containing "SESSEXPD" is handed to the session-expiry parser and logs the
                // user out instead of listing groups.
                if (rawResponse.contains("SESSEXPD")) {
                    ResponseParser.getInstance(activity)
                            .parseSessionExpiry(rawResponse);
                    activity.logout(false);
                    return;
                }
                // favManager is null when onDestroyView ran, or when the button did not set it, so
                // it is fetched again before parsing.
                if (favManager == null)
                    favManager = FavGroupManager.getInstance();
                favManager.parse(rawResponse);
                favGroupList = favManager.groups;

                // Each row is {name, ID, "0", flag}, where the flag is "1" when the group's Stocks
                // text contains this stock code as a substring.
                List<String[]> items = new ArrayList<>();
                if (favGroupList != null) {
                    for (int i = 0; i < favGroupList.size(); i++) {
                        Map map = (Map) favGroupList.get(i);
                        String value = "0";
                        String stocks = (String) map.get("Stocks");
                        if ((stocks != null) && (stocks.contains(stockInfo.stockCode))) {
                            value = "1";
                        }
                        String name = (String) map.get("Name");
                        // Names longer than 20 characters are cut: a 25-character name becomes its
                        // first 20 characters followed by "...".
                        if (name.length() > 20)
                            name = name.substring(0, 20) + "...";
                        String[] item = {name, (String) map.get("ID"), "0", value};
                        items.add(item);
                    }
                    // The add-new row, with ID "-1", is added only when there are fewer than 10
                    // rows, so nine groups get it and ten do not.
                    if (items.size() < 10) {
                        items.add(new String[]{getString(R.string.add_new_fav_group), "-1", "0", "0"});
                    }

                }

                // An open dialog is closed before it is replaced, so only one list is shown at a
                // time.
                if ((favGroupDialog != null) && (favGroupDialog.isShowing()))
                    favGroupDialog.dismiss();
                favGroupDialog = new RadioListDialog(activity, items, new StockFavoriteCallback(StockFragment.this));

                favGroupDialog.show();
            }
        };

        // The request runs through TradingApi's enqueue; the callback above handles all of its
        // outcomes.
        api.enqueue(api.service.requestFavGroupList());
    }

    // Sends the stream setting for this stock over the socket
    public final void sendStreamingSetting(int setting) {
        if (stockInfo != null && stockInfo.stockId != null) {
            // Placeholders are replaced in the template text, so the stock id and setting are
            // inserted as given, without quoting.
            String request = "{\"data\":{\"66\":122,\"67\":[SETTING],\"1\":[STOCK_INDEX]},\"mt\":\"RP\"}"
                    .replace("[STOCK_INDEX]", stockInfo.stockId).replace("[SETTING]", "" + setting);
            WebSocketManager.getInstance(activity).send(request);
        }
    }

    public final void sendStockRequest(int mode) {
        // Nothing is sent until stockInfo with its id is known.
        if (stockInfo != null && stockInfo.stockId != null) {
            // The mode goes into the request built by DateFormatter.buildRequest together with the
            // fixed arguments "7003" and "0"s.
            String request = DateFormatter.buildRequest("7003", mode, stockInfo.stockId, "0", "0", "0");
            WebSocketManager.getInstance(activity).send(request);
        }
    }

    /**
     * Applies one quote snapshot to the header and to the pager pages; keys absent from the
     * snapshot leave their values unchanged.
     */
    public void updateQuote(ObservableStore quote) {
        if (!isAdded()) return;
        if ((stockInfo == null) || (stockInfo.stockId == null)) return;
        // Snapshots whose key "1" differs from this stock's numeric id are ignored; a missing key
        // "1" would throw when unboxed.
        if (((Integer) quote.values.get("1")) != Integer.parseInt(stockInfo.stockId))
            return;
        if (quote.values.get("153") != null) {
            prevClose = (Integer) quote.values.get("153");
        }
        if (quote.values.get("152") != null) {
            fixedPrice = (Integer) quote.values.get("152");
        }

        // The header price and colours change only when key "87" is present.
        if (quote.values.get("87") != null) {
            priceValue = (Integer) quote.values.get("87");

            int price = (Integer) quote.values.get("87");
            String strPrice;
            if (lastPriceText == null) {
                lastPriceText = DateFormatter.formatPrice(price);
                priceView.setText(DateFormatter.formatPrice(price));
            } else {
                strPrice = DateFormatter.formatPrice(price);
                // Values are compared as floats, so text such as "1.50" and "1.5" counts as equal
                // and does not animate; the text is still replaced.
                if (Float.parseFloat(lastPriceText) != Float.parseFloat(strPrice)) {
                    lastPriceText = strPrice;
                    Animation animation = AnimationUtils.loadAnimation(activity, R.anim.anim_slide_down);
                    animation.setDuration(500L);

                    priceView.startAnimation(animation);
                    priceChgView.startAnimation(animation);
                    priceChgPerView.startAnimation(animation);
                }
                priceView.setText(strPrice);
            }
            if (pagerAdapter != null) {
                // The adapter gets the header text parsed as a double, or 0.0 when it shows "-";
                // this runs before a zero price is replaced below.
                pagerAdapter.setInfoRecord(pendingQuote, priceView.getText().toString().equals("-") ? 0.0D
                        : Double.parseDouble(priceView.getText().toString()));
            }
            // A zero price shows the formatted prevClose, or "-" when that is also 0, with neutral
            // colours.
            if (price == 0) {
                if (prevClose != 0)
                    priceView.setText(DateFormatter.formatPrice(prevClose));
                else
                    priceView.setText("-");
                priceView.setTextColor(UiHelper.resolveThemeAttr(activity, R.attr.unchange_text_color));
                priceChgView.setTextColor(UiHelper.resolveThemeAttr(activity, R.attr.unchange_text_color));
                priceChgPerView.setTextColor(UiHelper.resolveThemeAttr(activity, R.attr.unchange_text_color));
            } else if (price > resolveLevel(prevClose)) {
                priceView.setTextColor(UiHelper.resolveThemeAttr(activity, R.attr.up_text_color));
            } else if (price < resolveLevel(prevClose)) {
                priceView.setTextColor(UiHelper.resolveThemeAttr(activity, R.attr.down_text_color));
            } else {
                priceView.setTextColor(UiHelper.resolveThemeAttr(activity, R.attr.unchange_text_color));
            }

            // Change and percent use resolveLevel: price 1050 with prevClose 1000 and fixedPrice 0
            // gives a change of 50 shown with "+"; with fixedPrice 1020 it gives 30.
            if (price > 0) {
                strPrice = String.valueOf(DateFormatter.formatChangePercent(price, resolveLevel(prevClose)));
                // A change of 0 goes to the else branch below, so the inner unchanged colour case
                // is reached only from this guard.
                int change = price - resolveLevel(prevClose);
                if (change != 0) {
                    String changeStr = String.valueOf(DateFormatter.formatPrice(change));
                    if (change > 0) {
                        changeStr = "+" + changeStr;
                        priceChgView.setTextColor(UiHelper.resolveThemeAttr(activity, R.attr.up_text_color));
                        priceChgPerView.setTextColor(UiHelper.resolveThemeAttr(activity, R.attr.up_text_color));
                    } else if (change < 0) {
                        priceChgView.setTextColor(UiHelper.resolveThemeAttr(activity, R.attr.down_text_color));
                        priceChgPerView.setTextColor(UiHelper.resolveThemeAttr(activity, R.attr.down_text_color));
                    } else {
                        priceChgView.setTextColor(UiHelper.resolveThemeAttr(activity, R.attr.unchange_text_color));
                        priceChgPerView.setTextColor(UiHelper.resolveThemeAttr(activity, R.attr.unchange_text_color));
                    }
                    priceChgView.setText(changeStr);
                    priceChgPerView.setText(strPrice);
                } else {
                    priceChgView.setText("-");
                    priceChgPerView.setText("-");
                    priceChgView.setTextColor(UiHelper.resolveThemeAttr(activity, R.attr.unchange_text_color));
                    priceChgPerView.setTextColor(UiHelper.resolveThemeAttr(activity, R.attr.unchange_text_color));
                }
            } else {
                priceChgView.setText("-");
                priceChgPerView.setText("-");
                priceChgView.setTextColor(UiHelper.resolveThemeAttr(activity, R.attr.unchange_text_color));
                priceChgPerView.setTextColor(UiHelper.resolveThemeAttr(activity, R.attr.unchange_text_color));
            }
        }
        if (quote.values.get("88") != null) {
            int data = (Integer) quote.values.get("88");
            if ((pagerAdapter.depthFragment != null) && (pagerAdapter.depthFragment.isAdded()))
                pagerAdapter.depthFragment.setLastDoneQty(data);
            pagerAdapter.lastDoneQty = data;
        }
        if (quote.values.get("92") != null) {
            // The integer is taken as a character code and turned into a one-character string.
            String side = String.valueOf((char) ((Integer) quote.values.get("92")).intValue());
            if ((pagerAdapter.depthFragment != null) && (pagerAdapter.depthFragment.isAdded()))
                pagerAdapter.depthFragment.setSide(side);
            pagerAdapter.lastDoneSide = side;
        }
        if ((quote.values.get("114") != null) &&
                (quote.values.get("117") != null) &&
                (quote.values.get("120") != null) &&
                (quote.values.get("123") != null)) {
            // The rate is the share of key "114" plus key "120" in the sum of all four: values 10,
            // 30, 50 and 10 give a total of 100 and "60".
            int iepv = (Integer) quote.values.get("114");
            int bid = (Integer) quote.values.get("117");
            int ask = (Integer) quote.values.get("120");
            int invalid = (Integer) quote.values.get("123");
            int total = bid + iepv + ask + invalid;
            // A total of 0 leaves the rate unchanged, which also avoids dividing by zero.
            if (total != 0) {
                int perIepv = (int) Math.round(((double) iepv + (double) ask) * 100.0D / total);
                String iepvVal = String.valueOf(perIepv);
                if ((pagerAdapter.depthFragment != null) && (pagerAdapter.depthFragment.isAdded()))
                    pagerAdapter.depthFragment.setChangeRate(iepvVal);
                pagerAdapter.changeRate = iepvVal;
            }
        }

        // The quote page is updated only when added, but the adapter always keeps the latest
        // snapshot and priceValue.
        if ((pagerAdapter.quoteFragment != null) && (pagerAdapter.quoteFragment.isAdded()))
            pagerAdapter.quoteFragment.updateQuote(quote, priceValue);
        pagerAdapter.quoteRecordTwo = quote;
        pagerAdapter.priceValue = priceValue;
        if (quote.values.get("91") != null) {
            // Formatted with 0 passed to formatNumber; a null result still overwrites the
            // adapter's transCount.
            String nominal = DateFormatter.formatNumber(String.valueOf(quote.values.get("91")), 0);
            if ((pagerAdapter.quoteFragment != null) && (pagerAdapter.quoteFragment.isAdded())) {
                if (nominal != null) {
                    // trans is a static field, so it is shared by every StockQuoteFragment2
                    // instance.
                    StockQuoteFragment2.trans = nominal;
                    // After the static value is set, the quote page redraws its rows.
                    if (pagerAdapter.quoteFragment.isAdded()) {
                        pagerAdapter.quoteFragment.refreshRows();
                    }
                }
            }
            // Kept on the adapter even when the quote page is not added.
            pagerAdapter.transCount = nominal;
        }
    }

    public void updateTrades(ObservableStore quote) {
        if (!isAdded()) return;
        if (pagerAdapter != null) {
            // stockInfo.stockId must be numeric here, or parseInt throws.
            int stockId = Integer.parseInt(stockInfo.stockId);
            // The snapshot goes to the trade details page only when it is added, and is kept on
            // the adapter together with the stock id either way.
            if ((pagerAdapter.timeSalesFragment != null) && (pagerAdapter.timeSalesFragment.isAdded()))
                pagerAdapter.timeSalesFragment.onDetailSnapshot(quote);
            pagerAdapter.timeSalesRecord = quote;
            pagerAdapter.stockId = stockId;
        }
    }

    // Reference price: the fixed price when one is set, else the given price
    public final int resolveLevel(int price) {
        // For example fixedPrice 1020 returns 1020 for any price; fixedPrice 0 with price 1000
        // returns 1000.
        return fixedPrice > 0 ? fixedPrice : price;
    }
}
