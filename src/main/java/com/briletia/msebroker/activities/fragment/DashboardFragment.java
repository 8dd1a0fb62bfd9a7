/*
 * Drives a dashboard screen: a header pager of market child fragments above a list of widget rows
 * (favorite groups, an order-status row, a portfolio row and a trailing add row). Group
 * definitions load through TradingApi into GroupLoadCallback, GroupFetchTask and GroupApplyTask,
 * which fill groups and rebuild favoriteGroups. Order status and portfolio holdings are fetched by
 * requestIndices and requestPortfolioData, parsed on worker threads and applied back on the UI
 * thread. Live quotes arrive in onStreamMessage and go to updater threads according to their
 * request id. Hiding, destroying or switching tabs sends quote requests through WebSocketManager,
 * with a type taken from the session's interval setting or from the tab.
 */
package com.briletia.msebroker.activities.fragment;

import app.util.AppHelper;
import app.util.DateFormatter;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import app.search.favorites.FavoritesManager;
import app.search.news.FavGroupManager;
import app.ui.adapter.MarketPagerAdapter;
import app.ui.adapter.WidgetListAdapter;
import app.ui.adapter.OrderStatusUpdater;
import app.ui.adapter.PortfolioUpdater;
import app.ui.adapter.FavoriteUpdater;
import app.net.TradingApi;
import app.network.parser.OrderStatusParser;
import app.ui.dialog.GroupNameDialog;
import app.ui.dialog.RadioListDialog;
import app.ui.dialog.OptionListDialog;
import app.model.ObservableStore;
import app.ui.listeners.DashboardPageListener;
import app.ui.listeners.DashboardWidgetClickListener;
import app.ui.listeners.DashboardCallback;
import app.ui.listeners.FavouriteGroupCallback;
import app.ui.listeners.AddFavouriteGroupCallback;
import app.session.ResponseParser;
import app.request.WebSocketManager;
import app.session2.SessionPrefs;
import app.session2.UiHelper;

import com.briletia.msebroker.activities.R;
import com.briletia.msebroker.activities.api.parser.data.OrderStatusModel;
import com.viewpagerindicator.CirclePageIndicator;

import java.lang.reflect.Field;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are public so the listener, callback and task classes can read and replace them directly;
 * onDestroyView nulls most of them, so code that runs after it must cope with nulls.
 */
public class DashboardFragment extends BaseFragment {

    public View headerView;
    public ListView listView;
    public ViewPager pager;
    public CirclePageIndicator pageIndicator;

    public LayoutInflater inflater;
    public WidgetListAdapter adapter;
    /**
     * Rows shown by the widget list. onCreateView seeds it with a single add-type entry, and the
     * insert methods place new rows before the last entry so that entry stays at the end.
     */
    public List<Map<String, String>> favoriteGroups;

    public MarketPagerAdapter pagerAdapter;
    public FavoritesManager favoriteStore;
    /**
     * Shared FavGroupManager instance; GroupFetchTask parses into it, and GroupLoadCallback
     * fetches it again if onDestroyView has cleared this field.
     */
    public FavGroupManager dataStore;

    /**
     * Portfolio symbols subscribed under request id 9999998, at most five, rebuilt by
     * requestPortfolioData and sent again with type 0 when the screen is hidden or destroyed.
     */
    public ArrayList<String> symbols = new ArrayList<>();
    /**
     * Favorite group maps keyed "ID", "Name" and "Stocks". GroupFetchTask assigns the
     * FavGroupManager's own list here on a worker thread, so clearing this list also empties that
     * one.
     */
    public List<Map<String, String>> groups;

    /**
     * Set by pauseStreaming and cleared when requestPortfolioData gets a non-blank response; while
     * true, onStreamMessage drops portfolio messages.
     */
    public boolean suppressUpdates = false;

    public OptionListDialog dialog;
    public RadioListDialog groupDialog;
    public GroupNameDialog portfolioDialog;

    /**
     * Comma-separated holding lines from ResponseParser.stockTexts, written on a worker thread in
     * requestPortfolioData and read afterwards on the UI thread.
     */
    public List<String> symbolIds;
    /**
     * Nine-column portfolio rows built in requestPortfolioData and handed to each PortfolioUpdater
     * together with the stream data.
     */
    public List<String[]> rows;

    /**
     * Copies the given orders, keeps at most the first five and hands them to an
     * OrderStatusUpdater on a new thread. A null list yields an empty list, which is still posted.
     */
    public static void setRecentOrders(DashboardFragment fragment, List<OrderStatusModel> arrayList) {
        List<OrderStatusModel> orderStatuses = new ArrayList<>();
        OrderStatusModel orderStatusModel;
        if (arrayList != null) {
            for (int i = 0; i < arrayList.size(); i++) {
                orderStatusModel = arrayList.get(i);
                orderStatuses.add(orderStatusModel);
            }

            // Trims from the end: with 8 orders delta is 3, so three removals leave entries 0 to
            // 4.
            if (orderStatuses.size() > 5) {
                int delta = orderStatuses.size() - 5;
                for (int i = 0; i < delta; i ++) orderStatuses.remove(orderStatuses.size() - 1);
            }
        }

        // Without an adapter, as after onDestroyView, the orders are dropped.
        if (fragment.adapter != null) {
            Thread thread = new Thread(new OrderStatusUpdater(fragment.adapter, orderStatuses));
            thread.start();
        }
    }

    /**
     * Asks the server to create a group with this name; the result is handled by an
     * AddFavouriteGroupCallback bound to this fragment.
     */
    public static void createFavoriteGroup(DashboardFragment fragment, String name) {
        new TradingApi(fragment.activity, 1).createFavGroup(new AddFavouriteGroupCallback(fragment), name);
    }

    /**
     * Builds one dialog row per loaded group as {name, ID, "0", selected}, where selected is "1"
     * when favoriteStore already holds a favorite with that group ID. It then shows the rows in a
     * fresh RadioListDialog whose choices go to FavouriteGroupCallback.
     */
    public static void showFavoriteGroupDialog(DashboardFragment fragment) {
        List<String[]> rows = new ArrayList<>();
        if (fragment.groups != null) {
            for (int i = 0; i < fragment.groups.size(); i++) {
                Map<String, String> map = fragment.groups.get(i);
                String selected = "0";
                if (fragment.favoriteStore.hasFavorite(fragment.getString(R.string.type_favorite), map.get("ID"))) {
                    selected = "1";
                }
                String name = map.get("Name");
                // Long names are cut: a 25-character name keeps its first 20 characters plus
                // "...", 23 characters in all.
                if (name.length() > 20) {
                    name = name.substring(0, 20) + "...";
                }

                String[] ori = new String[]{name,
                        map.get("ID"),
                        "0",
                        selected
                };
                rows.add(ori);
            }

            // The "-1" row for adding a group is offered only while fewer than 10 groups exist;
            // with no groups loaded it is the only row.
            if (rows.size() < 10) {
                rows.add(new String[]{fragment.getString(R.string.add_new_fav_group),
                        "-1",
                        "0",
                        "0"
                });
            }
        } else {
            rows.add(new String[]{fragment.getString(R.string.add_new_fav_group),
                    "-1",
                    "0",
                    "0"
            });
        }

        // An open dialog is dismissed before the field is replaced, so no earlier dialog is left
        // showing without a reference to it.
        if (fragment.groupDialog != null && fragment.groupDialog.isShowing()) {
            fragment.groupDialog.dismiss();
        }
        fragment.groupDialog = new RadioListDialog(fragment.activity, rows, new FavouriteGroupCallback(fragment), true);
        fragment.groupDialog.title = fragment.getString(R.string.favorite_group);
        fragment.groupDialog.show();
    }

    /**
     * Refreshes the header pages. The indices child is refreshed only while it is added, and its
     * chart page is reloaded from the bundled asset. The market summary child is reloaded whenever
     * it exists.
     */
    @Override
    public void onLoadData() {
        if (pagerAdapter != null) {
            if (pagerAdapter.indicesFragment != null && pagerAdapter.indicesFragment.isAdded()) {
                pagerAdapter.indicesFragment.onRefresh();
                if (pagerAdapter.indicesFragment.chartView != null) {
                    pagerAdapter.indicesFragment.chartView.loadUrl("file:///android_asset/mobile_mchart/indices_index_intra.html");
                }
            }

            if (pagerAdapter.mktSummaryFragment != null) {
                pagerAdapter.mktSummaryFragment.onLoadData();
            }
        }
    }

    /**
     * Only the indices page is refreshed here; the market summary and the widget rows are left as
     * they are.
     */
    @Override
    public void onRefresh() {
        if (pagerAdapter != null && pagerAdapter.indicesFragment != null) {
            pagerAdapter.indicesFragment.onRefresh();
        }
    }

    /**
     * Inflates the widget list with the pager header, wires the pager and its indicator, seeds
     * favoriteGroups and starts the group load. setAdapterListener must run after the adapter is
     * created, since it writes to adapter.listener.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_dashboard, container, false);
        this.inflater = inflater;
        this.dataStore = FavGroupManager.getInstance();

        listView = rootView.findViewById(R.id.widgetView);
        listView.setScrollingCacheEnabled(false);
        // The header is inflated against listView without being attached; addHeaderView below adds
        // it as a non-selectable header before setAdapter is called.
        headerView = inflater.inflate(R.layout.dashboard_headerpager, listView, false);
        pager = headerView.findViewById(R.id.defaultPage);
        pager.setOffscreenPageLimit(1);
        pageIndicator = headerView.findViewById(R.id.titles);
        pageIndicator.setRadius((int)getResources().getDimension(R.dimen._4sdp));
        pageIndicator.setStrokeColor(Color.TRANSPARENT);
        pageIndicator.setPageColor(UiHelper.resolveThemeAttr(activity, R.attr.unselected_indicator));
        pageIndicator.setFillColor(UiHelper.resolveThemeAttr(activity, R.attr.unchange_text_color));

        favoriteStore = FavoritesManager.getInstance(activity);

        pagerAdapter = new MarketPagerAdapter(getChildFragmentManager());
        pager.setAdapter(pagerAdapter);
        pageIndicator.setViewPager(pager);

        // The single seeded row is the add entry; GroupApplyTask rebuilds the widgets only while
        // this list still has exactly one row.
        favoriteGroups = new ArrayList<>();
        Map<String, String> map = new HashMap<>();
        map.put(getString(R.string.fav_type), getString(R.string.type_add));
        favoriteGroups.add(map);
        adapter = new WidgetListAdapter(activity, activity.getLayoutInflater(), favoriteGroups);
        listView.addHeaderView(headerView, null, false);
        listView.setAdapter(adapter);

        // Neither resubscribes nor shows the group dialog; the list is filled later on the UI
        // thread by GroupApplyTask.
        loadFavoriteGroups(false, false);

        pager.addOnPageChangeListener(new DashboardPageListener(this));
        listView.setOnItemClickListener(new DashboardWidgetClickListener(this));
        setAdapterListener();
        pagerAdapter.callback = new DashboardCallback(this);

        return rootView;
    }

    /**
     * Stops the chart's update interval, detaches the pager and dismisses dialogs. When the
     * session interval is the streaming one, it then sends type 0 quote requests for the portfolio
     * symbols and for each stored favorite group. Finally it clears groups and nulls the view,
     * data and session references; the network callbacks in this code check isAdded before they
     * use them.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (pagerAdapter != null) {
            if (pagerAdapter.indicesFragment != null && pagerAdapter.indicesFragment.chartView != null) {
                pagerAdapter.indicesFragment.chartView.loadUrl("javascript:stopUpdateInterval()");
                pagerAdapter.indicesFragment.chartView.removeJavascriptInterface("WebSocketFactory");
            }

            // pagerAdapter is cleared inside this block, so pager.setAdapter(null) runs only when
            // an adapter existed.
            pagerAdapter = null;
            pager.setAdapter(null);
        }

        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        if (groupDialog != null && groupDialog.isShowing()) groupDialog.dismiss();
        if (portfolioDialog != null && portfolioDialog.isShowing()) portfolioDialog.dismiss();

        if (symbols != null && symbols.size() > 0 && session != null && session.getIntervals().equals(getString(R.string.streaming))) {
            subscribeSymbols(symbols, 0);
        }

        // A favorite group is matched by comparing the stored entry's group id with each loaded
        // group's "ID"; a loaded group with no stored favorite gets no request.
        try {
            JSONArray favData = favoriteStore.getFavorites();
            if (favData != null) {
                for (int i = 0; i < favData.length(); i ++) {
                    JSONObject obj = favData.getJSONObject(i);
                    if (obj.getString(getString(R.string.fav_type)).equals(getString(R.string.type_favorite))) {

                        if (groups != null) {
                            for (int b = 0; b < groups.size(); b++) {
                                Map<String, String> grp = groups.get(b);
                                if (obj.getString(getString(R.string.fav_group_id)).equals(grp.get("ID"))) {

                                    String stocks = grp.get("Stocks");
                                    String data = AppHelper.groupQuoteRequest(grp.get("ID"), stocks, 0);

                                    if (session != null && session.getIntervals().equals(getString(R.string.streaming)))
                                        WebSocketManager.getInstance(activity).send(data);

                                }
                            }
                        }
                    }
                }
            }

            if (groups != null && groups.size() > 0) {
                groups.clear();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        groups = null;
        symbols = null;
        favoriteGroups = null;
        symbolIds = null;
        rows = null;
        adapter = null;
        listView = null;
        pager = null;
        pageIndicator = null;
        headerView = null;
        favoriteStore = null;
        dataStore = null;
        dialog = null;
        groupDialog = null;
        portfolioDialog = null;
        inflater = null;
        activity = null;
        session = null;
    }

    /**
     * Showing reloads the groups with resubscribe on and fetches order status again. Hiding
     * repeats the teardown of onDestroyView but keeps the references, so the screen can be shown
     * again. Any exception is printed and swallowed.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        try {
            if (!hidden) {

                // The first argument becomes GroupLoadCallback's resubscribe flag, so group quotes
                // are sent again when the load succeeds.
                loadFavoriteGroups(true, false);
                requestIndices();

            } else {

                if (pagerAdapter != null) {
                    if (pagerAdapter.indicesFragment != null && pagerAdapter.indicesFragment.chartView != null) {
                        pagerAdapter.indicesFragment.chartView.loadUrl("javascript:stopUpdateInterval()");
                        pagerAdapter.indicesFragment.chartView.removeJavascriptInterface("WebSocketFactory");
                    }
                }

                if (dialog != null && dialog.isShowing()) dialog.dismiss();
                if (groupDialog != null && groupDialog.isShowing()) groupDialog.dismiss();
                if (portfolioDialog != null && portfolioDialog.isShowing()) portfolioDialog.dismiss();

                // Hiding sends type 0 requests for each stored favorite group and then clears
                // groups; the next show reloads them through loadFavoriteGroups.
                if (groups != null && favoriteStore != null) {
                    try {
                        JSONArray favData = favoriteStore.getFavorites();
                        if (favData != null) {
                            for (int i = 0; i < favData.length(); i ++) {
                                JSONObject object = favData.getJSONObject(i);
                                if (object.getString(getString(R.string.fav_type)).equals(getString(R.string.type_favorite))) {

                                    for (int b = 0; b < groups.size(); b++) {
                                        Map<String, String> grp = groups.get(b);
                                        if (object.getString(getString(R.string.fav_group_id)).equals(grp.get("ID"))) {

                                            String stocks = grp.get("Stocks");
                                            String data = AppHelper.groupQuoteRequest(grp.get("ID"), stocks, 0);

                                            if (session != null && session.getIntervals().equals(getString(R.string.streaming)))
                                                WebSocketManager.getInstance(activity).send(data);
                                        }
                                    }
                                }
                            }
                        }

                        if (groups != null && groups.size() > 0) {
                            groups.clear();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                if (symbols != null && symbols.size() > 0 && session != null) {
                    if (session != null && session.getIntervals().equals(getString(R.string.streaming)))
                        subscribeSymbols(symbols, 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If a row with this group id exists, only its stock list is replaced and the name in the row
     * stays as it was; otherwise a new favorite row is inserted before the last row. Afterwards,
     * when a session exists and stockIds is not empty, a quote request for the group is sent with
     * type 1 for the streaming interval and 2 otherwise.
     */
    public final void addOrUpdateFavoriteGroup(String id, String name, String stockIds) {
        Map<String, String> map = new HashMap<>();
        map.put(getString(R.string.fav_type), getString(R.string.type_favorite));
        map.put(getString(R.string.fav_group_id), id);
        map.put(getString(R.string.fav_group_name), name);
        map.put(getString(R.string.fav_group_stocks), stockIds);

        boolean found = false;
        if (favoriteGroups != null) {
            for (int i =0; i < favoriteGroups.size(); i++) {
                Map<String, String> fav = favoriteGroups.get(i);
                if (fav.get(getString(R.string.fav_group_id)) != null) {
                    if (fav.get(getString(R.string.fav_group_id)).equals(id)) {
                        fav.put(getString(R.string.fav_group_stocks), stockIds);
                        found = true;
                        break;
                    }
                }
            }
        }

        // Placement: with [add] (size 1) the row goes to index 0, giving [group, add]; with [g1,
        // add] it goes to index 1, giving [g1, group, add]. An empty list also takes index 0.
        if (!found) {
            if (favoriteGroups == null) {
                favoriteGroups = new ArrayList<>();
            }

            if (favoriteGroups.size() <= 1) {
                // add to first position
                favoriteGroups.add(0, map);
            } else {
                // add before the trailing "add" entry
                favoriteGroups.add(favoriteGroups.size() - 1, map);
            }
        }

        if (adapter != null) {
            adapter.rows = favoriteGroups;
            adapter.notifyDataSetChanged();
            setAdapterListener();
        }

        if (session != null) {
            int type = 2;
            if (session.getIntervals().equals(getString(R.string.streaming))) {
                type = 1;
            }

            String message = null;
            boolean valid = true;

            if (stockIds != null && stockIds.length() > 0) {

                try {
                    message = AppHelper.groupQuoteRequest(id,
                            stockIds, type);
                } catch (JSONException e) {
                    e.printStackTrace();
                    valid = false;
                }

                if (valid) {

                    if (message != null && message.length() > 0)
                        WebSocketManager.getInstance(activity).send(message);

                }
            }
        }
    }

    /**
     * Inserts an order-status row at index 0 when exactly one row exists, and otherwise just
     * before the last row. Each call adds a new row without looking for an existing one.
     */
    public final void addOrderStatusEntry() {
        Map<String, String> map = new HashMap<>();
        map.put(getString(R.string.fav_type), getString(R.string.type_vieworders));
        map.put(getString(R.string.view_order_name), getString(R.string.order_status));
        map.put(getString(R.string.view_order_id), getString(R.string.order_id));

        if (favoriteGroups == null) {
            favoriteGroups = new ArrayList<>();
        }

        if (favoriteGroups.size() == 1) {
            // add to first position
            favoriteGroups.add(0, map);
        } else {
            // add before the trailing "add" entry
            favoriteGroups.add(favoriteGroups.size() - 1, map);
        }

        if (adapter != null) {
            adapter.rows = favoriteGroups;
            adapter.notifyDataSetChanged();
            setAdapterListener();
        }
    }

    /**
     * Uses the same placement rules as addOrderStatusEntry for the portfolio row; the data for
     * that row comes separately from requestPortfolioData.
     */
    public final void addPortfolioEntry() {
        Map<String, String> map = new HashMap<>();
        map.put(getString(R.string.fav_type), getString(R.string.type_portfolio));
        map.put(getString(R.string.portfolio_name), getString(R.string.portfolio));
        map.put(getString(R.string.portfolio_id), getString(R.string.pf_id));

        if (favoriteGroups == null) {
            favoriteGroups = new ArrayList<>();
        }

        if (favoriteGroups.size() == 1) {
            // add to first position
            favoriteGroups.add(0, map);
        } else {
            // add before the trailing "add" entry
            favoriteGroups.add(favoriteGroups.size() - 1, map);
        }

        if (adapter != null) {
            adapter.rows = favoriteGroups;
            adapter.notifyDataSetChanged();
            setAdapterListener();
        }
    }

    /**
     * Enqueues the group-list request. GroupLoadCallback receives isPreventUpdate as its
     * resubscribe flag, and showDialog to open the group dialog once GroupApplyTask has run.
     */
    public void loadFavoriteGroups(boolean isPreventUpdate, boolean showDialog) {
        TradingApi api = new TradingApi(activity, 1);
        api.callback = new GroupLoadCallback(this, showDialog, isPreventUpdate);
        api.enqueue(api.service.requestFavGroupList());
    }

    /**
     * Fetches order status for the selected account and posts the result to the order-status
     * widget; it does nothing unless an account with both branch and client codes is selected. The
     * response is parsed on a worker thread and applied on the UI thread. A blank response is
     * ignored, and one containing the session-expiry marker ends the session instead.
     */
    public void requestIndices() {
        // session may have been nulled by onDestroyView, so it is fetched again before getUserId
        // is read.
        if (session == null) session = SessionPrefs.getInstance(activity);
        if (activity != null && activity.getSelectedAccount() != null && activity.getSelectedAccount().branchCode != null && activity.getSelectedAccount().clientCode != null) {
            TradingApi api = new TradingApi(activity, 1);
            api.fetchOrderStatus(activity.getSelectedAccount(), session.getUserId(), "0", "6", new TradingApi.TradingCallback() {

                @Override
                public void onServerError(String message) {
                    if (isAdded()) showLoading(message);
                }

                @Override
                public void onError(Throwable t) {
                    if (isAdded()) {
                        if (t instanceof SocketTimeoutException) {
                            activity.showNotice(getString(R.string.connection_timeout));
                        } else {
                            showLoading(getString(R.string.no_network));
                        }
                    }
                }

                @Override
                public void onSuccess(final String response) {
                    if (isAdded()) {
                        if (!response.trim().equals("")) {
                            if (response.contains("SESSEXPD")) {
                                ResponseParser.getInstance(activity).parseSessionExpiry(response);
                                activity.showSessionExpired();
                            } else {
                                Thread thread = new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        final OrderStatusParser parser = new OrderStatusParser(response);
                                        parser.parse();

                                        if (activity != null) activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // With no orders, the updater still runs with an
                                                // empty list, so the widget is given a result either
                                                // way.
                                                if (parser.total > 0)
                                                    setRecentOrders(DashboardFragment.this, parser.orderStatuses);
                                                else if (adapter != null) {
                                                    List<OrderStatusModel> orderStatuses = new ArrayList<>();
                                                    Thread thread = new Thread(new OrderStatusUpdater(adapter, orderStatuses));
                                                    thread.start();
                                                }
                                            }
                                        });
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
     * Fetches the portfolio summary for the selected account and turns up to five holdings into
     * rows and symbols. It then subscribes those symbols under request id 9999998, so
     * onStreamMessage routes their updates to PortfolioUpdater.
     */
    public void requestPortfolioData() {
        if (activity.getSelectedAccount() != null) {
            TradingApi api = new TradingApi(activity, 1);
            api.getPortfolioSummary(activity.getSelectedAccount().clientCode,
                    activity.getSelectedAccount().branchCode,
                    "a",
                    new TradingApi.TradingCallback() {
                        @Override
                        public void onServerError(String message) {
                            if (isAdded()) showLoading(message);
                        }

                        @Override
                        public void onError(Throwable t) {
                            if (isAdded()) {
                                if (t instanceof SocketTimeoutException) {
                                    activity.showNotice(getString(R.string.connection_timeout));
                                } else {
                                    showLoading(getString(R.string.no_network));
                                }
                            }
                        }

                        @Override
                        public void onSuccess(final String response) {
                            if (isAdded()) {
                                if (!response.trim().equals("")) {
                                    // Any non-blank response, even an expired-session one, lifts
                                    // the pause set by pauseStreaming.
                                    suppressUpdates = false;
                                    if (response.contains("SESSEXPD")) {
                                        ResponseParser.getInstance(activity).parseSessionExpiry(response);
                                        activity.showSessionExpired();
                                    } else {
                                        Thread thread = new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ResponseParser responseParser = ResponseParser.getInstance(activity);
                                                responseParser.parseStockDetails(response);
                                                // Written on this worker thread and read in the UI
                                                // runnable posted below, which runs after this
                                                // assignment.
                                                symbolIds = responseParser.stockTexts;

                                                if (activity != null) activity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (symbolIds != null && symbolIds.size() > 0) {
                                                            rows = new ArrayList<>();
                                                            symbols = new ArrayList<>();

                                                            int count = 0;
                                                            int type = 2;

                                                            // only the first five holdings are shown
                                                            for (String line : symbolIds) {
                                                                if (count >= 5) break;

                                                                // Field 0 is the symbol, used for row[8] and the
                                                                // subscription list; field 1 goes to row[0], field 2
                                                                // to row[2], and field 3 is parsed as a number into
                                                                // row[1], while row[3] to row[7] start empty. For
                                                                // example "A,B,C,7" gives row[0]="B",
                                                                // row[1]="7.000", row[2]="C", row[8]="A".
                                                                String[] splitter = line.split(",");
                                                                String[] row = new String[9];
                                                                row[0] = splitter[1];
                                                                // Three decimals with a dot: "12.5" becomes
                                                                // "12.500".
                                                                row[1] = String.format(Locale.US, "%.3f", Double.parseDouble(splitter[3]));
                                                                row[2] = splitter[2];
                                                                row[3] = "";
                                                                row[4] = "";
                                                                row[5] = "";
                                                                row[6] = "";
                                                                row[7] = "";
                                                                row[8] = splitter[0];

                                                                rows.add(row);
                                                                symbols.add(splitter[0]);
                                                                count++;
                                                            }

                                                            // type stays 2 unless the session interval is the
                                                            // streaming one, in which case it becomes 1.
                                                            if (symbols != null && symbols.size() > 0 && session != null) {
                                                                if (session.getIntervals().equals(getString(R.string.streaming))) {
                                                                    type = 1;
                                                                }

                                                                subscribeSymbols(symbols, type);
                                                            }
                                                        }
                                                    }
                                                });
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
     * Stops portfolio updates. It sets suppressUpdates so onStreamMessage ignores request id
     * 9999998, sends type 0 for the current symbols, and runs a PortfolioUpdater with null data
     * and rows. suppressUpdates is cleared again only by a non-blank response in
     * requestPortfolioData.
     */
    public void pauseStreaming() {
        suppressUpdates = true;
        if (symbols != null && symbols.size() > 0) {
            // unsubscribe streaming
            subscribeSymbols(symbols, 0);
        }

        if (adapter != null) {
            Thread thread = new Thread(new PortfolioUpdater(adapter, null, null));
            thread.start();
        }
    }

    /**
     * Sends one quote request for the given symbols under the fixed id 9999998, which
     * onStreamMessage uses to tell portfolio messages from favorite-group ones. Callers here pass
     * 1 or 2 for live requests and 0 when the screen is hidden, destroyed or paused.
     */
    public final void subscribeSymbols(ArrayList<String> stockTexts, int type) {
        WebSocketManager.getInstance(activity).send(DateFormatter.buildQuoteRequest(9999998, stockTexts, type));
    }

    /**
     * Each accepted message starts its own updater thread. Messages that arrive when the fragment
     * is not added, or when there is no adapter, are dropped.
     */
    public void onStreamMessage(ObservableStore observableStore) {
        if (isAdded() && observableStore != null) {
            // 9999998 marks portfolio updates, anything else belongs to the favorite groups
            int cmdId = (int)observableStore.values.get("66");
            if (cmdId == 9999998) {
                // Portfolio messages are skipped while pauseStreaming is in effect; favorite-group
                // messages are not affected by that flag.
                if (!suppressUpdates) {
                    if (adapter != null) {
                        Thread thread = new Thread(new PortfolioUpdater(adapter, observableStore, rows));
                        thread.start();
                    }
                }
            } else {
                if (adapter != null) {
                    Thread thread = new Thread(new FavoriteUpdater(adapter, observableStore));
                    thread.start();
                }
            }
        }
    }

    /**
     * Installs a new listener on adapter, so it must not be called while adapter is null. Clicks
     * open a screen chosen by the row's type, and removals drop a row from favoriteGroups along
     * with its entry in favoriteStore.
     */
    public final void setAdapterListener() {
        adapter.listener = new DashboardRefreshListener() {
            @Override
            public void onWidgetClick(int position, String tag) {
                // The position is checked against favoriteGroups. A row whose type matches none of
                // the three branches, such as the add row, is ignored here.
                if (favoriteGroups != null && favoriteGroups.size() > 0 && position < favoriteGroups.size()) {
                    Map<String, String> map = favoriteGroups.get(position);

                    if (map.get(getString(R.string.fav_type)).equals(getString(R.string.type_favorite))) {
                        FavoriteFragment fragment = new FavoriteFragment();
                        fragment.selectedFavId = map.get(getString(R.string.fav_group_id));
                        activity.showFragment(fragment, 2, false);
                    } else if (map.get(getString(R.string.fav_type)).equals(getString(R.string.type_vieworders))) {
                        OrderStatusFragment fragment = new OrderStatusFragment();
                        activity.showFragment(fragment, 6, false);
                    } else if (map.get(getString(R.string.fav_type)).equals(getString(R.string.type_portfolio))) {
                        PortfoliosFragment fragment = new PortfoliosFragment();
                        activity.showFragment(fragment, 7, false);
                    }
                }
            }

            // For favorite groups both type and id must match. For the order-status and portfolio
            // rows, the first row of that type is removed, and its stored entry is removed by type
            // with an empty id. The loop stops after one removal, and only the favorite branch
            // rebuilds the listener.
            @Override
            public void onWidgetRemove(String type, String id) {
                if (favoriteGroups != null) {
                    Iterator<Map<String, String>> iterator = favoriteGroups.iterator();
                    while (iterator.hasNext()) {
                        Map<String, String> map = iterator.next();

                        if (map.get(getString(R.string.fav_type)).equals(type)) {

                            if (type.equals(getString(R.string.type_favorite))) {
                                if (map.get(getString(R.string.fav_group_id)).equals(id)) {
                                    // Removing through the iterator rather than the list keeps the
                                    // iteration valid; break follows right after.
                                    iterator.remove();

                                    if (favoriteStore != null) {
                                        favoriteStore.removeFavorite(type, id);
                                    }

                                    if (adapter != null) {
                                        adapter.rows = favoriteGroups;
                                        adapter.notifyDataSetChanged();

                                        setAdapterListener();
                                    }
                                    break;
                                }
                            } else if (type.equals(getString(R.string.type_vieworders))) {
                                iterator.remove();

                                if (favoriteStore != null) {
                                    favoriteStore.removeFavorite(type, "");
                                }

                                if (adapter != null) {
                                    adapter.rows = favoriteGroups;
                                    adapter.notifyDataSetChanged();
                                }

                                break;
                            } else if (type.equals(getString(R.string.type_portfolio))) {
                                iterator.remove();

                                if (favoriteStore != null) {
                                    favoriteStore.removeFavorite(type, "");
                                }

                                if (adapter != null) {
                                    adapter.rows = favoriteGroups;
                                    adapter.notifyDataSetChanged();
                                }

                                break;
                            }
                        }
                    }
                }
            }

            @Override
            public void onWidgetRefresh() {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        };
    }

    /**
     * Runs only while the fragment is added, visible and attached. It fetches order status again
     * when an order-status widget is stored and the login data has accounts. It then resends every
     * stored favorite group's quote request and the portfolio subscription, using the given type
     * unchanged. Unlike the other senders, it does not consult the session interval.
     */
    @Override
    public void onTabSelected(int type) {
        if (isAdded() && activity != null && !isHidden() && !isDetached()) {
            if (favoriteStore != null && favoriteStore.hasType(getString(R.string.type_vieworders))) {
                if (activity != null) {
                    if (ResponseParser.getInstance(activity).getLoginData() != null &&
                            ResponseParser.getInstance(activity).getLoginData().getAccounts() != null &&
                            ResponseParser.getInstance(activity).getLoginData().getAccounts().size() > 0) {
                        requestIndices();
                    }
                }
            }

            if (favoriteStore != null) {
                try {
                    JSONArray favData = favoriteStore.getFavorites();
                    if (favData != null) {
                        for (int i = 0; i < favData.length(); i ++) {
                            JSONObject obj = favData.getJSONObject(i);
                            if (obj.getString(getString(R.string.fav_type)).equals(getString(R.string.type_favorite))) {

                                if (groups != null) {
                                    for (int b = 0; b < groups.size(); b++) {
                                        Map<String, String> map = groups.get(b);
                                        if (obj.getString(getString(R.string.fav_group_id)).equals(map.get("ID"))) {

                                            String stocks = map.get("Stocks");
                                            String data = AppHelper.groupQuoteRequest(map.get("ID"), stocks, type);

                                            WebSocketManager.getInstance(activity).send(data);
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (symbols != null && symbols.size() > 0)
                    subscribeSymbols(symbols, type);
            }
        }
    }

    /**
     * Reflection failures are rethrown as RuntimeException rather than ignored.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        // drop the child fragment manager so a stale one is not reused after re-attach
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns false once onDestroyView has nulled favoriteStore, whatever was stored.
     */
    public boolean hasPortfolioWidget() {
        return favoriteStore != null && favoriteStore.hasType(getString(R.string.type_portfolio));
    }

    /**
     * The widget list's listener (set in setAdapterListener): the widget adapter and its updaters
     * cast their WidgetActionListener to it, and reach this fragment through dashboard.
     */
    public abstract class DashboardRefreshListener implements WidgetListAdapter.WidgetActionListener {
        public final DashboardFragment dashboard = DashboardFragment.this;

        public abstract void onWidgetClick(int position, String tag);

        public abstract void onWidgetRemove(String type, String id);

        public abstract void onWidgetRefresh();
    }
}
