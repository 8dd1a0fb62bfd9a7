/*
 * Shows the orders of one stock in a list, optionally limited to one side, and keeps that list
 * sorted by stock, status or time as the column headers are tapped. When type is nonzero and the
 * login data holds at least one account, orders are fetched from the trading API. Depending on the
 * session's interval setting, this is either a single load or a background thread that posts a
 * load to the UI thread every eight seconds. Fetched pages are filtered and gathered into
 * orderList, and refreshList rebuilds the side-filtered copy, reapplies sortMode and hands the
 * result to the adapter. Tapping a row turns the order's status into a description plus amend and
 * cancel visibility flags, then opens a detail fragment.
 */
package com.briletia.msebroker.activities.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ui.adapter.OrderStatusListAdapter;
import app.net.TradingApi;
import app.network.parser.OrderStatusParser;
import app.session.ResponseParser;
import app.session.model.AccountInfo;
import app.session2.SessionPrefs;

import com.briletia.msebroker.activities.R;
import com.briletia.msebroker.activities.api.parser.data.OrderStatusModel;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Acts as the click listener for the three column headers, which are registered in onCreateView.
 */
public class OrderStatusListingFragment extends BaseFragment implements View.OnClickListener {

    public ListView listView;
    /**
     * Stays null until refreshList first runs and is set back to null in onDestroyView;
     * refreshList builds a new adapter and row listener whenever it finds it null.
     */
    public OrderStatusListAdapter adapter = null;
    /**
     * Matched exactly against each fetched order's stockCode in appendOrders; orders of any other
     * stock are dropped.
     */
    public String stockCode;
    /**
     * When non-null, refreshList, onClick and the row listener all work on filteredList, which
     * holds only orders whose side equals this value; when null they work on orderList directly.
     */
    public String orderType;
    /**
     * With 0, only the quantity label is set and nothing is fetched; onCreateView fetches for any
     * other value, while onTabSelected reacts only to 1.
     */
    public int type = 0;
    // 1001/1002 stock, 1003/1004 time, 1005/1006 status; odd ascending, even descending
    public int sortMode = 1004;
    /**
     * Replaced by the MODELLIST argument, refilled by setOrders and appendOrders, and set to null
     * in onDestroyView; appendOrders creates a new list if it finds null.
     */
    public ArrayList<OrderStatusModel> orderList = new ArrayList<>();
    public RelativeLayout loadingLayout;
    /**
     * Set to true just before a request and back to false in every callback; the posted UI-thread
     * loads skip their work while it is true, so timer ticks do not stack requests.
     */
    public boolean loading = false;
    /**
     * Sets both the page length and the offset step. For example, page 2 is requested with offset
     * "200" and count "100".
     */
    public int pageSize = 100;
    /**
     * setOrders copies this value into the adapter before refreshing.
     */
    public int totalCount = 0;
    /**
     * Rebuilt on every refreshList call while orderType is set, and null before that; the sort
     * methods accept null, so onClick does not fail on it.
     */
    public ArrayList<OrderStatusModel> filteredList;
    public OrderRefreshThread refreshThread;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_order_status_listing, container, false);

        listView = (ListView) rootView.findViewById(R.id.view_order_list_view);

        // Each key is read only when it is present, so missing keys keep the field defaults, for
        // example type 0 and an empty orderList.
        if (getArguments() != null) {
            if (getArguments().get("STOCK_CODE") != null) {
                stockCode = getArguments().getString("STOCK_CODE");
            }
            if (getArguments().get("ORDER_TYPE") != null) {
                orderType = getArguments().getString("ORDER_TYPE");
            }
            if (getArguments().get("TYPE") != null) {
                type = getArguments().getInt("TYPE");
            }
            if (getArguments().get("MODELLIST") != null) {
                orderList = getArguments().getParcelableArrayList("MODELLIST");
            }
        }

        RelativeLayout header1 = (RelativeLayout) rootView.findViewById(R.id.header1);
        RelativeLayout header2 = (RelativeLayout) rootView.findViewById(R.id.header2);
        RelativeLayout header3 = (RelativeLayout) rootView.findViewById(R.id.header3);

        TextView qtyLabel = (TextView) rootView.findViewById(R.id.view_order_header_qty_label);

        loadingLayout = (RelativeLayout) rootView.findViewById(R.id.loadingLayout);

        // Type 0 shows only the orders passed in the arguments, with a quantity column label.
        if (type == 0) {
            qtyLabel.setText(getString(R.string.quantity));
        } else {
            // Without login data holding at least one account, nothing is fetched and only the
            // list built from the arguments is shown.
            if (ResponseParser.getInstance(activity).getLoginData() != null &&
                    ResponseParser.getInstance(activity).getLoginData().getAccounts() != null &&
                    ResponseParser.getInstance(activity).getLoginData().getAccounts().size() > 0) {
                // A streaming interval starts the refresh thread, which posts its first load at
                // once; any other interval performs a single load of page 0.
                if (session.getIntervals().equals(getString(R.string.streaming))) {
                    // An existing thread is left running rather than starting a second one.
                    if (refreshThread == null) {
                        refreshThread = new OrderRefreshThread();
                        refreshThread.start();
                    }
                } else {
                    loadOrders(0);
                }
            }
        }

        header1.setOnClickListener(this);
        header2.setOnClickListener(this);
        header3.setOnClickListener(this);

        // Shows whatever orderList holds at this point; pages fetched later reach the adapter
        // through appendOrders and setOrders.
        refreshList();

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The view and adapter already exist at this lifecycle step, so setOrders sorts the
        // restored list by the current sortMode and pushes it to the adapter.
        if (savedInstanceState != null && savedInstanceState.get("MODELLIST") != null) {
            setOrders(savedInstanceState.<OrderStatusModel>getParcelableArrayList("MODELLIST"));
        }
    }

    @Override
    public void onHiddenChanged(boolean isHidden) {
        super.onHiddenChanged(isHidden);
        // Stops a spinner from staying on screen while the fragment is hidden; the request
        // callbacks hide it as well.
        if (isHidden && loadingLayout.getVisibility() == View.VISIBLE)
            loadingLayout.setVisibility(View.GONE);
    }

    @Override
    public void onTabSelected(int position) {
        if (isAdded() && type == 1) {
            if(session==null)
                session=SessionPrefs.getInstance(activity);
           // Outside streaming, any running thread is paused and a single page-0 load runs
           // instead.
           if(!session.getIntervals().equals(getString(R.string.streaming))) {
                if (refreshThread != null) {
                    // paused is written under the lock that the thread checks after each sleep, so
                    // the thread finishes its current sleep and one more tick, then blocks in
                    // wait.
                    synchronized (refreshThread.lock) {
                        refreshThread.paused = true;
                    }
                }

                if (activity != null) {
                    // The load is posted to the UI thread because loadOrders changes views; the
                    // loading check skips it if a request is still in flight.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!loading && isAdded())
                                loadOrders(0);
                        }
                    });
                }
            } else {
                if (refreshThread == null) {
                    refreshThread = new OrderRefreshThread();
                    refreshThread.start();
                } else {
                    // Clearing paused and calling notifyAll under the lock wakes the thread from
                    // lock.wait() so its loop resumes.
                    synchronized (refreshThread.lock) {
                        refreshThread.paused = false;
                        refreshThread.lock.notifyAll();
                    }
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the same list that onActivityCreated later hands back to setOrders.
        outState.putParcelableArrayList("MODELLIST", orderList);
    }

    // Reloads the first page every 8 seconds while not paused
    public class OrderRefreshThread extends Thread {

        /**
         * Monitor for the paused and stopped handoff between the UI thread and this thread; all
         * wait and notifyAll calls use it.
         */
        public Object lock = new Object();
        public boolean paused = false;
        /**
         * Read by the loop condition; onDestroyView sets it together with a wake-up and an
         * interrupt.
         */
        public boolean stopped = false;

        public void run() {
            super.run();

            while (!stopped) {
                try {
                    // Each tick posts a page-0 load; the runnable checks loading and isAdded again
                    // when it actually runs on the UI thread.
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!loading && isAdded())
                                    loadOrders(0);
                            }
                        });
                    }

                    // An interrupt during this sleep throws InterruptedException, which is caught
                    // below, and the loop goes on to the pause check and then to the stopped
                    // check.
                    sleep(8000);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                synchronized (lock) {
                    // paused is checked again after every wake-up, so a wake-up while still paused
                    // just waits again.
                    while (paused) {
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
    public void onClick(View view) {
        // Each header toggles its own key. From any other mode, the first tap gives the odd
        // (ascending) code and the next tap gives the even (descending) one. Starting from the
        // initial 1004, header1 gives 1001, then 1002, then 1001 again.
        switch (view.getId()) {
            case R.id.header1:
                if (sortMode == 1000 || sortMode == 1002 || sortMode == 1003 ||
                        sortMode == 1004 || sortMode == 1005 || sortMode == 1006) {
                    sortMode = 1001;
                    // Sorts the list the adapter is showing in place: filteredList when a side
                    // filter is set, otherwise orderList.
                    if (orderType != null)
                        sortByStock(filteredList, 8888);
                    else
                        sortByStock(orderList, 8888);
                    // sortMode is already updated when this returns, so a later refreshList
                    // applies the new mode even if no adapter existed.
                    if (adapter == null)
                        return;
                    adapter.notifyDataSetChanged();
                } else if (sortMode == 1001) {
                    sortMode = 1002;
                    if (orderType != null)
                        sortByStock(filteredList, 9999);
                    else
                        sortByStock(orderList, 9999);
                    if (adapter == null)
                        return;
                    adapter.notifyDataSetChanged();
                }
                break;
            // header2 sorts by status, using codes 1005 and 1006.
            case R.id.header2:
                if (sortMode == 1000 || sortMode == 1001 || sortMode == 1002 || sortMode == 1003 ||
                        sortMode == 1004 || sortMode == 1006) {
                    sortMode = 1005;
                    if (orderType != null)
                        sortByStatus(filteredList, 8888);
                    else
                        sortByStatus(orderList, 8888);
                    if (adapter == null)
                        return;
                    adapter.notifyDataSetChanged();
                } else if (sortMode == 1005) {
                    sortMode = 1006;
                    if (orderType != null)
                        sortByStatus(filteredList, 9999);
                    else
                        sortByStatus(orderList, 9999);
                    if (adapter == null)
                        return;
                    adapter.notifyDataSetChanged();
                }
                break;
            // header3 sorts by time, using codes 1003 and 1004.
            case R.id.header3:
                if (sortMode == 1000 || sortMode == 1001 || sortMode == 1002 ||
                        sortMode == 1004 || sortMode == 1005 || sortMode == 1006) {
                    sortMode = 1003;
                    if (orderType != null)
                        sortByTime(filteredList, 8888);
                    else
                        sortByTime(orderList, 8888);
                    if (adapter == null)
                        return;
                    adapter.notifyDataSetChanged();
                } else if (sortMode == 1003) {
                    sortMode = 1004;
                    if (orderType != null)
                        sortByTime(filteredList, 9999);
                    else
                        sortByTime(orderList, 9999);
                    if (adapter == null)
                        return;
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }

    public final void refreshList() {

        if (adapter == null) {

            // Created only once per view. This needs the fragment to be attached, since
            // getActivity() supplies the context and the inflater.
            adapter = new OrderStatusListAdapter(getActivity(), getActivity().getLayoutInflater());

            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // position indexes the same list that was last given to adapter.orders, so the
                    // choice of list must match the one made below.
                    OrderStatusModel model = orderType == null ? orderList.get(position) : filteredList.get(position);

                    String desc = model.status;
                    // Both actions start hidden, and each status branch below unhides what it
                    // allows.
                    boolean hideAmend = true, hideCancel = true;

                    // The status is compared with resource strings: contains for partial matched,
                    // reduced and eliminated, and equals for the rest. The first branch that
                    // matches wins, so partial matched takes priority over every later check.
                    if (desc.contains(getString(R.string.odr_partial_matched))) {
                        desc = getString(R.string.partial_matched);
                        hideCancel = hideAmend = false;
                    } else if (desc.contains(getString(R.string.odr_reduced))) {
                        desc = getString(R.string.reduced);
                        hideCancel = hideAmend = false;
                    } else if (desc.equals(getString(R.string.odr_all_matched))) {
                        desc = getString(R.string.all_matched);
                    } else if (desc.equals(getString(R.string.odr_queued))) {
                        // A queued order can be cancelled but not amended.
                        hideCancel = false;
                    } else if (desc.equals(getString(R.string.odr_removed)) || desc.equalsIgnoreCase(getString(R.string.odr_failed)) ||
                            desc.equals(getString(R.string.odr_pending)) || desc.equals(getString(R.string.odr_expired)) ||
                            desc.equals(getString(R.string.odr_cancelled))) {
                        // both actions stay hidden
                    } else if (desc.equals(getString(R.string.odr_confirmed)) ||
                            desc.equals(getString(R.string.odr_modified)) || desc.equals(getString(R.string.odr_amended))) {
                        // Confirmed, modified and amended orders can be both amended and
                        // cancelled.
                        hideCancel = hideAmend = false;
                    } else if (desc.equals(getString(R.string.odr_cancelled_rejected))) {
                        // A rejected cancel gets its own description, and both actions stay
                        // hidden.
                        desc = getString(R.string.cancel_rejected);
                    } else if (desc.equals(getString(R.string.odr_modify_rejected))) {
                        desc = getString(R.string.modify_rejected);
                        // A rejected modify gets its own description, and both actions stay
                        // available.
                        hideCancel = hideAmend = false;
                    } else if (desc.equals(getString(R.string.amend_rejected))) {
                        desc = getString(R.string.amend_rejected);
                    } else if (desc.contains(getString(R.string.odr_eliminated))) {
                        // both actions stay hidden
                    } else {
                        // Any status not listed above leaves both actions available.
                        hideCancel = hideAmend = false;
                    }

                    // Periods are removed from the description unless the raw status is partial
                    // matched; for example, "A.B" becomes "AB".
                    if (!model.status.contains(getString(R.string.odr_partial_matched))) {
                        if (desc.contains(".")) {
                            desc = desc.replace(".", "");
                        }
                    }

                    String entryDate = model.date;
                    String statusCode = model.statusCode;

                    // The detail screen receives only the description, entry date, status code and
                    // the two visibility flags, not the model itself.
                    OrderStatusDetailFragment fragment = new OrderStatusDetailFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("DESC", desc);
                    bundle.putString("ENTRYDATE", entryDate);
                    bundle.putString("STATUSCODE", statusCode);
                    bundle.putBoolean("HIDEAMEND", hideAmend);
                    bundle.putBoolean("HIDECANCEL", hideCancel);
                    fragment.setArguments(bundle);

                    activity.showFragment(fragment, -1, false);
                }
            });

        }

        // orderList is null after onDestroyView, and in that case the adapter is not touched.
        if (orderList != null) {
            if (orderType != null) {
                // A new list is built on each call rather than cleared, so the list the adapter
                // held before is not changed under it; every order must have a non-null side.
                filteredList = new ArrayList<>();
                for (int i = 0; i < orderList.size(); i++) {
                    OrderStatusModel order = orderList.get(i);
                    if (order.side.equals(orderType)) {
                        filteredList.add(order);
                    }
                }
                // Any sortMode outside 1001–1006 leaves the filtered list in fetch order.
                if (sortMode == 1001) {
                    sortByStock(filteredList, 8888);
                } else if (sortMode == 1002) {
                    sortByStock(filteredList, 9999);
                } else if (sortMode == 1005) {
                    sortByStatus(filteredList, 8888);
                } else if (sortMode == 1006) {
                    sortByStatus(filteredList, 9999);
                } else if (sortMode == 1003) {
                    sortByTime(filteredList, 8888);
                } else if (sortMode == 1004) {
                    sortByTime(filteredList, 9999);
                }

                // The adapter holds this very list, so later in-place sorts from onClick become
                // visible after notifyDataSetChanged.
                adapter.orders = filteredList;
                adapter.notifyDataSetChanged();
            } else {
                if (sortMode == 1001) {
                    sortByStock(orderList, 8888);
                } else if (sortMode == 1002) {
                    sortByStock(orderList, 9999);
                } else if (sortMode == 1005) {
                    sortByStatus(orderList, 8888);
                } else if (sortMode == 1006) {
                    sortByStatus(orderList, 9999);
                } else if (sortMode == 1003) {
                    sortByTime(orderList, 8888);
                } else if (sortMode == 1004) {
                    sortByTime(orderList, 9999);
                }

                adapter.orders = orderList;
                adapter.notifyDataSetChanged();
            }
        }
    }

    public void setOrders(ArrayList<OrderStatusModel> orders) {
        // Clears and refills the existing list rather than replacing it, so orders must not be
        // null.
        if (orderList.size() > 0) {
            orderList.clear();
        }
        orderList.addAll(orders);
        if (sortMode == 1001) {
            sortByStock(orderList, 8888);
        } else if (sortMode == 1002) {
            sortByStock(orderList, 9999);
        } else if (sortMode == 1005) {
            sortByStatus(orderList, 8888);
        } else if (sortMode == 1006) {
            sortByStatus(orderList, 9999);
        } else if (sortMode == 1003) {
            sortByTime(orderList, 8888);
        } else if (sortMode == 1004) {
            sortByTime(orderList, 9999);
        }
        // Before onCreateView there is no adapter; orderList is still filled and sorted, and the
        // next refreshList shows it.
        if (adapter != null) {
            adapter.totalCount = totalCount;
            refreshList();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The thread is marked stopped and woken before the interrupt. After its sleep or wait is
        // cut short, the loop exits instead of posting another load.
        if (type == 1 && ResponseParser.getInstance(activity).getLoginData() != null &&
                ResponseParser.getInstance(activity).getLoginData().getAccounts() != null &&
                ResponseParser.getInstance(activity).getLoginData().getAccounts().size() > 0 &&
                session.getIntervals().equals(getString(R.string.streaming)) && refreshThread != null) {
            synchronized (refreshThread.lock) {
                refreshThread.stopped = true;
                refreshThread.paused = false;
                refreshThread.lock.notifyAll();
            }
            refreshThread.interrupt();
            refreshThread = null;
        }

        // A null adapter makes refreshList build a fresh adapter and row listener for the next
        // view.
        adapter = null;

        orderList = null;

        // Detaches the adapter so the ListView no longer draws from it.
        listView.setAdapter(null);
    }

    public void loadOrders(final int pageNum) {

        // The spinner is shown only for the first page, so a chained multi-page fetch keeps a
        // single spinner.
        if (loadingLayout != null) {
            if (pageNum == 0)
                loadingLayout.setVisibility(View.VISIBLE);
        }

        if(session==null)
            session=SessionPrefs.getInstance(activity);

        // Nothing is requested without a selected account, and loading stays false.
        AccountInfo accountInfo = activity.getSelectedAccount();
        if (accountInfo != null) {

            loading = true;
            TradingApi tradingApi = new TradingApi(activity, 1);
            // Offset and count are sent as decimal strings. For example, pageNum 1 with pageSize
            // 100 sends "100" and "100".
            tradingApi.fetchOrderStatus(accountInfo, session.getUserId(), pageNum * pageSize + "", pageSize + "", new TradingApi.TradingCallback() {
                @Override
                public void onError(Throwable t) {
                    // loading is cleared before the isAdded check, so a callback that arrives
                    // after detach still allows future loads.
                    loading = false;
                    if (isAdded()) {
                        if (loadingLayout != null)
                            loadingLayout.setVisibility(View.GONE);

                        // A timeout is reported through showLoading, and any other failure through
                        // a no-network notice.
                        if (t instanceof SocketTimeoutException)
                            showLoading(getString(R.string.connection_timeout));
                        else
                            activity.showNotice(getString(R.string.no_network));
                    }
                }

                @Override
                public void onServerError(String message) {
                    loading = false;
                    if (isAdded()) {
                        if (loadingLayout != null)
                            loadingLayout.setVisibility(View.GONE);
                        showLoading(message);
                    }
                }

                @Override
                public void onSuccess(String result) {
                    loading = false;
                    if (isAdded()) {
                        if (loadingLayout != null)
                            loadingLayout.setVisibility(View.GONE);
                        // A blank body changes nothing: the list is kept and only the spinner is
                        // hidden.
                        if (!result.trim().equals("")) {
                            // The session-expiry marker is checked before parsing, and when it is
                            // found no orders are parsed.
                            if (result.contains("SESSEXPD")) {
                                ResponseParser.getInstance(activity).parseSessionExpiry(result);
                                activity.showSessionExpired();
                            } else {

                                OrderStatusParser orderStatusParser = new OrderStatusParser(result);
                                orderStatusParser.parse();
                                int total = orderStatusParser.total;
                                // A positive total starts or continues gathering pages. A total of
                                // zero or less empties a non-empty list and refreshes it, so the
                                // screen shows no orders.
                                if (total > 0) {
                                    appendOrders(orderStatusParser.orderStatuses, pageNum, total);
                                } else {
                                    if (orderList != null && orderList.size() > 0) {
                                        orderList.clear();
                                        refreshList();
                                    }
                                    if (loadingLayout != null) {
                                        loadingLayout.setVisibility(View.GONE);
                                    }
                                }

                            }
                        }
                    }
                }
            });
        }
    }

    // Adds the open or matched orders of the current stock from one page, then loads the next page or shows the list
    private void appendOrders(List<OrderStatusModel> orders, int pageNum, int total) {
        // A page that arrives after the view is gone is dropped.
        if (getView() == null)
            return;
        // Creates a new list if onDestroyView set it to null and a view exists again.
        if (orderList == null)
            orderList = new ArrayList<>();
        // Page 0 starts a fresh gathering, and later pages add to what earlier pages kept.
        if (pageNum == 0) {
            orderList.clear();
        }

        if (orders != null) {
            for (int i = 0; i < orders.size(); i++) {

                OrderStatusModel order = orders.get(i);
                // An order of the current stock is kept when its status is all matched or partial
                // matched, or when matchedQuantity parses to more than zero. A non-numeric
                // matchedQuantity makes parseInt throw NumberFormatException.
                if (order.status.equals(getString(R.string.odr_all_matched)) ||
                        order.status.contains(getString(R.string.odr_partial_matched))) {
                    if (order.stockCode.equals(stockCode)) {
                        orderList.add(order);
                    }
                } else if (order.matchedQuantity != null && order.matchedQuantity.length() > 0 &&
                        Integer.parseInt(order.matchedQuantity) > 0) {
                    if (order.stockCode.equals(stockCode)) {
                        orderList.add(order);
                    }
                } else if ((order.status.contains(getString(R.string.odr_reduced)) ||
                        order.status.equals(getString(R.string.odr_amended)) ||
                        order.status.equals(getString(R.string.odr_modified))) && order.matchedQuantity != null &&
                        order.matchedQuantity.length() > 0 && Integer.parseInt(order.matchedQuantity) > 0) {
                    if (order.stockCode.equals(stockCode)) {
                        orderList.add(order);
                    }
                }
            }

            // Pages are chained through the request callbacks. With pageSize 100 and total 250,
            // page 0 gives 100 < 250 and loads page 1, page 1 gives 200 < 250 and loads page 2,
            // and page 2 gives 300, which ends the chain. Filtering is done per page, so the list
            // can end up shorter than total.
            if (pageSize * (pageNum + 1) < total) {
                loadOrders(pageNum + 1);
            } else {

                // refreshList sorts and displays only once the last page has been gathered, so
                // partial results are not shown during a chained fetch.
                refreshList();
                if (loadingLayout != null) {
                    loadingLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    // order: 8888 sorts ascending, any other value descending
    public final void sortByStock(List<OrderStatusModel> orderStatusList, final int order) {
        if (orderStatusList != null) {
            // First pass: orders by stock code, ignoring case.
            Collections.sort(orderStatusList, new Comparator<OrderStatusModel>() {
                @Override
                public int compare(OrderStatusModel e1, OrderStatusModel e2) {
                    return order == 8888 ? e1.stockCode.compareToIgnoreCase(e2.stockCode) :
                            e2.stockCode.compareToIgnoreCase(e1.stockCode);
                }
            });

            // Buy orders before sell orders of the same stock
            Collections.sort(orderStatusList, new Comparator<OrderStatusModel>() {
                @Override
                public int compare(OrderStatusModel e1, OrderStatusModel e2) {
                    int byStock = order == 8888 ? e1.stockCode.compareToIgnoreCase(e2.stockCode) :
                            e2.stockCode.compareToIgnoreCase(e1.stockCode);
                    // Codes that are equal apart from case, such as "abc" and "ABC", give byStock
                    // 0 but are not equal, so they return 0 without the side tiebreak.
                    if (byStock != 0 || !e1.stockCode.equals(e2.stockCode)) {
                        return byStock;
                    } else if (e1.side.equals("B") == e2.side.equals("B")) {
                        return 0;
                    } else {
                        // A side of "B" ranks before any other side value.
                        return e1.side.equals("B") ? -1 : 1;
                    }
                }
            });
        }
    }

    // order: 8888 sorts ascending, any other value descending
    public final void sortByStatus(List<OrderStatusModel> orderStatusList, final int order) {
        if (orderStatusList != null) {
            Collections.sort(orderStatusList, new Comparator<OrderStatusModel>() {
                @Override
                public int compare(OrderStatusModel e1, OrderStatusModel e2) {
                    // Statuses are compared as text, ignoring case, so the order is alphabetical
                    // rather than by how far an order has progressed; a null status would throw.
                    return order == 8888 ? e1.status.compareToIgnoreCase(e2.status) :
                            e2.status.compareToIgnoreCase(e1.status);
                }
            });
        }
    }

    // order: 8888 sorts ascending, any other value descending
    public final void sortByTime(List<OrderStatusModel> orderStatusList, final int order) {
        if (orderStatusList != null) {
            Collections.sort(orderStatusList, new Comparator<OrderStatusModel>() {
                @Override
                public int compare(OrderStatusModel e1, OrderStatusModel e2) {

                    // An order with no dateTime compares equal to every other order, so its
                    // position relative to them is left to the stable sort.
                    if (order == 8888) {
                        // Compares the getTime() millisecond values, with earlier times first in
                        // ascending order.
                        if (e1.dateTime != null && e2.dateTime != null) {
                            if (e1.dateTime.getTime() > e2.dateTime.getTime()) {
                                return 1;
                            } else if (e1.dateTime.getTime() < e2.dateTime.getTime()) {
                                return -1;
                            } else {
                                return 0;
                            }
                        } else {
                            return 0;
                        }
                    } else {
                        // Descending mode reverses the signs, so the latest time comes first.
                        if (e1.dateTime != null && e2.dateTime != null) {
                            if (e1.dateTime.getTime() < e2.dateTime.getTime()) {
                                return 1;
                            } else if (e1.dateTime.getTime() > e2.dateTime.getTime()) {
                                return -1;
                            } else {
                                return 0;
                            }
                        } else {
                            return 0;
                        }
                    }
                }
            });
        }
    }
}
