/*
 * Shows the stocks of one market summary in a recycler. setData hands in an ObservableStore whose
 * values hold four parallel lists, and populateList splits them into one store per row for the
 * adapter. setData may come before or after the view exists: if early, the summary is kept and
 * onCreateView builds the list; if late, setData builds it at once. The progress bar and no-data
 * label are switched to match whether a summary is present. A static loader also asks the server
 * for favourite groups and hands this fragment to the callback.
 */
package com.briletia.msebroker.activities.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.model.ObservableStore;
import app.net.TradingApi;
import app.search.news.FavGroupManager;
import app.ui.adapter.MarketSummaryAdapter2;
import app.ui.dialog.GroupNameDialog;
import app.ui.dialog.RadioListDialog;
import app.ui.listeners.MktSummaryGroupListCallback;
import app.ui.listeners.MktSummaryItemClickListener;

import com.briletia.msebroker.activities.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MktSummaryDetailListingFragment extends BaseFragment {

    public RecyclerView stocksRecycler;
    public ObservableStore summary;
    public ArrayList<ObservableStore> summaries;
    public MarketSummaryAdapter2 adapter;
    public ProgressBar progressBar;
    public TextView noDataLabel;

    public FavGroupManager detail;
    public List<Map<String, String>> rows;
    public String favGroupName;

    public boolean showFavourites;
    public GroupNameDialog waitDialog;
    public RadioListDialog confirmDialog;
    public boolean loaded = false;
    public RelativeLayout searchProgress;

    /**
     * Static, so the fragment is passed in explicitly. Its view must already exist, because
     * searchProgress is made visible before the request is queued.
     */
    public static void loadFavGroups(MktSummaryDetailListingFragment fragment) {
        fragment.searchProgress.setVisibility(View.VISIBLE);

        TradingApi api = new TradingApi(fragment.activity, 1);
        api.callback = new MktSummaryGroupListCallback(fragment);
        api.enqueue(api.service.requestFavGroupList());
    }

    /**
     * summary.values holds parallel lists: "3" names, "1" stock ids, "2" codes and "6" tiers.
     * The loop is sized by the market id list, so the other lists must be non-null and at least as
     * long.
     */
    public void populateList() {
        // A fresh list is built on every call, so repeated calls replace the adapter's items
        // rather than add to them.
        summaries = new ArrayList<>();
        ArrayList<?> marketIds = (ArrayList<?>) summary.values.get("3");
        ArrayList<?> securitycodes = (ArrayList<?>) summary.values.get("1");
        ArrayList<?> securitynames = (ArrayList<?>) summary.values.get("2");
        ArrayList<?> statusCode = (ArrayList<?>) summary.values.get("6");

        if (marketIds != null && marketIds.size() > 0) {
            // Row i takes element i of each list through String.valueOf, so a null element becomes
            // the text "null". For lists of length 3 this makes three row stores, each holding the
            // keys 3, 1, 2 and 6.
            for (int i = 0; i < marketIds.size(); i++) {
                ObservableStore store = new ObservableStore();
                String mktId = String.valueOf(marketIds.get(i));
                store.values.put("3", mktId);
                // These checks only fire if the new store already has a listener; the values are
                // written either way.
                if (store.listener != null) {
                    store.listener.onChanged(store, "3");
                }

                String secCode = String.valueOf(securitycodes.get(i));
                store.values.put("1", secCode);
                if (store.listener != null) {
                    store.listener.onChanged(store, "1");
                }

                String secName = String.valueOf(securitynames.get(i));
                store.values.put("2", secName);
                if (store.listener != null) {
                    store.listener.onChanged(store, "2");
                }

                String status = String.valueOf(statusCode.get(i));
                store.values.put("6", status);
                if (store.listener != null) {
                    store.listener.onChanged(store, "6");
                }

                summaries.add(store);
            }
            // The adapter is set on the recycler again after its items are replaced, so all rows
            // are bound again.
            adapter.items = summaries;
            stocksRecycler.setAdapter(adapter);
        } else {
            // With a missing or empty "3" list the adapter is left unchanged and only the no-data
            // label is shown.
            noDataLabel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_mktsummary_detail_listing, container, false);
        stocksRecycler = root.findViewById(R.id.market_stocks_recycler_view);
        progressBar = root.findViewById(R.id.progress_bar);
        noDataLabel = root.findViewById(R.id.no_data_lbl);
        searchProgress = root.findViewById(R.id.searchProgress);

        LinearLayoutManager manager = new LinearLayoutManager(activity);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        stocksRecycler.setLayoutManager(manager);

        adapter = new MarketSummaryAdapter2(activity, showFavourites);
        // Until a summary has arrived, the view starts with the no-data label instead of the
        // progress bar.
        if (!loaded) {
            progressBar.setVisibility(View.GONE);
            noDataLabel.setVisibility(View.VISIBLE);
        }

        adapter.listener = new MktSummaryItemClickListener(this);
        // A summary set before the view existed is shown here. loaded is set so that a later
        // recreation of the view skips the no-data start state.
        if (summary != null) {
            loaded = true;
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
                noDataLabel.setVisibility(View.GONE);
            }
            populateList();
        } else {
            if (progressBar != null) progressBar.setVisibility(View.GONE);
            noDataLabel.setVisibility(View.VISIBLE);
        }

        return root;
    }

    @Override
    public void onTabSelected(int position) {

    }

    public void setData(ObservableStore summary) {
        this.summary = summary;
        if (this.summary != null) {
            loaded = true;
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);
            if (noDataLabel != null)
                noDataLabel.setVisibility(View.GONE);

            // Rows are built only when the fragment is attached and the adapter exists, which
            // rules out calls made before onCreateView and after onDestroyView.
            if (isAdded() && adapter != null) {
                populateList();
            }
        } else {
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);
            if (noDataLabel != null)
                noDataLabel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.summary = null;
        this.summaries = null;
        this.adapter = null;
        this.detail = null;
        this.rows = null;
        // The recycler's adapter is cleared after the fields so the view no longer holds it;
        // dialogs still showing are dismissed last.
        stocksRecycler.setAdapter(null);
        this.activity = null;
        this.session = null;
        if (waitDialog != null && waitDialog.isShowing())
            waitDialog.dismiss();
        if (confirmDialog != null && confirmDialog.isShowing())
            confirmDialog.dismiss();
    }
}
