/*
 * Shows the selected account's order statuses in three ViewPager tabs: all orders, confirmed
 * orders, and orders grouped by side and stock code. onCreateView builds the pager and then either
 * starts AutoRefreshThread (streaming interval) or runs a single loadOrders(0). loadOrders
 * requests pages of pageSize orders and sorts each order into allOrders and possibly
 * confirmedOrders or a matched group via groupOrder. It chains further pages until parser.total is
 * covered, then hands the lists to the child fragments. The reloading and loadingNextPage flags
 * keep requests from overlapping, while the tab and lifecycle callbacks pause, resume or stop the
 * refresh thread.
 */
package com.briletia.msebroker.activities.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ui.adapter.OrderStatusPagerAdapter;
import app.net.TradingApi;
import app.network.parser.OrderStatusParser;
import app.network.parser.MatchedOrder;
import app.ui.listeners.OrderStatusPageChangeListener;
import app.session.ResponseParser;
import app.session.model.AccountInfo;
import app.session2.SessionPrefs;
import app.session2.UiHelper;

import com.briletia.msebroker.activities.R;
import com.briletia.msebroker.activities.api.parser.data.OrderStatusModel;
import com.briletia.msebroker.activities.custom_views.PagerSlidingTabStrip;

import java.lang.reflect.Field;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The pager's position changes reach this class through OrderStatusPageChangeListener, and the tab
 * strip reports to it directly.
 */
public class OrderStatusFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    public PagerSlidingTabStrip tabStrip;
    public List<String> tabTitles = new ArrayList<>();
    public ViewPager viewPager;
    public OrderStatusPagerAdapter pagerAdapter;
    /**
     * Both lists are rebuilt by loadOrders; they are emptied only when a page-0 response reports a
     * total above zero.
     */
    public List<OrderStatusModel> allOrders, confirmedOrders ;
    /**
     * Holds one MatchedOrder per distinct side and stockCode pair, built by groupOrder and handed
     * to the adapter and to tab 2's fragment.
     */
    public List<MatchedOrder> matchedGroups = new ArrayList<>();
    /**
     * Index the pager is moved back to after each complete load; 0 is the All tab.
     */
    public int currentTab = 0; //allTab
    public RelativeLayout loadingLayout;
    /**
     * True while a request is in flight; each callback resets it, and the refresh thread and
     * onTabSelected skip loadOrders(0) while it is set.
     */
    public boolean reloading = false;
    public AutoRefreshThread refreshThread;

    /**
     * Orders requested per call; page n starts at pageSize * n, so with 100 page 2 starts at order
     * 200.
     */
    public int pageSize = 100;
    /**
     * Set while a chain of follow-up pages is still being fetched.
     */
    public boolean loadingNextPage = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_status_main, container, false);

        // The lists are recreated with each new view, so orders from an earlier view do not carry
        // over.
        allOrders =  new ArrayList<>();
        matchedGroups = new ArrayList<>();
        confirmedOrders = new ArrayList<>();
        tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.order_status_tabs);
        viewPager = (ViewPager) view.findViewById(R.id.order_status_pager);
        loadingLayout = (RelativeLayout) view.findViewById(R.id.loadingLayout);
        // tabTitles outlives the view, so it is cleared before the titles are added again; their
        // order fixes tab indexes 0, 1 and 2, which loadOrders relies on.
        tabTitles.clear();
        tabTitles.add(getString(R.string.all));
        tabTitles.add(getString(R.string.confirmed_order));
        tabTitles.add(getString(R.string.matched_order));
        pagerAdapter = new OrderStatusPagerAdapter(getChildFragmentManager(), tabTitles);

        // Keeps the pages on each side of the visible page alive.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setTextSize((int) getResources().getDimension(R.dimen._13sdp));
        tabStrip.setAllCaps(false);
        tabStrip.setTabBackground(0);
        tabStrip.setViewPager(viewPager);

        // Must come after setViewPager, because highlightTab reads the tab views that the strip
        // creates from the pager.
        highlightTab(currentTab);

        viewPager.addOnPageChangeListener(new OrderStatusPageChangeListener(this));
        tabStrip.setOnPageChangeListener(this);

        // Nothing is loaded and no thread is started unless the login data has at least one
        // account.
        if((ResponseParser.getInstance(activity).getLoginData() != null) && (ResponseParser.getInstance(activity).getLoginData().getAccounts() != null) &&
                (ResponseParser.getInstance(activity).getLoginData().getAccounts().size() > 0)) {

            // In streaming mode the thread's first loop iteration loads right away, so no separate
            // loadOrders call is needed here.
            if (session.getIntervals().equals(getString(R.string.streaming))) {
                // Only one thread is started while a reference to it is held.
                if (refreshThread == null) {
                    refreshThread = new AutoRefreshThread();
                    refreshThread.start();
                }
            } else {
                loadOrders(0);
            }
        }
        return view;
    }

    // Reloads the orders every 8 seconds until paused.
    public class AutoRefreshThread extends Thread {

        /**
         * Guards paused and is the monitor the loop waits on; resumeRefresh wakes it.
         */
        public Object lock = new Object();
        /**
         * Read and written only while holding lock, so it does not need to be volatile.
         */
        public boolean paused = false;
        /**
         * Volatile because onDestroyView sets it from the UI thread without taking lock.
         */
        public volatile boolean stopped = false;

        /**
         * A pause takes effect once the current 8-second sleep ends; after that no further load is
         * posted until resumeRefresh.
         */
        public void pause() {
            synchronized (lock) {
                paused = true;
            }
        }

        /**
         * notifyAll wakes the waiting loop, and its next iteration posts a load immediately.
         */
        public void resumeRefresh() {
            synchronized (lock) {
                paused = false;
                lock.notifyAll();
            }
        }

        @Override
        public void run() {
            super.run();
            // Each iteration posts a load to the UI thread, sleeps 8000 ms, and then blocks while
            // paused.
            while (!stopped) {
                try {
                    if (activity != null) {
                        // loadOrders touches views and fragment state, so it is posted to the UI
                        // thread rather than run here.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Skips the tick while a request is still in flight or the
                                // fragment is detached, so ticks never stack requests.
                                if (!reloading && isAdded()) {
                                    loadOrders(0);
                                }
                            }
                        });
                    }
                    // An interrupt from onDestroyView cuts the sleep short; the
                    // InterruptedException is caught below, and the loop then sees stopped.
                    Thread.sleep(8000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                synchronized (lock) {
                    // Waiting in a loop handles spurious wakeups, and checking stopped lets a
                    // stopped thread leave even while paused.
                    while (paused && !stopped) {
                        try {
                            lock.wait();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int position) {

    }

    @Override
    public void onPageSelected(int position) {
        // Only recolours the tab titles; it does not load anything.
        highlightTab(position);
    }

    @Override
    public void onTabSelected(int position) {
        // In a non-streaming mode, any thread is paused and a single load is posted; in streaming
        // mode the thread is resumed, or created if none exists.
        if(isAdded()) {
            // session is filled in when null so that getIntervals can be read.
            if (session == null)
                session = SessionPrefs.getInstance(activity);
            if (!session.getIntervals().equals(getString(R.string.streaming))) {
                if(refreshThread != null)
                    refreshThread.pause();
                if(activity != null)
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!reloading)
                                loadOrders(0);
                        }
                    });
            } else {
                if (refreshThread != null)
                    refreshThread.resumeRefresh();
                else {
                    refreshThread = new AutoRefreshThread();
                    refreshThread.start();
                }
            }
        }
    }

    /**
     * pageIndex 0 starts a fresh load; higher indexes are continuation pages that onSuccess
     * chains.
     */
    public void loadOrders(final int pageIndex) {
        // A page-0 request made while paging is still under way is dropped, so the lists being
        // filled are not cleared.
        if(loadingNextPage && pageIndex == 0)
            return;

        if(loadingLayout != null && pageIndex==0)
            loadingLayout.setVisibility(View.VISIBLE);

        // session is refreshed only for page 0 requests; continuation pages reuse it.
        if(loadingLayout != null && pageIndex==0)
            session = SessionPrefs.getInstance(activity);

        AccountInfo curAccount = activity.getSelectedAccount();
        // With no selected account, no request is made and no flags change.
        if(curAccount != null) {

            // For example, pageSize 100 and pageIndex 1 send start "100" and count "100"; both
            // values are passed as strings.
            int startNumber = pageSize * pageIndex;

            reloading = true;
            new TradingApi(activity, 1).fetchOrderStatus(curAccount, session.getUserId(),
                    ""+startNumber, pageSize + "" , new TradingApi.TradingCallback() {
                        @Override
                        public void onSuccess(String response) {
                            // Responses that arrive after the fragment is detached are ignored.
                            if (isAdded()) {
                                reloading = false;
                                if (loadingLayout != null)
                                    loadingLayout.setVisibility(View.GONE);
                                // An empty or whitespace-only response only hides the spinner and
                                // leaves the lists unchanged.
                                if (!response.trim().equals("")) {
                                    // A response containing the session-expiry token is parsed as
                                    // an expiry and replaces the order handling.
                                    if (response.contains("SESSEXPD")) {
                                        ResponseParser.getInstance(activity).parseSessionExpiry(response);
                                        activity.showSessionExpired();
                                    } else {
                                        OrderStatusParser parser = new OrderStatusParser(response);
                                        parser.parse();
                                        if (parser.total > 0) {
                                            List<OrderStatusModel> orders = parser.orderStatuses;
                                            // The lists are cleared only on the first page, so
                                            // later pages append to what page 0 set up, and the
                                            // previous data stays on screen until the load
                                            // finishes.
                                            if (pageIndex == 0) {
                                                allOrders.clear();
                                                matchedGroups.clear();
                                                confirmedOrders.clear();
                                            }
                                            if (orders != null) {
                                                for (int i = 0; i < orders.size(); i++) {
                                                    OrderStatusModel order = orders.get(i);
                                                    allOrders.add(order);

                                                    // The order of the checks matters: matched or
                                                    // partially matched statuses group first, then any
                                                    // positive matchedQuantity groups, so a confirmed
                                                    // order with matchedQuantity "5" is grouped, not
                                                    // confirmed. Statuses not listed here appear only in
                                                    // allOrders.
                                                    if (order.status.equals(getString(R.string.odr_all_matched)) || order.status.contains(getString(R.string.odr_partial_matched))) {
                                                        groupOrder(order);
                                                    } else if(order.matchedQuantity != null && order.matchedQuantity.length() > 0 && Integer.parseInt(order.matchedQuantity) > 0) {
                                                        groupOrder(order);
                                                    } else if (order.status.equals(getString(R.string.odr_confirmed))) {
                                                        confirmedOrders.add(order);
                                                    } else if (order.status.contains(getString(R.string.odr_reduced)) || order.status.equals(getString(R.string.odr_amended)) ||
                                                            order.status.equals(getString(R.string.odr_modified))) {
                                                        if(order.matchedQuantity != null && order.matchedQuantity.length() > 0 && Integer.parseInt(order.matchedQuantity) > 0)
                                                            groupOrder(order);
                                                        else
                                                            confirmedOrders.add(order);
                                                    }
                                                }
                                            }
                                            // With total 250 and pageSize 100, page 0 (250 > 100)
                                            // chains page 1, page 1 (250 > 200) chains page 2, and
                                            // page 2 (250 > 300 fails) publishes the lists.
                                            if ((parser.total) > (pageSize * (pageIndex + 1))) {
                                                loadOrders(pageIndex + 1);
                                                // While this is true, loadOrders(0) returns early,
                                                // so a refresh cannot clear the lists halfway
                                                // through paging. Publishing the last page or a
                                                // failed request resets it.
                                                loadingNextPage = true;
                                            } else {
                                                // Keys 0 and 1 match the All and Confirmed tab
                                                // indexes; tab 2 gets matchedGroups instead.
                                                HashMap<Integer, List<OrderStatusModel>> pendingOrders = new HashMap<Integer, List<OrderStatusModel>>();
                                                pendingOrders.put(0, allOrders);
                                                pendingOrders.put(1, confirmedOrders);
                                                if (pagerAdapter != null) {
                                                    // Tab 2 shows the matched order groups.
                                                    Integer matchedTab = 2;
                                                    // The tab 2 fragment is updated directly if it
                                                    // exists, and the adapter also keeps matchedGroups.
                                                    if (pagerAdapter.fragments.get(matchedTab) != null) {
                                                        ((OrdersMatchedGroupFragment) pagerAdapter.fragments.get(matchedTab)).updateOrders(matchedGroups);
                                                    }
                                                    pagerAdapter.matchedGroups = matchedGroups;

                                                    // Each listing fragment receives the list stored
                                                    // under its own tab index; the cast holds because
                                                    // onCreateView creates both lists as ArrayList.
                                                    for (int i = 0; i < pagerAdapter.fragments.size(); i++) {
                                                        if (pagerAdapter.fragments.get(i) instanceof OrderStatusListingFragment) {
                                                            ((OrderStatusListingFragment) pagerAdapter.fragments.get(i))
                                                                    .setOrders((ArrayList<OrderStatusModel>) pendingOrders.get(i));
                                                        }
                                                    }
                                                    pagerAdapter.matchedOrdersByPage = pendingOrders;
                                                    // Returns the pager to currentTab after the lists
                                                    // are replaced.
                                                    viewPager.setCurrentItem(currentTab);
                                                }
                                                if (loadingLayout != null) {
                                                    loadingLayout.setVisibility(View.GONE);
                                                }
                                                // Paging is complete, so page-0 loads are accepted
                                                // again.
                                                loadingNextPage = false;
                                            }
                                        } else {
                                            // A total of zero empties the lists shown by the
                                            // existing child fragments and refreshes their
                                            // adapters; the fragment's own lists are left as they
                                            // were.
                                            if (pagerAdapter != null) {
                                                for (int i = 0; i < pagerAdapter.fragments.size(); i++) {
                                                    // Any child that is not a listing fragment is cast
                                                    // to OrdersMatchedGroupFragment.
                                                    if (!(pagerAdapter.fragments.get(i) instanceof OrderStatusListingFragment)) {
                                                        OrdersMatchedGroupFragment fragment = (OrdersMatchedGroupFragment) pagerAdapter.fragments.get(i);
                                                        if (fragment != null) {
                                                            if (fragment.orders != null && fragment.orders.size() > 0) {
                                                                fragment.orders.clear();
                                                                if (fragment.matchedAdapter != null)
                                                                    fragment.matchedAdapter.notifyDataSetChanged();
                                                            }
                                                        }
                                                    } else {
                                                        OrderStatusListingFragment fragment = (OrderStatusListingFragment) pagerAdapter.fragments.get(i);
                                                        if (fragment != null) {
                                                            if (fragment.orderList != null && fragment.orderList.size() > 0) {
                                                                fragment.orderList.clear();
                                                                fragment.adapter.notifyDataSetChanged();
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            if (loadingLayout != null)
                                                loadingLayout.setVisibility(View.GONE);
                                        }
                                    }
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            // Both flags are reset so that the next refresh is not blocked. A
                            // timeout shows a message through showLoading, and any other failure
                            // shows the no-network notice.
                            if (isAdded()) {
                                reloading = false;
                                loadingNextPage = false;
                                if (loadingLayout != null)
                                    loadingLayout.setVisibility(View.GONE);

                                if (throwable instanceof SocketTimeoutException)
                                    showLoading(getString(R.string.connection_timeout));
                                else
                                    activity.showNotice(getString(R.string.no_network));
                            }
                        }

                        @Override
                        public void onServerError(String message) {
                            // Resets the same state as onError and shows the server's message.
                            if (isAdded()) {
                                reloading = false;
                                loadingNextPage = false;
                                if (loadingLayout != null)
                                    loadingLayout.setVisibility(View.GONE);
                                showLoading(message);
                            }
                        }
                    });
        }
    }

    // Adds the order to the group with the same keys, or starts a new group.
    public final void groupOrder(OrderStatusModel order) {
        // Scans for the first group with equal side and stockCode; an empty list and a list with
        // no match both start a new group. For example, buy AAA, sell AAA, buy AAA gives two
        // groups, and the first holds two orders.
        if (matchedGroups != null) {
            if (matchedGroups.size() != 0) {
                boolean groupFound = false;
                for (int i = 0; i < matchedGroups.size(); i++) {
                    MatchedOrder slipInfo = matchedGroups.get(i);
                    if (slipInfo.side.equals(order.side) && slipInfo.stockCode.equals(order.stockCode)) {
                        slipInfo.orders.add(order);
                        groupFound = true;
                        break;
                    }
                }
                if (!groupFound) {
                    // A new group takes its stock name and colour from the first order placed in
                    // it.
                    MatchedOrder matched = new MatchedOrder();
                    List<OrderStatusModel> slipOrders = new ArrayList<>();
                    slipOrders.add(order);
                    // Clears any orders a fresh MatchedOrder may already hold, so the group starts
                    // with just this order.
                    if (matched.orders.size() > 0)
                        matched.orders.clear();
                    matched.orders.addAll(slipOrders);
                    matched.stockCode = order.stockCode;
                    matched.side = order.side;
                    matched.stockName = order.stockName;
                    matched.colorCode = order.colorCode;
                    matchedGroups.add(matched);
                }
            } else {
                MatchedOrder matched = new MatchedOrder();
                List<OrderStatusModel> slipOrders = new ArrayList<>();
                slipOrders.add(order);
                if (matched.orders.size() > 0)
                    matched.orders.clear();
                matched.orders.addAll(slipOrders);
                matched.stockCode = order.stockCode;
                matched.side = order.side;
                matched.stockName = order.stockName;
                matched.colorCode = order.colorCode;
                matchedGroups.add(matched);
            }
        }
    }

    public void highlightTab(int position){
        // The strip's first child is the row of tab TextViews. Each one gets the selected or
        // unselected theme colour, and a position outside the range leaves every tab unselected.
        LinearLayout tabLayout = (LinearLayout) tabStrip.getChildAt(0);
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            if (i != tabLayout.getChildCount()) {
                TextView tabView = (TextView) tabLayout.getChildAt(i);
                tabView.setTextColor(UiHelper.resolveThemeAttr(activity, i == position ? R.attr.selected_tab_color : R.attr.unselected_tab_color));
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if((ResponseParser.getInstance(activity).getLoginData() != null) && (ResponseParser.getInstance(activity).getLoginData().getAccounts() != null) &&
                (ResponseParser.getInstance(activity).getLoginData().getAccounts().size() > 0)) {
            // The streaming thread is paused and stopped, its sleep is interrupted, and the
            // reference is dropped, so onCreateView or onTabSelected will start a new thread.
            if (session.getIntervals().equals(getString(R.string.streaming))) {
                if(refreshThread != null) {
                    refreshThread.pause();
                    refreshThread.stopped = true;
                    refreshThread.interrupt();
                    refreshThread = null;
                }
            }
        }
        // Clearing the groups and detaching the adapter releases the child pages along with the
        // view.
        if(matchedGroups != null)
            matchedGroups.clear();
        if(pagerAdapter != null){
            pagerAdapter = null;
            viewPager.setAdapter(null);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Uses reflection to set the support Fragment's private child fragment manager field
            // to null after detaching. If the field is missing or cannot be set, the error is
            // rethrown as a RuntimeException.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When shown again, the fragment reloads at once and resumes an existing streaming thread;
        // no thread is created here.
        if(!hidden){
            if((ResponseParser.getInstance(activity).getLoginData() != null) && (ResponseParser.getInstance(activity).getLoginData().getAccounts() != null) &&
                    (ResponseParser.getInstance(activity).getLoginData().getAccounts().size() > 0)) {
                // Set before the call, although loadOrders sets it again once it sends a request.
                reloading = true;
                loadOrders(0);
                if (session.getIntervals().equals(getString(R.string.streaming))) {
                    if (refreshThread != null) {
                        refreshThread.resumeRefresh();
                    }
                }
            }
        } else {
            // When hidden, only the streaming thread is paused; no request is cancelled.
            if((ResponseParser.getInstance(activity).getLoginData() != null) && (ResponseParser.getInstance(activity).getLoginData().getAccounts() != null) &&
                    (ResponseParser.getInstance(activity).getLoginData().getAccounts().size() > 0)) {
                if (session.getIntervals().equals(getString(R.string.streaming))) {
                    if (refreshThread != null)
                        refreshThread.pause();
                }
            }
        }
    }

}
