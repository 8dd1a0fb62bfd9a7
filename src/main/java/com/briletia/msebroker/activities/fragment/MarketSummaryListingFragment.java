/*
 * Lists sector rows built from one summary store in a RecyclerView. buildRows reads parallel lists
 * from sectorSummary by field key and makes one ObservableStore of string values per sector. It
 * adds two display values under keys 999999 and 999990, chosen by sortMode, then sorts by
 * sortOrder and hands the rows to the adapter. A tap on header1 toggles name order in place; a tap
 * on header3 moves to the next display mode and rebuilds the rows. title is read in onCreateView
 * and onHiddenChanged, and buildRows yields an empty list while sectorSummary is null.
 */
package com.briletia.msebroker.activities.fragment;

import app.util.DateFormatter;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ui.adapter.MarketSummaryAdapter3;
import app.model.ObservableStore;
import app.ui.listeners.DescendingTimestampComparator;
import app.ui.listeners.MarketSummaryDetailListener;

import com.briletia.msebroker.activities.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MarketSummaryListingFragment extends BaseFragment implements View.OnClickListener {

    /**
     * buildRows replaces this list, and sortRows and onClick reorder it in place; the adapter is
     * handed this same list.
     */
    public ArrayList<ObservableStore> rows;
    public String sector;
    public String title;
    public ObservableStore sectorSummary;
    // 1004: total volume/value, 1005: transactions/buy percentage, 1006: average volume/value
    public int sortMode = 1004;
    // 1000: default order, 1001: name ascending, 1002: name descending
    public int sortOrder = 1000;
    public RecyclerView recyclerView;
    public MarketSummaryAdapter3 adapter;
    public TextView headerLabel1;
    public TextView headerLabel2;
    public ProgressBar progressBar;

    public void buildRows() {
        // The list is replaced before the null check. A null sectorSummary leaves it empty and
        // returns before the adapter or headers are touched.
        rows = new ArrayList<>();

        //update list
        if (sectorSummary == null) {
            return;
        }

        // The lists are parallel: index x in each belongs to the same sector. The loop runs over
        // sectorNames, so every other list must be at least that long.
        ArrayList sectorNames = (ArrayList) sectorSummary.values.get("265");
        ArrayList sectorCodes = (ArrayList) sectorSummary.values.get("6");
        ArrayList volumes = (ArrayList) sectorSummary.values.get("211");
        ArrayList values = (ArrayList) sectorSummary.values.get("221");
        ArrayList transactions = (ArrayList) sectorSummary.values.get("222");
        ArrayList buyRates = (ArrayList) sectorSummary.values.get("223");
        ArrayList upCounts = (ArrayList) sectorSummary.values.get("214");
        ArrayList downCounts = (ArrayList) sectorSummary.values.get("215");
        ArrayList untradedCounts = (ArrayList) sectorSummary.values.get("217");
        ArrayList unchangedCounts = (ArrayList) sectorSummary.values.get("216");
        ArrayList suspendedCounts = (ArrayList) sectorSummary.values.get("219");

        for (int x = 0; x < sectorNames.size(); x++) {
            ObservableStore item = new ObservableStore();

            String sec = String.valueOf(sectorNames.get(x));
            item.values.put("265", sec);
            // Every put in this loop is followed by the same notification for that key, sent only
            // when the store has a listener.
            if (item.listener != null) {
                item.listener.onChanged(item, "265");
            }

            String sectorCode = String.valueOf(sectorCodes.get(x));
            item.values.put("6", sectorCode);
            if (item.listener != null) {
                item.listener.onChanged(item, "6");
            }

            String sectorVolume = String.valueOf(volumes.get(x));
            item.values.put("211", sectorVolume);
            if (item.listener != null) {
                item.listener.onChanged(item, "211");
            }

            String sectorValue = String.valueOf(values.get(x));
            item.values.put("221", sectorValue);
            if (item.listener != null) {
                item.listener.onChanged(item, "221");
            }

            // The transaction count is stored already formatted by formatCount, while the other
            // counts are plain String.valueOf text. The element must be an Integer for the cast.
            String totalTransaction = DateFormatter.formatCount((Integer) transactions.get(x));
            item.values.put("222", totalTransaction);
            if (item.listener != null) {
                item.listener.onChanged(item, "222");
            }

            String buyRate = ((Integer) buyRates.get(x)).toString();
            item.values.put("223", buyRate);
            if (item.listener != null) {
                item.listener.onChanged(item, "223");
            }

            String upCount = String.valueOf(upCounts.get(x));
            item.values.put("214", upCount);
            if (item.listener != null) {
                item.listener.onChanged(item, "214");
            }

            String downCount = String.valueOf(downCounts.get(x));
            item.values.put("215", downCount);
            if (item.listener != null) {
                item.listener.onChanged(item, "215");
            }

            String unchangedCount = String.valueOf(unchangedCounts.get(x));
            item.values.put("216", unchangedCount);
            if (item.listener != null) {
                item.listener.onChanged(item, "216");
            }

            String suspendedCount = String.valueOf(suspendedCounts.get(x));
            item.values.put("219", suspendedCount);
            if (item.listener != null) {
                item.listener.onChanged(item, "219");
            }

            String untradedCount = String.valueOf(untradedCounts.get(x));
            item.values.put("217", untradedCount);
            if (item.listener != null) {
                item.listener.onChanged(item, "217");
            }

            // The header labels are set once per row to match sortMode, so with no rows they keep
            // their previous text.
            if (sortMode == 1004) {
                headerLabel1.setText(getResources().getString(R.string.total_vol));
                headerLabel2.setText(getResources().getString(R.string.total_val));

                // Total volume and total value are formatted with 0 decimals into the two display
                // keys.
                String sectorTotalVolume = DateFormatter.formatNumber(String.valueOf(volumes.get(x)), 0);
                item.values.put("999999", sectorTotalVolume);
                if (item.listener != null) {
                    item.listener.onChanged(item, "999999");
                }

                sectorTotalVolume = DateFormatter.formatNumber(String.valueOf(values.get(x)), 0);
                item.values.put("999990", sectorTotalVolume);
                if (item.listener != null) {
                    item.listener.onChanged(item, "999990");
                }
            } else if (sortMode == 1005) {
                headerLabel1.setText(getString(R.string.total_trans));
                headerLabel2.setText(getString(R.string.buy_perc));

                String sectorTotalTrans = DateFormatter.formatCount((Integer) transactions.get(x));
                item.values.put("999999", sectorTotalTrans);
                if (item.listener != null) {
                    item.listener.onChanged(item, "999999");
                }

                // In mode 1005 the second column shows the buy rate through formatRate, and the
                // first shows the transaction count.
                sectorTotalTrans = DateFormatter.formatRate(String.valueOf(buyRates.get(x)));
                item.values.put("999990", sectorTotalTrans);
                if (item.listener != null) {
                    item.listener.onChanged(item, "999990");
                }
            } else if (sortMode == 1006) {
                headerLabel1.setText(getString(R.string.avg_vol));
                headerLabel2.setText(getString(R.string.avg_val));

                String volume = String.valueOf(volumes.get(x));
                String trans = String.valueOf(transactions.get(x));
                // The average volume is volume divided by transactions, or 0 when there are no
                // transactions. For example, volume 1500 and 4 transactions give 375.0. Commas are
                // stripped from the 2-decimal text so parseDouble accepts it, and the value is
                // rounded to 375 before the final formatNumber.
                double avgV = Double.parseDouble(trans) != 0 ? Double.parseDouble(volume) / Double.parseDouble(trans) : 0;
                String avgVolume = DateFormatter.formatNumber(String.valueOf(avgV), 2);
                if (avgVolume.contains(",")) {
                    avgVolume = avgVolume.replace(",", "");
                }
                String avgVolumeStr = DateFormatter.formatNumber(String.valueOf((int) Math.round(Double.valueOf(Double.parseDouble(avgVolume)))));

                String value = String.valueOf(values.get(x));
                trans = String.valueOf(transactions.get(x));
                double transCount = Double.parseDouble(trans);
                double avgV2;
                // The average value uses the same division. For example, value 9000 and 3
                // transactions give 3000.0.
                if (transCount != 0) {
                    avgV2 = Double.parseDouble(value) / transCount;
                } else {
                    avgV2 = 0;
                }
                String avgValue;
                // An average of zero or below is stored as the literal "0" rather than formatted
                // from the double.
                if (avgV2 > 0) {
                    avgValue = DateFormatter.formatNumber(String.valueOf(avgV2), 0);
                    if (avgValue.contains(",")) {
                        avgValue = avgValue.replace(",", "");
                    }
                } else {
                    avgValue = "0";
                }
                String avgValueStr = DateFormatter.formatNumber(avgValue);

                item.values.put("999999", avgVolumeStr);
                if (item.listener != null) {
                    item.listener.onChanged(item, "999999");
                }

                item.values.put("999990", avgValueStr);
                if (item.listener != null) {
                    item.listener.onChanged(item, "999990");
                }
            }

            rows.add(item);
        }

        // 1000 uses DescendingTimestampComparator with this fragment; the name orders go through
        // sortRows.
        if (sortOrder == 1000) {
            if (rows != null) {
                Collections.sort(rows, new DescendingTimestampComparator(this));
            }
        } else {
            sortRows(sortOrder);
        }

        // adapter, recyclerView and the header labels are set in onCreateView, so buildRows must
        // run after it. Reattaching the adapter redraws the list with the new rows.
        adapter.items = rows;
        recyclerView.setAdapter(adapter);
    }

    /**
     * 1001 sorts by field 265 ascending, ignoring case. Any other value, 1000 included, sorts
     * descending and sets sortOrder to 1002.
     */
    public void sortRows(int order) {
        if (rows == null) {
            return;
        }
        Comparator<ObservableStore> comparator;
        if (order == 1001) {
            sortOrder = 1001;
            comparator = new Comparator<ObservableStore>() {
                @Override
                public int compare(ObservableStore itemA,
                                   ObservableStore itemB) {
                    return itemA.getString("265").compareToIgnoreCase(itemB.getString("265"));
                }
            };
        } else {
            sortOrder = 1002;
            comparator = new Comparator<ObservableStore>() {
                @Override
                public int compare(ObservableStore itemA,
                                   ObservableStore itemB) {
                    return itemB.getString("265").compareToIgnoreCase(itemA.getString("265"));
                }
            };
        }
        Collections.sort(rows, comparator);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onTabSelected(int position) {

    }

    @Override
    public void onClick(View view) {
        // A header1 tap moves the order from 1000 to 1001 by sorting. After that it flips between
        // 1001 and 1002 by reversing the list, which is already in name order.
        if (view.getId() == R.id.header1) {
            if (sortOrder == 1000) {
                sortRows(1001);
            } else if (sortOrder == 1001) {
                sortOrder = 1002;
                Collections.reverse(rows);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                sortOrder = 1001;
                Collections.reverse(rows);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        } else if (view.getId() == R.id.header3) {
            // A header3 tap moves the display mode from 1004 to 1005 to 1006 and back to 1004.
            // buildRows then recomputes both display values and the header labels. header2 has a
            // listener but no branch here.
            if (sortMode == 1004) {
                sortMode = 1005;
            } else if (sortMode == 1005) {
                sortMode = 1006;
            } else if (sortMode == 1006) {
                sortMode = 1004;
            }
            buildRows();

            // The adapter gets the new mode; buildRows has already set the items and reattached
            // the adapter.
            if (adapter != null) {
                adapter.mode = sortMode;
                adapter.items = rows;
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mktsummary_listing, container, false);
        // The sector argument is optional and stays null without arguments; it is passed to the
        // adapter below.
        if (getArguments() != null) {
            sector = getArguments().getString("sector");
        }

        progressBar = view.findViewById(R.id.progress_bar);
        recyclerView = view.findViewById(R.id.mylist);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        RelativeLayout header1 = view.findViewById(R.id.header1);
        RelativeLayout header2 = view.findViewById(R.id.header2);
        RelativeLayout header3 = view.findViewById(R.id.header3);
        headerLabel1 = view.findViewById(R.id.h3row1);
        headerLabel2 = view.findViewById(R.id.h3row2);

        header1.setOnClickListener(this);
        header2.setOnClickListener(this);
        header3.setOnClickListener(this);

        adapter = new MarketSummaryAdapter3(activity, sector);
        adapter.listener = new MarketSummaryDetailListener(this);

        // The title is shown on creation, and onHiddenChanged shows it again each time the
        // fragment becomes visible.
        activity.titleView.setText(title);

        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (activity != null) {
                activity.titleView.setText(title);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // References are dropped and the adapter is detached, so a later buildRows on this
        // fragment would fail on the null adapter and activity.
        adapter = null;
        rows = null;
        sectorSummary = null;
        recyclerView.setAdapter(null);
        activity = null;
        session = null;
    }
}
