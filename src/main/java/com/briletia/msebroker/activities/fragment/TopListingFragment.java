/*
 * Shows up to 30 ranked stocks in a list with two switchable column layouts. updateData turns the
 * column lists in topListData into one string map per stock (stockRows), keeps them sorted by
 * RANKING, and trims the list to 30. buildDisplayRows then projects each row into arrays of
 * strings keyed by header for TopListAdapter. The projection depends on sortModeLeft and
 * sortModeRight. Tapping a header toggles one of these modes, tells sortListener, and rebuilds the
 * list. topListData is saved in onSaveInstanceState and restored in onActivityCreated, while
 * onDestroyView drops all view and row state.
 */
package com.briletia.msebroker.activities.fragment;

import app.util.DateFormatter;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ui.adapter.TopListAdapter;
import app.model.ObservableStore;
import app.ui.listeners.TopListingItemClickListener;

import com.briletia.msebroker.activities.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopListingFragment extends BaseFragment
        implements android.view.View.OnClickListener {
    public ListView listView;
    public TopListAdapter listAdapter;
    /**
     * Rows as handed to the adapter: each maps a header key (H1, H1I, H2, H2I, H3, HM) to the
     * strings that column shows.
     */
    public List<Map<String, String[]>> displayRows;
    /**
     * One map per stock with formatted values keyed by NAME, CODE, LAST, CHG and so on; after
     * updateData it is sorted by RANKING and holds at most 30 entries.
     */
    public List<Map<String, String>> stockRows;
    /**
     * 1001 shows name with volume in the first column, and 1002 shows name with code.
     */
    public int sortModeLeft = 1001;
    /**
     * 1003 shows last/change and last volume/buy rate, and 1004 shows buy/sell prices and their
     * quantities.
     */
    public int sortModeRight = 1003;
    /**
     * Column-oriented data: each numeric string key maps to a list with one entry per stock, all
     * indexed in parallel.
     */
    public ObservableStore topListData;
    public TextView headerLabel1a;
    public TextView headerLabel1b;
    public TextView headerLabel2a;
    public TextView headerLabel2b;
    public TextView headerLabel3a;
    public TextView headerLabel3b;
    public ProgressBar progressBar;
    /**
     * Orders rows by RANKING parsed as an int, ascending, so rank 1 comes first. A missing or
     * non-numeric ranking makes Integer.parseInt throw.
     */
    public Comparator<Map<String, String>> rankingComparator = new Comparator<Map<String, String>>() {
        @Override
        public int compare(Map<String, String> paramAnonymousMap1,
                           Map<String, String> paramAnonymousMap2) {
            Integer localInteger1 = Integer.parseInt((String) paramAnonymousMap1.get("RANKING"));
            Integer localInteger2 = Integer.parseInt((String) paramAnonymousMap2.get("RANKING"));
            if (localInteger1.intValue() < localInteger2.intValue()) {
                return -1;
            }
            if (localInteger1.intValue() > localInteger2.intValue()) {
                return 1;
            }
            return 0;
        }
    };
    /**
     * Receives both modes after every header tap; it must be set before a header is clicked, since
     * onClick calls it without a null check.
     */
    public SortChangeListener sortListener;

    /**
     * Does nothing until the list view exists. With data present, it merges the incoming rows into
     * stockRows, sorts and trims them, rebuilds displayRows, and pushes the result into the
     * adapter.
     */
    public final void updateData() {
        if (this.listView != null) {
            if (this.topListData != null) {
                // The progress bar is hidden as soon as any data object is present, even if it
                // holds no rows.
                if (this.progressBar != null) {
                    this.progressBar.setVisibility(View.GONE);
                }
            }
            if (this.topListData != null) {
                ArrayList indexList = (ArrayList) this.topListData.values.get("1");
                ArrayList nameList = (ArrayList) this.topListData.values.get("3");
                ArrayList codeList = (ArrayList) this.topListData.values.get("2");
                ArrayList volumeList = (ArrayList) this.topListData.values.get("89");
                ArrayList lastList = (ArrayList) this.topListData.values.get("87");
                ArrayList fallbackReferenceList = (ArrayList) this.topListData.values.get("153");
                ArrayList buyCountList = (ArrayList) this.topListData.values.get("262");
                ArrayList sellCountList = (ArrayList) this.topListData.values.get("263");
                ArrayList tranxTypeList = (ArrayList) this.topListData.values.get("92");
                ArrayList stockStatusList = (ArrayList) this.topListData.values.get("250");
                // Market status is optional: it defaults to an empty list, and rows then carry no
                // MARKET_STATUS.
                ArrayList marketStatusList = new ArrayList();
                ArrayList lastVolumeList = (ArrayList) this.topListData.values.get("88");
                if (this.topListData.values.get("6") != null) {
                    marketStatusList = (ArrayList) this.topListData.values.get("6");
                }
                // Ranking is optional as well; when absent, each row's position in this batch is
                // used as its rank.
                ArrayList rankingList = this.topListData.values.get("28") != null ? (ArrayList) this.topListData.values.get("28") : null;
                ArrayList buyPriceList = (ArrayList) this.topListData.values.get("133");
                ArrayList sellPriceList = (ArrayList) this.topListData.values.get("136");
                ArrayList buyVolumeList = (ArrayList) this.topListData.values.get("134");
                ArrayList sellVolumeList = (ArrayList) this.topListData.values.get("137");
                ArrayList referenceList = (ArrayList) this.topListData.values.get("152");
                if (indexList != null) {
                    // A full page of 30 rows replaces the current rows
                    if (indexList.size() == 30) {
                        if (this.stockRows != null && this.stockRows.size() > 0) {
                            this.stockRows.clear();
                        }
                    }
                    // Every column list is read at index i, so each one must hold at least as many
                    // entries as indexList.
                    for (int i = 0; i < indexList.size(); i++) {
                        // Prices and volumes are nested stores whose JSONARRAY list holds several
                        // values; only the first entry of each is shown.
                        ArrayList buyPrices = (ArrayList) ((ObservableStore) buyPriceList.get(i)).values.get("JSONARRAY");
                        ArrayList sellPrices = (ArrayList) ((ObservableStore) sellPriceList.get(i)).values.get("JSONARRAY");
                        ArrayList buyVolumes = (ArrayList) ((ObservableStore) buyVolumeList.get(i)).values.get("JSONARRAY");
                        ArrayList sellVolumes = (ArrayList) ((ObservableStore) sellVolumeList.get(i)).values.get("JSONARRAY");
                        HashMap localHashMap = new HashMap();
                        localHashMap.put("NAME", String.valueOf(nameList.get(i)));
                        localHashMap.put("CODE", String.valueOf(codeList.get(i)));
                        localHashMap.put("STOCK_INDEX", String.valueOf(indexList.get(i)));
                        // The size check lets a store without this key skip the status column
                        // without indexing into the empty default list.
                        if ((marketStatusList.size() > 0) && (marketStatusList.get(i) != null)) {
                            localHashMap.put("MARKET_STATUS", String.valueOf(marketStatusList.get(i)));
                        }
                        localHashMap.put("LAST", String.valueOf(DateFormatter.formatPrice(((Integer) lastList.get(i)).intValue())));
                        localHashMap.put("LAST_VOL", DateFormatter.formatNumber(String.valueOf(lastVolumeList.get(i)), 0));
                        localHashMap.put("VOL", DateFormatter.formatNumber(String.valueOf(volumeList.get(i)), 0));
                        String reference;
                        // The primary reference is used unless it is null, empty or "0", in which
                        // case the fallback list supplies the value.
                        if ((referenceList != null) && (referenceList.get(i) != null) && (!((String) referenceList.get(i)).equals("")) && (!((String) referenceList.get(i)).equals("0"))) {
                            reference = (String) referenceList.get(i);
                        } else {
                            reference = String.valueOf(fallbackReferenceList.get(i));
                        }
                        // A result of "0.000" from DateFormatter.formatChange is shown as "-".
                        if (DateFormatter.formatChange(Integer.parseInt(String.valueOf(lastList.get(i))), Integer.parseInt(String.valueOf(reference))).equals("0.000")) {
                            localHashMap.put("CHG", "-");
                        } else {
                            localHashMap.put("CHG", DateFormatter.formatChange(Integer.parseInt(String.valueOf(lastList.get(i))), Integer.parseInt(String.valueOf(reference))));
                        }
                        localHashMap.put("REFERENCE", reference);
                        // BUY and SELL come from the first element of each nested price array,
                        // formatted the same way as LAST.
                        localHashMap.put("BUY", DateFormatter.formatPrice((Integer) buyPrices.get(0)));
                        localHashMap.put("SELL", DateFormatter.formatPrice((Integer) sellPrices.get(0)));
                        int buyCount = (Integer) buyCountList.get(i);
                        int totalCount = ((Integer) sellCountList.get(i)).intValue() + buyCount;
                        String buyRate;
                        // With no buys and no sells the rate is set to "0%" directly instead of
                        // dividing by zero.
                        if (totalCount == 0) {
                            buyRate = "0%";
                        } else {
                            // Rounded share of buys in all counted trades: 3 buys and 1 sell give
                            // 300/4 = 75 and "75%", and 1 buy with 2 sells gives 33.33, which
                            // becomes "33%".
                            buyRate = (int) Math.round(buyCount * 100.0D / totalCount) + "%";
                        }
                        localHashMap.put("BUY_RATE", buyRate);
                        localHashMap.put("BUY_VOL", DateFormatter.formatNumber(String.valueOf(buyVolumes.get(0)), 0));
                        localHashMap.put("SELL_VOL", DateFormatter.formatNumber(String.valueOf(sellVolumes.get(0)), 0));
                        localHashMap.put("LAST_TRANX_TYPE", String.valueOf(tranxTypeList.get(i)));
                        localHashMap.put("STOCK_STATUS", stockStatusList.get(i));
                        // Example without a ranking list: the third stock of the batch gets
                        // RANKING "2".
                        localHashMap.put("RANKING", rankingList != null ? String.valueOf(rankingList.get(i)) : String.valueOf(i));
                        // A full batch is appended to the list cleared above. A smaller batch is
                        // treated as a partial update and merged by CODE.
                        if (indexList.size() == 30) {
                            this.stockRows.add(localHashMap);
                        } else {
                            // Partial update: replace the row with the same code, or append it
                            String code = String.valueOf(codeList.get(i));
                            // Linear search for an existing row with the same code; the first
                            // match is replaced, and a new code is appended.
                            int index = -1;
                            if (this.stockRows != null) {
                                for (int position = 0; position < this.stockRows.size(); position++) {
                                    Map<String, String> row = this.stockRows.get(position);
                                    if ((row != null) && (code.equals(row.get("CODE")))) {
                                        index = position;
                                        break;
                                    }
                                }
                            }
                            if (index != -1) {
                                this.stockRows.set(index, localHashMap);
                            } else {
                                this.stockRows.add(localHashMap);
                            }
                        }
                    }
                    if (this.stockRows != null) {
                        // Sorting happens on a copy, which then replaces stockRows, so the list
                        // the adapter sees is a new object after every update.
                        List<Map<String, String>> sortedRows = new ArrayList<>(this.stockRows);
                        Collections.sort(sortedRows, this.rankingComparator);
                        this.stockRows = sortedRows;
                    }
                    // Rows beyond 30 are removed from the end, which after sorting holds the
                    // highest rankings: 31 rows lose the one with the largest RANKING.
                    if ((this.stockRows != null) && (this.stockRows.size() > 30)) {
                        int excess = this.stockRows.size() - 30;
                        for (int removed = 0; removed < excess; removed++) {
                            this.stockRows.remove(this.stockRows.size() - 1);
                        }
                    }
                }
            }
            buildDisplayRows();
            // The first update creates the adapter. Later ones refill its sections list in place
            // and notify it, so the ListView keeps the same adapter.
            if (this.listAdapter == null) {
                this.listAdapter = new TopListAdapter(this.activity);
                this.listAdapter.setData(this.displayRows);
                this.listView.setAdapter(this.listAdapter);
            } else {
                List<Map<String, String[]>> rows = this.displayRows;
                List items = this.listAdapter.sections;
                if (items == null) {
                    this.listAdapter.sections = new ArrayList<>();
                } else {
                    items.clear();
                }
                this.listAdapter.sections.addAll(rows);
                this.listAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View paramView) {
        // Each header toggles its own mode between two values. The listener then receives both
        // modes, and the rows are rebuilt for the new layout.
        if (paramView.getId() == R.id.header1) {
            if (this.sortModeLeft == 1001) {
                this.sortModeLeft = 1002;
            } else {
                this.sortModeLeft = 1001;
            }
            this.sortListener.setSort(this.sortModeLeft, this.sortModeRight);
        } else if (paramView.getId() == R.id.header2) {
            if (this.sortModeRight == 1003) {
                this.sortModeRight = 1004;
            } else {
                this.sortModeRight = 1003;
            }
            this.sortListener.setSort(this.sortModeLeft, this.sortModeRight);
        }
        // Reached for any clicked view; the adapter is given the fresh rows and reattached to the
        // list.
        buildDisplayRows();
        if (this.listAdapter != null) {
            this.listAdapter.setData(this.displayRows);
            this.listAdapter.notifyDataSetChanged();
            this.listView.setAdapter(this.listAdapter);
        }
    }

    @Override
    public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {
        View view = paramLayoutInflater.inflate(R.layout.fragment_top_listing, paramViewGroup, false);
        // A fresh row list for each created view, because onDestroyView sets stockRows to null.
        this.stockRows = new ArrayList();
        this.headerLabel1a = ((TextView) view.findViewById(R.id.h1row1));
        this.headerLabel1b = ((TextView) view.findViewById(R.id.h1row2));
        this.headerLabel2a = ((TextView) view.findViewById(R.id.h2row1));
        this.headerLabel2b = ((TextView) view.findViewById(R.id.h2row2));
        this.headerLabel3a = ((TextView) view.findViewById(R.id.h3row1));
        this.headerLabel3b = ((TextView) view.findViewById(R.id.h3row2));
        RelativeLayout localRelativeLayout2 = (RelativeLayout) view.findViewById(R.id.header1);
        RelativeLayout localRelativeLayout1 = (RelativeLayout) view.findViewById(R.id.header2);
        this.progressBar = ((ProgressBar) view.findViewById(R.id.progress_bar));
        this.listView = ((ListView) view.findViewById(R.id.top_list_listing));
        new LinearLayoutManager(this.activity).setOrientation(1);
        localRelativeLayout2.setOnClickListener(this);
        localRelativeLayout1.setOnClickListener(this);
        this.listView.setOnItemClickListener(new TopListingItemClickListener(this));
        // Data assigned before the view existed is shown as soon as the views are found.
        if (this.topListData != null) {
            updateData();
        }
        return view;
    }

    /**
     * Rebuilds displayRows from stockRows for the current modes. It also relabels the three header
     * columns, but only when there is at least one row, so with no rows the labels keep their
     * previous text. It needs the header views from onCreateView.
     */
    public final void buildDisplayRows() {
        this.displayRows = new ArrayList();
        if (this.stockRows != null) {
            for (int i = 0; i < this.stockRows.size(); i++) {
                Map<String, String> localObject = this.stockRows.get(i);
                HashMap localHashMap = new HashMap();
                if (this.sortModeLeft == 1001) {
                    this.headerLabel1a.setText(getString(R.string.stock_name));
                    this.headerLabel1b.setText(getString(R.string.stock_vol));
                    // H1I marks which first-column layout is in use ("2" for volume, "1" for
                    // code), so the adapter can tell the two apart.
                    localHashMap.put("H1", new String[]{localObject.get("NAME"), localObject.get("VOL"), localObject.get("STOCK_STATUS")});
                    localHashMap.put("H1I", new String[]{"2"});
                } else {
                    this.headerLabel1a.setText(getString(R.string.stock_name));
                    this.headerLabel1b.setText(getString(R.string.stock_code));
                    localHashMap.put("H1", new String[]{localObject.get("NAME"), localObject.get("CODE"), localObject.get("STOCK_STATUS")});
                    localHashMap.put("H1I", new String[]{"1"});
                }
                // H2I likewise marks the right-hand layout: "1" for last/change and "2" for
                // buy/sell.
                if (this.sortModeRight == 1003) {
                    this.headerLabel2a.setText(getString(R.string.stock_last));
                    this.headerLabel2b.setText(getString(R.string.stock_change));
                    localHashMap.put("H2", new String[]{localObject.get("LAST"), localObject.get("CHG")});
                    this.headerLabel3a.setText(getString(R.string.stock_last_vol));
                    this.headerLabel3b.setText(getString(R.string.buy_perc));
                    localHashMap.put("H3", new String[]{localObject.get("LAST_VOL"), localObject.get("BUY_RATE"), localObject.get("LAST_TRANX_TYPE")});
                    localHashMap.put("H2I", new String[]{"1"});
                } else {
                    this.headerLabel2a.setText(getString(R.string.stock_buy));
                    this.headerLabel2b.setText(getString(R.string.stock_sell));
                    localHashMap.put("H2", new String[]{localObject.get("BUY"), localObject.get("SELL")});
                    this.headerLabel3a.setText(getString(R.string.stock_buy_q));
                    this.headerLabel3b.setText(getString(R.string.stock_sell_q));
                    localHashMap.put("H3", new String[]{localObject.get("BUY_VOL"), localObject.get("SELL_VOL")});
                    localHashMap.put("H2I", new String[]{"2"});
                }
                // HM carries market status, reference and stock index; String.valueOf turns a
                // missing reference or index into the text "null", while a missing market status
                // stays null.
                localHashMap.put("HM", new String[]{localObject.get("MARKET_STATUS"),
                        String.valueOf(localObject.get("REFERENCE")),
                        String.valueOf(localObject.get("STOCK_INDEX"))});
                this.displayRows.add(localHashMap);
            }
        }
    }

    /**
     * Sets a mode from outside. Rows are rebuilt only while the fragment is added, and they are
     * shown again only when an adapter already exists.
     */
    public void setSortModeLeft(int paramInt) {
        this.sortModeLeft = paramInt;
        if (isAdded()) {
            buildDisplayRows();
            if (this.listAdapter != null) {
                this.listAdapter.setData(this.displayRows);
                this.listAdapter.notifyDataSetChanged();
                this.listView.setAdapter(this.listAdapter);
            }
        }
    }

    /**
     * Same as setSortModeLeft, for the right-hand columns.
     */
    public void setSortModeRight(int paramInt) {
        this.sortModeRight = paramInt;
        if (isAdded()) {
            buildDisplayRows();
            if (this.listAdapter != null) {
                this.listAdapter.setData(this.displayRows);
                this.listAdapter.notifyDataSetChanged();
                this.listView.setAdapter(this.listAdapter);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle paramBundle) {
        super.onActivityCreated(paramBundle);
        System.out.println("onrestore");
        // Only a restored state carries data; on first creation, topListData is left as set by
        // other code.
        if (paramBundle != null) {
            this.topListData = ((ObservableStore) paramBundle.getSerializable("TOPLIST_DATA"));
            updateData();
        }
    }

    @Override
    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // All row data and the data object are dropped, so a recreated view shows nothing until
        // topListData is assigned again or restored.
        this.displayRows = null;
        this.stockRows = null;
        this.listAdapter = null;
        this.listView.setAdapter(null);
        this.listView = null;
        this.topListData = null;
    }

    @Override
    public void onSaveInstanceState(Bundle paramBundle) {
        super.onSaveInstanceState(paramBundle);
        System.out.println("onsaveinstance");
        // Stores the current data under the key that onActivityCreated reads back; a null value is
        // stored as null.
        paramBundle.putSerializable("TOPLIST_DATA", this.topListData);
    }

    @Override
    public void onTabSelected(int paramInt) {
    }

    /**
     * Callback for header taps, given the left and right modes after the toggle.
     */
    public interface SortChangeListener {
        void setSort(int left, int right);
    }
}
