/*
 * Shows the trades of one security in a list that can be viewed four ways: all trades by time
 * (mode 0), totals per price (mode 1), totals per volume band (mode 2), and the trades of one
 * price group (mode 3) or band (mode 4). handleSnapshot passes trade-list messages to
 * refreshTable, which builds timeRows and tradeSides and, after the first load, feeds each newer
 * streamed trade into addPriceRow and addVolumeRow. onDetailSnapshot rebuilds priceRows and
 * bandRows from group totals, and cacheDetails fills detailCache per group key. threshold and
 * lastIndex bound the trade indexes received so far, and lastIndex starts each stream request sent
 * through WebSocketManager. onCreateView creates the lists and views that every other method
 * reads, and onDestroyView sets them to null.
 */
package com.briletia.msebroker.activities.fragment;

import app.util.DateFormatter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ui.adapter.TradeDetailsAdapter;
import app.ui.dialog.OptionListDialog;
import app.model.ObservableStore;
import app.ui.listeners.StockTDDialogClickListener;
import app.ui.listeners.StockTDScrollListener;
import app.request.WebSocketManager;
import app.session2.UiHelper;

import com.briletia.msebroker.activities.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class StockTDFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * 0 all trades, 1 price groups, 2 volume bands, 3 trades of one price group, 4 trades of one
     * band; switchGroup, onItemClick and onClick change it, and updateHeaders and adapter.mode
     * follow it.
     */
    public int mode = 0;
    /**
     * Lowest key "34" seen so far, or -1 before any snapshot is processed; an older trade is
     * appended at the bottom only when a snapshot's key "34" is below it.
     */
    public int threshold = -1;
    /**
     * Highest key "33" seen so far; it is the start index of stream requests and the last argument
     * of requestTrades.
     */
    public int lastIndex = 0;
    /**
     * Used in place of key "153" when a snapshot lacks that key, in refreshTable and cacheDetails.
     */
    public int defaultPrevClose = 0; //default previous close
    /**
     * Taken from key "152" when a message carries it; while it stays 0, resolveReferencePrice
     * returns its fallback.
     */
    public int referencePrice;
    public int securityId = 0;
    /**
     * Side letters parallel to timeRows (newest first after the first load); the trend bar is
     * drawn from it.
     */
    public ArrayList<String> tradeSides;
    /**
     * Streamed timeRows rows are [time, price text, change, volume, side, trade number, raw
     * price], and first-load rows lack the raw price; priceRows rows are [price text, change,
     * volume, B%, raw price, buy, sell]; bandRows rows are [band label, volume, B%, Vol%, band
     * code, buy, sell, buy].
     */
    public List<String[]> timeRows, priceRows, bandRows;
    /**
     * Column 4 of the clicked group row (raw price or band code), used as the detailCache key in
     * modes 3 and 4.
     */
    public String selectedKey;
    public TradeDetailsAdapter adapter;
    public TextView spinnerText;
    /**
     * Entry chosen in the grouping dialog: 0 all, 1 price, 2 volume.
     */
    public int groupIndex = 0;
    public RelativeLayout tdLayout, loadingLayout, backLayout;
    public OptionListDialog optionDialog;
    public TextView header1, header2, header3, header4, noDataLabel;
    /**
     * True until the first snapshot has filled timeRows; while it is true, snapshot rows are
     * appended in order and the group rows are not touched.
     */
    public boolean firstLoad = true;
    public ObservableStore snapshot, detailSnapshot;
    /**
     * Per group key, rows of [time, price text, change, volume, side] for the detail view; built
     * on demand and extended by streamed trades.
     */
    public Map<String, List<String[]>> detailCache;
    public LinearLayout marketTrendLayout;
    public ListView listView;
    /**
     * Formatted reference price handed to the adapter with each row set.
     */
    public String previousClose;
    public int pendingCount = 0;

    public boolean initialLoad = true;
    public int pageSize = 50;

    /**
     * Turns the parallel trade lists of the stored snapshot into rows, moves threshold and
     * lastIndex, then shows the rows of the current mode. In mode 1 or 2 with no group rows yet,
     * it sends a trade summary request instead of showing anything. Any exception is printed and
     * ends the update at that point.
     */
    public void refreshTable() {
        try {
            // Clearing before the refill keeps a repeated first snapshot from adding to old rows,
            // and the list scrolls back to its top.
            if (firstLoad) {
                if (timeRows != null) timeRows.clear();
                if (tradeSides != null) tradeSides.clear();
                adapter.setRows(timeRows);
                adapter.notifyDataSetChanged();
                listView.setSelectionAfterHeaderView();
            }
            // The lists below are parallel and read at the same index i, so each must be at least
            // as long as prices.
            securityId = (int) snapshot.values.get("1");
            ArrayList<Integer> tradeNumbers = (ArrayList<Integer>) snapshot.values.get("230");
            ArrayList<Integer> prices = (ArrayList<Integer>) snapshot.values.get("209");
            ArrayList<Integer> volumes = (ArrayList<Integer>) snapshot.values.get("210");
            ArrayList<Integer> hour = (ArrayList<Integer>) snapshot.values.get("231");
            ArrayList<Integer> mins = (ArrayList<Integer>) snapshot.values.get("232");
            ArrayList<Integer> secs = (ArrayList<Integer>) snapshot.values.get("233");
            ArrayList<Integer> side = (ArrayList<Integer>) snapshot.values.get("234");
            // When key "152" is present it becomes referencePrice, which resolveReferencePrice then prefers.
            // Otherwise key "153" serves as the reference. The result goes to the adapter as
            // previousClose.
            if (snapshot.values.get("152") != null) {
                referencePrice = (int) snapshot.values.get("152");
                previousClose = DateFormatter.formatPrice(resolveReferencePrice(
                        (int) snapshot.values.get("152")));
            } else {
                previousClose = DateFormatter.formatPrice(resolveReferencePrice(
                        (int) snapshot.values.get("153")));
            }
            // The change column measures from referencePrice when it is positive, else from key
            // "153", else from defaultPrevClose.
            int prevClose = snapshot.values.get("153") != null ? (int) snapshot.values.get("153") : defaultPrevClose;
            int i = 0;
            while (i < prices.size()) {
                Date dTime = null;
                SimpleDateFormat inputFormat = null;
                SimpleDateFormat outputFormat = null;

                try {
                    // Hours arrive unpadded, which the 24-hour pattern accepts; the output pattern
                    // turns it into 12-hour time with an AM/PM marker.
                    inputFormat = new SimpleDateFormat("HH:mm:ss");
                    outputFormat = new SimpleDateFormat("hh:mm:ss aa");
                    String minutes = String.valueOf(mins.get(i));
                    String seconds = String.valueOf(secs.get(i));
                    // Minutes and seconds are zero-padded, so hour 9, minute 5 and second 7 give
                    // "9:05:07", which is shown as "09:05:07 AM".
                    if (mins.get(i) <
                            10) {
                        minutes = "0" + mins.get(i);
                    }
                    if (secs.get(i) <
                            10) {
                        seconds = "0" + secs.get(i);
                    }
                    dTime = inputFormat.parse(hour.get(i) + ":" + minutes + ":" + seconds);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // After the first load each row also carries the raw price in column 6, which
                // addPriceRow uses as its group key and for the change of a new group.
                if (!firstLoad) {
                    // The change column shows "-" when formatChange returns "0.000".
                    String[] newRow = {
                            outputFormat.format(dTime),
                            DateFormatter.formatPrice(prices.get(i)),
                            Objects.equals(DateFormatter.formatChange(prices.get(i), resolveReferencePrice(prevClose)), "0.000") ?
                                    "-" : DateFormatter.formatChange(prices.get(i), resolveReferencePrice(prevClose)),
                            String.valueOf(volumes.get(i)),
                            DateFormatter.formatSide(side.get(i)),
                            String.valueOf(tradeNumbers.get(i)),
                            String.valueOf(prices.get(i))};
                    // Newer trades go on top, older ones at the bottom
                    if (timeRows.isEmpty() || tradeNumbers.get(i) > Integer.parseInt(timeRows.get(0)[5])) {
                        // A newer trade is prepended only when key "33" of this snapshot exceeds
                        // lastIndex, so a repeated snapshot does not add the same trades twice.
                        // An empty timeRows also takes this branch.
                        if ((int) snapshot.values.get("33") > lastIndex) {
                            timeRows.add(0, newRow);
                            tradeSides.add(0, DateFormatter.formatSide(side.get(i)));
                            addPriceRow(newRow);
                            addVolumeRow(newRow);
                            if (mode != 3 && mode != 4) {
                                showSideBar(tradeSides);
                            }
                        }
                    } else {
                        // A trade numbered no higher than the top row is appended at the bottom
                        // only when this snapshot reaches below the lowest index loaded so far;
                        // such older rows are not added to any group.
                        if ((int) snapshot.values.get("34") < threshold) {
                            timeRows.add(newRow);
                            tradeSides.add(DateFormatter.formatSide(side.get(i)));
                        }
                    }
                } else {
                    // First-load rows keep the snapshot's order and have six columns, with the
                    // side also appended to tradeSides at the same position.
                    timeRows.add(new String[]{outputFormat.format(dTime),
                            DateFormatter.formatPrice(prices.get(i)),
                            Objects.equals(DateFormatter.formatChange(prices.get(i), resolveReferencePrice(prevClose)), "0.000") ?
                                    "-" : DateFormatter.formatChange(prices.get(i), resolveReferencePrice(prevClose)),
                            String.valueOf(volumes.get(i)),
                            DateFormatter.formatSide(side.get(i)),
                            String.valueOf(tradeNumbers.get(i))});
                    tradeSides.add(DateFormatter.formatSide(side.get(i)));
                }
                i++;
            }
            // Keep the lowest and highest trade indexes received so far
            if (threshold != -1) {
                if (!firstLoad) {
                    if ((int) snapshot.values.get("34") < threshold) {
                        threshold = (int) snapshot.values.get("34");
                    }
                    if ((int) snapshot.values.get("33") > lastIndex) {
                        lastIndex = (int) snapshot.values.get("33");
                    }
                } else {
                    // On the first load, both bounds are taken from this snapshot rather than
                    // widened.
                    threshold = (int) snapshot.values.get("34");
                    lastIndex = (int) snapshot.values.get("33");
                }
            } else {
                // threshold of -1 means no bounds are recorded yet, so both are taken as they are.
                threshold = (int) snapshot.values.get("34");
                lastIndex = (int) snapshot.values.get("33");
            }
            if (mode == 0) {
                if (timeRows.size() > 0) {
                    noDataLabel.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                } else {
                    noDataLabel.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }
                adapter.setRows(timeRows);
                adapter.previousClose = previousClose;
                adapter.mode = mode;
                adapter.notifyDataSetChanged();
                // Once the first table is shown, firstLoad is cleared and streaming starts from
                // lastIndex, passing 1 when the session interval equals the streaming string and 2
                // otherwise.
                if (firstLoad) {
                    firstLoad = false;
                    if (mode != 3 && mode != 4) {
                        showSideBar(tradeSides);
                    }
                    if (session.getIntervals().equals(getString(R.string.streaming))) {
                        requestStream(lastIndex, 1);
                    } else {
                        requestStream(lastIndex, 2);
                    }
                }
            } else if (priceRows.size() == 0 && bandRows.size() == 0) {
                requestTrades(0, lastIndex);
            } else if (mode == 1) {
                adapter.setRows(priceRows);
                adapter.previousClose = previousClose;
                adapter.mode = mode;
                adapter.notifyDataSetChanged();
            } else if (mode == 2) {
                adapter.setRows(bandRows);
                adapter.previousClose = previousClose;
                adapter.mode = mode;
                adapter.notifyDataSetChanged();
            } else {
                // With no cached rows for the opened group, the table keeps what it last showed.
                if (detailCache.get(selectedKey) == null) {
                    return;
                }
                List<String[]> detailRows = detailCache.get(selectedKey);
                adapter.setRows(detailRows);
                adapter.previousClose = previousClose;
                adapter.mode = 3;
                adapter.notifyDataSetChanged();
                ArrayList<String> sideList = new ArrayList<>();
                for (String[] row : detailRows) {
                    sideList.add(row[4]);
                }
                // Reversed so the most recently appended trade comes first, matching tradeSides,
                // where new trades go in at index 0.
                Collections.reverse(sideList);
                showSideBar(sideList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // Builds the trade rows of one price or volume group and caches them by its key
    public void cacheDetails(int detailMode, String groupKey) {
        // detailMode 3 looks up the group under key "36" of detailSnapshot and mode 4 under key
        // "267"; any other mode leaves snapShot null. A key already in detailCache is not rebuilt,
        // so the first rows built for a group stay until streamed trades are appended.
        try {
            ObservableStore snapShot = null;
            ArrayList<Integer> prices = null;
            ArrayList<Integer> times = null;
            ArrayList<String> sides = null;
            ArrayList<Integer> volumes = null;
            if (detailMode == 3) {
                snapShot = (ObservableStore) detailSnapshot.values.get("36");
                snapShot = (ObservableStore) snapShot.values.get(groupKey);
            } else if (detailMode == 4) {
                snapShot = (ObservableStore) detailSnapshot.values.get("267");
                snapShot = (ObservableStore) snapShot.values.get(groupKey);
            }
            if (detailCache != null && detailCache.get(groupKey) == null) {
                prices = (ArrayList<Integer>) snapShot.values.get("209");
                times = (ArrayList<Integer>) snapShot.values.get("13");
                sides = (ArrayList<String>) snapShot.values.get("234");
                volumes = (ArrayList<Integer>) snapShot.values.get("210");
                ArrayList<String[]> rowsToCache = new ArrayList<>();
                int prevClose = detailSnapshot.values.get("153") != null ? (int) detailSnapshot.values.get("153") : defaultPrevClose;
                for (int i = 0; i < prices.size(); i++) {
                    Date dTime = null;
                    String timeText = times.get(i).toString();
                    // Times are HHmmss integers that lose their leading zero before 10:00, so
                    // 93015 becomes "093015" and is shown as "09:30:15 AM".
                    if (timeText.length() <= 5) {
                        timeText = "0" + timeText;
                    }
                    SimpleDateFormat inputFormat = new SimpleDateFormat("HHmmss");
                    SimpleDateFormat outputFormat = new SimpleDateFormat("hh:mm:ss aa");
                    try {
                        dTime = inputFormat.parse(timeText);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Five columns with the side at column 4, which is where refreshTable and
                    // onItemClick read it to draw the trend bar.
                    rowsToCache.add(new String[]{outputFormat.format(dTime),
                            DateFormatter.formatPrice(prices.get(i)),
                            Objects.equals(DateFormatter.formatChange(prices.get(i), resolveReferencePrice(prevClose)), "0.000") ?
                                    "-" : DateFormatter.formatChange(prices.get(i), resolveReferencePrice(prevClose)),
                            volumes.get(i).toString(), sides.get(i)});
                }
                detailCache.put(groupKey, rowsToCache);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // Groups the trades by price
    public final void buildPriceGroups() {
        // Rebuilds priceRows from the totals under key "20", which hold parallel lists of price,
        // volume, buy volume and sell volume, and caches each group's trades along the way.
        // Outside mode 1 only the data changes; in mode 1 the rows are sorted and shown.
        if (detailSnapshot != null && detailSnapshot.values.get("20") != null) {
            ObservableStore todTotal = (ObservableStore) detailSnapshot.values.get("20");
            ArrayList<Integer> priceTotalList = (ArrayList<Integer>) todTotal.values.get("209");
            ArrayList<Integer> volumeTotalList = (ArrayList<Integer>) todTotal.values.get("211");
            ArrayList<Integer> buyVolume = (ArrayList<Integer>) todTotal.values.get("262");
            ArrayList<Integer> sellVolume = (ArrayList<Integer>) todTotal.values.get("263");
            // The same list object is emptied rather than replaced.
            if (priceRows != null && priceRows.size() > 0) {
                priceRows.clear();
            }
            if (priceRows == null) {
                priceRows = new ArrayList<>();
            }

            // Refreshes referencePrice so the change column below and later streamed rows measure
            // from the latest value.
            if (detailSnapshot.values.get("152") != null) {
                referencePrice = (int) detailSnapshot.values.get("152");
            }
            for (int i = 0; i < priceTotalList.size(); i++) {
                // B% is buy volume out of buy plus sell, and column 4 keeps the raw price as an
                // integer string for sorting, for selectedKey and as the detailCache key.
                priceRows.add(new String[]{
                        DateFormatter.formatPrice(priceTotalList.get(i)),
                        Objects.equals(DateFormatter.formatChange(priceTotalList.get(i), resolveReferencePrice((int) detailSnapshot.values.get("153"))), "0.000") ? "-" : DateFormatter.formatChange(priceTotalList.get(i), resolveReferencePrice((int) detailSnapshot.values.get("153"))),
                        volumeTotalList.get(i).toString(),
                        DateFormatter.formatPercent(buyVolume.get(i), (buyVolume.get(i) + sellVolume.get(i))),
                        priceTotalList.get(i).toString(),
                        String.valueOf(buyVolume.get(i)), String.valueOf(sellVolume.get(i))});
                // Cached under the raw price string, the same value as column 4 of this row.
                cacheDetails(3, String.valueOf(priceTotalList.get(i)));
            }
            if (mode == 1) {
                if (priceRows != null && priceRows.size() > 0) {
                    noDataLabel.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                } else {
                    noDataLabel.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }
            } else {
                // Not showing prices, so the adapter is left alone.
                return;
            }
        } else {
            // Without totals, an existing list is kept as it is, and only a missing one is
            // created.
            if (priceRows == null) {
                priceRows = new ArrayList<>();
            }
            if (mode == 1) {
                if (priceRows.size() > 0) {
                    noDataLabel.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                } else {
                    noDataLabel.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }
            } else {
                return;
            }
        }

        // Update UI immediately
        adapter.mode = 1;
        // Sorting by the raw price puts the highest price first, for example 1300, 1250, 1200.
        sortRows(priceRows);
        adapter.setRows(priceRows);
        adapter.notifyDataSetChanged();
    }

    // Groups the trades by volume band
    public final void buildVolumeGroups() {
        // Total of all band volumes, the denominator for each band's Vol% column.
        int sumVol = 0;
        // Band labels indexed by band code, so codes must be 0 to 3; addVolumeRow parses these
        // labels back into bounds.
        String[] bandsList = new String[]{"1 - 99", "100 - 299", "300 - 999", "1000+"};
        // Key "266" holds a store whose own list "266" gives the band codes, with parallel volume,
        // buy and sell lists.
        if (detailSnapshot.values.get("266") != null) {
            ObservableStore tovTotal = (ObservableStore) detailSnapshot.values.get("266");
            ArrayList<Integer> bandCodes = (ArrayList<Integer>) tovTotal.values.get("266");
            ArrayList<Integer> volumeTotalList = (ArrayList<Integer>) tovTotal.values.get("211");
            ArrayList<Integer> buyVolumeList = (ArrayList<Integer>) tovTotal.values.get("262");
            ArrayList<Integer> sellVolumeList = (ArrayList<Integer>) tovTotal.values.get("263");
            for (int Vol : volumeTotalList) {
                sumVol = sumVol + Vol;
            }
            if (bandRows != null && bandRows.size() > 0) {
                bandRows.clear();
            }
            if (bandRows == null) {
                bandRows = new ArrayList<>();
            }
            for (int i = 0; i < bandCodes.size(); i++) {
                // B% uses buy plus sell as its base, so buy 300 and sell 100 give 300 of 400,
                // while Vol% divides the band volume by sumVol.
                int volume = buyVolumeList.get(i) + sellVolumeList.get(i);
                // Columns 5 and 7 both start as the buy volume, and addVolumeRow keeps them equal.
                bandRows.add(new String[]{
                        bandsList[bandCodes.get(i)],
                        volumeTotalList.get(i).toString(),
                        DateFormatter.formatPercent(buyVolumeList.get(i), volume),
                        DateFormatter.formatShare(volumeTotalList.get(i), sumVol),
                        String.valueOf(bandCodes.get(i)),
                        String.valueOf(buyVolumeList.get(i)),
                        String.valueOf(sellVolumeList.get(i)),
                        String.valueOf(buyVolumeList.get(i))});
                cacheDetails(4, String.valueOf(bandCodes.get(i)));
            }
        }
        // The rows are rebuilt in every mode but shown only in mode 2.
        if (mode == 2) {
            if (bandRows != null && bandRows.size() > 0) {
                noDataLabel.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            } else {
                noDataLabel.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
            adapter.mode = 2;
            adapter.setRows(bandRows);
            adapter.notifyDataSetChanged();
        }

    }


    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // Binds the views, attaches the adapter, and creates the empty lists and cache that
        // refreshTable, switchGroup and the group methods read directly, so snapshots are handled
        // only after this runs.
        View view = layoutInflater.inflate(R.layout.fragment_stk_tradedetails, viewGroup, false);

        marketTrendLayout = view.findViewById(R.id.marketTrend);
        tdLayout = view.findViewById(R.id.tdLayout);
        backLayout = view.findViewById(R.id.backLayout);
        spinnerText = view.findViewById(R.id.text_spinner);
        listView = view.findViewById(R.id.tdListView);
        header1 = view.findViewById(R.id.h1row1);
        header2 = view.findViewById(R.id.h2row1);
        header3 = view.findViewById(R.id.h3row1);
        header4 = view.findViewById(R.id.h4row1);
        noDataLabel = view.findViewById(R.id.lbl_no_data);
        noDataLabel.setVisibility(View.GONE);
        loadingLayout = view.findViewById(R.id.loadingLayout);

        adapter = new TradeDetailsAdapter(activity.getLayoutInflater());
        listView.setAdapter(adapter);
        // The view starts showing the no-data label until the first rows arrive.
        noDataLabel.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        timeRows = new ArrayList<>();
        priceRows = new ArrayList<>();
        bandRows = new ArrayList<>();
        tradeSides = new ArrayList<>();
        detailCache = new HashMap<>();
        // Builds the grouping dialog with the entry for groupIndex marked.
        buildGroupOptions();
        tdLayout.setOnClickListener(new StockTDDialogClickListener(this));
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(new StockTDScrollListener(this));
        backLayout.setOnClickListener(this);
        updateHeaders();
        return view;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Sends a stream request with count 0, the same request onHiddenChanged sends when the
        // fragment is hidden.
        requestStream(lastIndex, 0);
        if (optionDialog != null && optionDialog.isShowing()) {
            optionDialog.dismiss();
        }
        timeRows = null;
        priceRows = null;
        bandRows = null;
        detailCache = null;
        tradeSides = null;
        adapter = null;
        // Detaches the list from its adapter; the listView field itself keeps its value.
        listView.setAdapter(null);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View childAt, int index, long l) {
        // Only price and band lists open a detail view; clicks in other modes do nothing.
        if (mode != 1 && mode != 2) {
            return;
        }
        // Opening a group moves 1 to 3 or 2 to 4, shows the back control, and takes the key from
        // column 4 of the clicked row.
        if (mode == 1) {
            mode = 3;
            backLayout.setVisibility(View.VISIBLE);
            tdLayout.setVisibility(View.GONE);
            if (priceRows.size() > 0) {
                selectedKey = priceRows.get(index)[4];
            }
        } else {
            if (mode == 2) {
                mode = 4;
                backLayout.setVisibility(View.VISIBLE);
                tdLayout.setVisibility(View.GONE);
                if (bandRows.size() > 0) {
                    selectedKey = bandRows.get(index)[4];
                }
            }
        }
        // If the group list was empty, selectedKey keeps any key from an earlier click, and stays
        // null if there was none.
        if (selectedKey == null) {
            return;
        }
        // Builds the group's rows on first open; a key that cannot be built leaves an empty list
        // to show.
        if (detailCache.get(selectedKey) == null) {
            cacheDetails(mode, selectedKey);
        }
        List<String[]> detailRows = detailCache.get(selectedKey) != null ? detailCache.get(selectedKey) : new ArrayList<String[]>();
        if (detailRows == null || detailRows.size() == 0) {
            noDataLabel.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            noDataLabel.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
        adapter.setRows(detailRows);
        adapter.mode = 3;
        adapter.notifyDataSetChanged();
        // Cached rows run from oldest to newest, so the sides are reversed to put the latest
        // first, as in tradeSides.
        ArrayList<String> sideList = new ArrayList<>();
        for (String[] row : detailRows) {
            sideList.add(row[4]);
        }
        Collections.reverse(sideList);
        showSideBar(sideList);
        // Scrolls to the top and switches the headers to the Time, Price, Change, Vol set used by
        // detail views.
        ListView listView = this.listView;
        listView.smoothScrollToPosition(0);
        updateHeaders();
    }

    public final void buildGroupOptions() {
        // Each entry is [label, "", flag], and the loop rewrites the flags so only the entry at
        // groupIndex has "1".
        ArrayList<String[]> mList = new ArrayList<>();
        mList.add(new String[]{getString(R.string.all), "", "1"});
        mList.add(new String[]{getString(R.string.group_price), "", "0"});
        mList.add(new String[]{getString(R.string.group_volume), "", "0"});
        int index = 0;
        for (String[] item : mList) {
            if (index == groupIndex) {
                mList.set(index, new String[]{item[0], item[1], "1"});
            } else {
                mList.set(index, new String[]{item[0], item[1], "0"});
            }
            index++;
        }
        // Choosing an entry stores its index and, while the fragment is attached, switches the
        // view and closes the dialog.
        optionDialog = new OptionListDialog(3, activity, mList, new OptionListDialog.OptionListener() {
            @Override
            public void onItemSelected(int index, String[] values) {
                groupIndex = index;
                if (isAdded()) {
                    switchGroup();
                    optionDialog.dismiss();
                }
            }

            @Override
            public void onInputSubmitted(String str) {

            }
        });
        optionDialog.title = getString(R.string.option);
    }

    /**
     * Rebuilds the fragment's grouping dialog so its marked entry follows the current groupIndex.
     */
    public static void rebuildGroupOptions(StockTDFragment fragment) {
        fragment.buildGroupOptions();
    }

    public void handleSnapshot(ObservableStore msg) {
        if (msg == null) {
            return;
        }

        // A message carrying key "66" is taken only when that key equals 1000; a message without
        // it is always taken. An accepted message is stored even when the fragment is detached,
        // but the table is refreshed only while it is attached.
        if (msg.values.get("66") != null) {
            if (((int) msg.values.get("66")) == 1000) {
                snapshot = msg;
                if (!isAdded()) {
                    return;
                }
                if (initialLoad) {
                    initialLoad = false;
                }
            } else {
                return;
            }
        } else {
            snapshot = msg;
            if (!isAdded()) {
                return;
            }
            if (initialLoad) {
                initialLoad = false;
            }
        }
        refreshTable();
    }

    public final void switchGroup() {
        // For all trades before any table exists, a trade list request with -1 is sent; otherwise
        // the kept timeRows are shown again.
        if (groupIndex == 0) {
            mode = 0;
            updateHeaders();
            backLayout.setVisibility(View.GONE);
            tdLayout.setVisibility(View.VISIBLE);
            spinnerText.setText(getString(R.string.all));
            if (firstLoad) {
                WebSocketManager.getInstance(activity).send(DateFormatter.tradeListRequest(securityId, -1));
                return;
            } else if (timeRows.size() > 0) {
                noDataLabel.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                adapter.setRows(timeRows);
                adapter.previousClose = previousClose;
                adapter.mode = mode;
                adapter.notifyDataSetChanged();
                return;
            }
        } else if (groupIndex == 1) {
            mode = 1;
            updateHeaders();
            backLayout.setVisibility(View.GONE);
            tdLayout.setVisibility(View.VISIBLE);
            spinnerText.setText(getString(R.string.price));
            // With no group data at all, a summary is requested, and the loading view appears only
            // when there are already trades to group.
            if (priceRows.size() == 0 && bandRows.size() == 0) {
                if (timeRows.size() > 0) {
                    loadingLayout.setVisibility(View.VISIBLE);
                }
                requestTrades(0, lastIndex);
                return;
            } else if (priceRows.size() > 0) {
                noDataLabel.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                adapter.mode = 1;
                sortRows(priceRows);
                adapter.setRows(priceRows);
                adapter.notifyDataSetChanged();
                return;
            }
        } else {
            mode = 2;
            updateHeaders();
            backLayout.setVisibility(View.GONE);
            tdLayout.setVisibility(View.VISIBLE);
            spinnerText.setText(getString(R.string.volume));
            if (priceRows.size() == 0 && bandRows.size() == 0) {
                if (timeRows.size() > 0) {
                    loadingLayout.setVisibility(View.VISIBLE);
                }
                requestTrades(0, lastIndex);
                return;
            } else if (bandRows.size() > 0) {
                noDataLabel.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                adapter.mode = 2;
                adapter.setRows(bandRows);
                adapter.notifyDataSetChanged();
                return;
            }
        }
        // Reached when the chosen list has no rows, so the no-data label is shown.
        noDataLabel.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }


    // Adds a streamed trade to its price group
    public final void addPriceRow(String[] data) {
        // data is a streamed row from refreshTable: [time, price text, change, volume, side, trade
        // number, raw price]. Groups match on the formatted price compared as floats, and every
        // matching row is updated. For example, a group with volume 100, buy 60 and sell 40 that
        // gets a 50 buy becomes volume 150, buy 110, with B% from 110 of 150. A side other than B
        // or S adds to the volume only.
        if (priceRows.size() > 0) {
            boolean groupFound = false;
            for (int index = 0; index < priceRows.size(); index++) {
                String[] row = priceRows.get(index);
                if (Float.parseFloat(data[1]) == Float.parseFloat(row[0])) {
                    groupFound = true;
                    int groupVolume = Integer.parseInt(row[2]);
                    row[2] = String.valueOf(groupVolume + Integer.parseInt(data[3]));
                    // Here buyVolume tracks column 5 and sellVolume tracks column 6.
                    int buyVolume = Integer.parseInt(row[5]);
                    int sellVolume = Integer.parseInt(row[6]);
                    if (data[4].equals("B")) {
                        buyVolume += Integer.parseInt(data[3]);
                        row[5] = String.valueOf(buyVolume);
                    } else if (data[4].equals("S")) {
                        sellVolume += Integer.parseInt(data[3]);
                        row[6] = String.valueOf(sellVolume);

                    }
                    row[3] = DateFormatter.formatPercent(buyVolume, (buyVolume + sellVolume));

                }
            }
            // A new group gets the raw price in column 4 so sorting and detail lookups work; a buy
            // gives formatPercent of the volume over itself, and a sell gives "0%". The list is
            // not re-sorted here.
            if (!groupFound) {
                String buy;
                buy = "0";
                String sell = "0";
                String buyPercentage = "0%";
                if (data[4].equals("B")) {
                    buy = data[3];
                    buyPercentage = DateFormatter.formatPercent(Integer.parseInt(data[3]), Integer.parseInt(data[3]));
                } else if (data[4].equals("S")) {
                    sell = data[3];
                }
                // The change is taken from the raw price in column 6, against key "153" of
                // detailSnapshot unless referencePrice is positive.
                String change = DateFormatter.formatChange(Integer.parseInt(data[6]),
                        resolveReferencePrice((int) detailSnapshot.values.get("153")));
                priceRows.add(new String[]{
                        data[1],
                        Objects.equals(change, "0.000") ?
                                "-" : change,
                        data[3],
                        buyPercentage,
                        data[6], buy, sell
                });
            }
        }
        // Appends the streamed row to the cached trades of its price, so cached lists grow from
        // oldest to newest; this row has seven columns, and the first five match the layout of
        // cached rows.
        if (detailCache != null) {
            if (detailCache.get(data[6]) != null) {
                List<String[]> groupTrades = detailCache.get(data[6]);
                groupTrades.add(data);
                detailCache.put(data[6], groupTrades);
            }
        }
    }

    // Adds a streamed trade to its volume band
    public final void addVolumeRow(String[] data) {
        // Each band label is split on "-" to get its bounds, so "100 - 299" gives 100 to 299 after
        // trimming, and "1000+" has no dash and gives the open lower bound 1000. Only the band
        // that holds the trade's volume changes, and then every band's Vol% is recomputed. For
        // example, a 250 trade goes to "100 - 299". Nothing happens while bandRows is empty.
        if (bandRows.size() > 0) {
            for (int index = 0; index < bandRows.size(); index++) {
                String[] bandRow = bandRows.get(index);
                String[] volList = bandRow[0].split("-");
                String minVolume = null;
                // The last band has only a lower bound, e.g. "1000+"
                if (volList.length == 1) {
                    minVolume = volList[0];
                    if (minVolume.contains("+")) {
                        minVolume = minVolume.replace("+", "");
                    }
                }
                if (minVolume == null) {
                    if (Integer.parseInt(data[3]) >= Integer.parseInt(volList[0].trim())
                            && Integer.parseInt(data[3]) <= Integer.parseInt(volList[1].trim())) {
                        int buyVolume = Integer.parseInt(bandRow[5]);
                        int sellVolume = Integer.parseInt(bandRow[6]);
                        int volValue = Integer.parseInt(bandRow[1]) + Integer.parseInt(data[3]);
                        if (data[4].equals("B")) {
                            buyVolume += Integer.parseInt(data[3]);
                        } else if (data[4].equals("S")) {
                            sellVolume += Integer.parseInt(data[3]);
                        }
                        bandRow[2] = DateFormatter.formatPercent(buyVolume, (buyVolume + sellVolume));
                        bandRow[1] = String.valueOf(volValue);
                        bandRow[5] = String.valueOf(buyVolume);
                        bandRow[6] = String.valueOf(sellVolume);
                        bandRow[7] = String.valueOf(buyVolume);
                        // Summed after bandRow[1] already holds the new trade. For example, with
                        // bands of 200 and 300 and a 100 trade into the first, the share becomes
                        // 300 of 600.
                        int totalVol = 0;
                        for (String[] tVal : bandRows) {
                            totalVol += Integer.parseInt(tVal[1]);
                        }
                        for (String[] tVal : bandRows) {
                            tVal[3] = DateFormatter.formatShare(Integer.parseInt(tVal[1]), totalVol);
                        }
                        // The cache key is the band code in column 4, as buildVolumeGroups caches.
                        if (detailCache != null && detailCache.get(bandRow[4]) != null) {
                            detailCache.get(bandRow[4]).add(data);
                        }
                    }
                } else if (Integer.parseInt(data[3]) >= Integer.parseInt(minVolume)) {
                    int buyVolume = Integer.parseInt(bandRow[5]);
                    int sellVolume = Integer.parseInt(bandRow[6]);
                    int rowsVol = Integer.parseInt(data[3]) + Integer.parseInt(bandRow[1]);
                    if (data[4].equals("B")) {
                        buyVolume += Integer.parseInt(data[3]);
                    } else if (data[4].equals("S")) {
                        sellVolume += Integer.parseInt(data[3]);
                    }
                    bandRow[2] = DateFormatter.formatPercent(buyVolume, (buyVolume + sellVolume));
                    bandRow[1] = String.valueOf(rowsVol);
                    bandRow[5] = String.valueOf(buyVolume);
                    bandRow[6] = String.valueOf(sellVolume);
                    bandRow[7] = String.valueOf(buyVolume);
                    int total = 0;
                    for (String[] tVal : bandRows) {
                        total += Integer.parseInt(tVal[1]);
                    }
                    for (String[] tVal : bandRows) {
                        tVal[3] = DateFormatter.formatShare(Integer.parseInt(tVal[1]), total);
                    }
                    if (detailCache != null && detailCache.get(bandRow[4]) != null) {
                        detailCache.get(bandRow[4]).add(data);
                    }
                }
            }
        }
    }


    @Override
    public void onTabSelected(final int position) {
        // Restarts the stream from lastIndex on the UI thread when the fragment is visible, with 1
        // for the streaming interval and 2 otherwise, as after the first load.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isHidden()) {
                        if (session.getIntervals().equals(getString(R.string.streaming))) {
                            requestStream(lastIndex, 1);
                        } else {
                            requestStream(lastIndex, 2);
                        }
                    }
                }
            });
        }
    }


    /**
     * Draws one narrow bar per side entry in list order, with the first bar at the left edge and
     * the rest spaced by a margin. B gets the up color, S the down color, and anything else a
     * third color. A list of 8 or more is cut to its first eight entries, so 12 entries give 8
     * bars, and an empty list just clears the bar.
     */
    public final void showSideBar(ArrayList<String> sideList) {
        int index = 0;
        if (sideList.size() > 0 && sideList.size() >= 8) {
            if (marketTrendLayout.getChildCount() > 0) {
                marketTrendLayout.removeAllViews();
            }
            float barMargin = getResources().getDimension(R.dimen._3sdp);
            float barWidth = getResources().getDimension(R.dimen._10sdp);
            for (int i = 0; i < 8; i++) {
                String item = sideList.get(i);
                TextView mTextView = new TextView(activity);
                LinearLayout.LayoutParams markerParams = new LinearLayout.LayoutParams((int) barWidth,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                if (i != index) {
                    markerParams.leftMargin = (int) barMargin;
                }
                mTextView.setLayoutParams(markerParams);
                mTextView.setBackgroundColor(item.equals("B") ? UiHelper.resolveThemeAttr(activity, R.attr.up_text_color) :
                        item.equals("S") ? UiHelper.resolveThemeAttr(activity, R.attr.down_text_color)
                                : UiHelper.resolveThemeAttr(activity, R.attr.ace_text_color));
                marketTrendLayout.addView(mTextView);
            }
        } else {
            if (marketTrendLayout.getChildCount() > 0) {
                marketTrendLayout.removeAllViews();
            }
            float barMargin = getResources().getDimension(R.dimen._3sdp);
            float barWidth = getResources().getDimension(R.dimen._10sdp);
            for (int i = 0; i < sideList.size(); i++) {
                String item = sideList.get(i);
                TextView mTextView = new TextView(activity);
                LinearLayout.LayoutParams markerParams = new LinearLayout.LayoutParams((int) barWidth,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                if (i != index) {
                    markerParams.leftMargin = (int) barMargin;
                }
                mTextView.setLayoutParams(markerParams);
                mTextView.setBackgroundColor(item.equals("B") ? UiHelper.resolveThemeAttr(activity, R.attr.up_text_color) :
                        item.equals("S") ? UiHelper.resolveThemeAttr(activity, R.attr.down_text_color)
                                : UiHelper.resolveThemeAttr(activity, R.attr.ace_text_color));
                marketTrendLayout.addView(mTextView);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Going back from a detail view returns mode 3 to 1 or mode 4 to 2, and draws the bar from
        // tradeSides again. The group rows are then rebuilt from the stored detailSnapshot before
        // the list scrolls to the top.
        if (view.getId() == R.id.backLayout) {
            if (mode == 3) {
                mode = 1;
                backLayout.setVisibility(View.GONE);
                tdLayout.setVisibility(View.VISIBLE);
                showSideBar(tradeSides);
            } else {
                if (mode == 4) {
                    mode = 2;
                    backLayout.setVisibility(View.GONE);
                    tdLayout.setVisibility(View.VISIBLE);
                    showSideBar(tradeSides);
                }
            }
            if (mode == 1) {
                buildPriceGroups();
            } else if (mode == 2) {
                buildVolumeGroups();
            }
            updateHeaders();
            adapter.notifyDataSetChanged();
            listView.smoothScrollToPosition(0);
        }
    }

    // Pauses or resumes streaming when the fragment is hidden or shown
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The grouping dialog is closed when the fragment is hidden.
        if (hidden && optionDialog != null && optionDialog.isShowing()) {
            optionDialog.dismiss();
        }
        // Only in the streaming interval: hiding sends count 0 and showing sends count 1, both
        // from lastIndex.
        if (session.getIntervals().equals(getString(R.string.streaming))) {
            if (hidden)
                requestStream(lastIndex, 0);
            else
                requestStream(lastIndex, 1);
        }
    }


    /**
     * Descending by the raw price in column 4.
     */
    public final void sortRows(List<String[]> data) {
        Collections.sort(data, new Comparator<String[]>() {
            @Override
            public int compare(String[] rowA, String[] rowB) {
                // Comparing rowB to rowA gives the descending order; column 4 must parse as an
                // int, as it does in priceRows built here.
                return Integer.compare(Integer.parseInt(rowB[4]), Integer.parseInt(rowA[4]));
            }
        });
    }


    /**
     * A positive referencePrice wins. For example, referencePrice 0 with fallback 3 gives 3, and
     * referencePrice 2 gives 2.
     */
    public final int resolveReferencePrice(int fallback) {
        return referencePrice > 0 ? referencePrice : fallback;
    }


    /**
     * Modes 0, 3 and 4 share the Time, Price, Change, Vol headers; any other mode leaves the
     * headers as they are.
     */
    public final void updateHeaders() {
        int i = mode;
        if (i != 0) {
            if (i == 1) {
                header1.setText("Price");
                header2.setText("Change");
                header3.setText("Vol");
                header4.setText("B%");
                return;
            } else if (i == 2) {
                header1.setText("Vol/Trans");
                header2.setText("Vol");
                header3.setText("B%");
                header4.setText("Vol%");
                return;
            } else if (i != 3) {
                if (i != 4) {
                    return;
                }
            }
        }
        header1.setText("Time");
        header2.setText("Price");
        header3.setText("Change");
        header4.setText("Vol");
    }


    /**
     * Asks for the trade summary of securityId; the callers in this class pass 0 and lastIndex.
     */
    public final void requestTrades(int startIndex, int count) {
        WebSocketManager.getInstance(activity)
                .send(DateFormatter.tradeSummaryRequest(securityId, startIndex, count));
    }

    /**
     * Sends a stream request for securityId; the count is 0 from hide and destroy and 1 or 2 from
     * show, and the last argument is fixed at 1000.
     */
    public final void requestStream(int startIndex, int count) {
        WebSocketManager.getInstance(activity)
                .send(DateFormatter.streamRequest(securityId, startIndex, count, 1000));
    }


    /**
     * The message is stored even when the fragment is detached; when it is attached, the loading
     * view is hidden and both groupings are rebuilt, each showing itself only in its own mode.
     */
    public void onDetailSnapshot(ObservableStore msg) {
        detailSnapshot = msg;
        if (isAdded() && detailSnapshot != null) {
            RelativeLayout relativeLayout = loadingLayout;
            if (relativeLayout != null) {
                relativeLayout.setVisibility(View.GONE);
            }
            buildPriceGroups();
            buildVolumeGroups();
        }
    }


}
