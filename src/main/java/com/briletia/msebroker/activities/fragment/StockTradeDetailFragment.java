/*
 * Shows one instrument's trades in a list that can switch between all trades, trades grouped by
 * price and trades grouped by volume, with a bar of coloured side markers above the list.
 * Everything is driven by viewMode. The option dialog sets modes 0 to 2 and sends a trade request
 * through the shared WebSocketManager. A row click in a group mode moves to mode 3 or 4, and the
 * back layout returns to the group mode, merging matching pendingOrders into priceGroups or
 * volumeGroups before rebinding the adapter. adapter.mode and updateHeaders must follow each mode
 * change so the rows and the four column titles agree. Showing, hiding or destroying the view
 * sends a further trade request when the session's interval is streaming.
 */
package com.briletia.msebroker.activities.fragment;

import app.util.DateFormatter;

import android.os.Bundle;
import android.view.Gravity;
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
import app.ui.listeners.StockTradeDetailClickListener;
import app.ui.listeners.StockTradeScrollListener;
import app.ui.listeners.StockTradeDetailComparator;
import app.request.WebSocketManager;
import app.session2.UiHelper;

import com.briletia.msebroker.activities.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The fragment is its own handler for two events: onClick acts only on the back layout, and
 * onItemClick acts on list rows. The trade-detail layout and list scrolling use separate listener
 * objects that are given this fragment.
 */
public class StockTradeDetailFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    public LinearLayout marketTrendLayout;
    /**
     * Mode 0 lists all trades, 1 groups by price and 2 groups by volume. Modes 3 and 4 are entered
     * from 1 and 2 by a row click and left through the back layout.
     */
    public int viewMode = 0;
    public int lastSelection = 0;
    public int pageIndex = 0;

    public int instrumentId = 0;
    public boolean isLoaded = false;
    public boolean dataReady = false;
    public int selectedRow = 0;
    public String selectedKey = "";
    /**
     * Each row is [label, "", flag], where flag "1" marks the option at index selectedOption and
     * every other row holds "0".
     */
    public List<String[]> filterOptions;
    public int selectedOption = 0;
    /**
     * In price mode, pending orders are merged only while walking the codes in selectedCodes that
     * checkedCodes also contains. checkedCodes is emptied on every dialog pick.
     */
    public ArrayList<String> selectedCodes= new ArrayList<>();
    public ArrayList<String> checkedCodes = new ArrayList<>();
    public List<String[]> pendingTrades;
    /**
     * Rows are consumed by onClick: each order merged into a group is removed from the list, so a
     * volume-mode back click leaves it empty.
     */
    public ArrayList<String[]> pendingOrders;

    public RelativeLayout tradeDetailLayout;
    public RelativeLayout backLayout;
    public TradeDetailsAdapter adapter;
    public ListView listView;
    public TextView spinnerText,noDataLabel;
    /**
     * A volumeGroups row holds [1] volume, [2] buy percent, [3] share text, [5] buy volume, [6]
     * sell volume and [7] the running total passed to formatShare; [0] and [4] are carried over
     * unchanged.
     */
    public List<String[]> allTrades,priceGroups,volumeGroups;
    public OptionListDialog groupDialog;
    public TextView header1,header2,header3,header4;
    /**
     * Searched in list order for the first map that has an entry under selectedKey.
     */
    public List<Map<String, List<String[]>>> groupMaps;
    public ArrayList<String> sideLabels = new ArrayList<>();
    /**
     * sideMarkers is redrawn when returning to all trades or to a group mode, while sideLabels is
     * collected from the rows of a selected group.
     */
    public ArrayList<String> sideMarkers;
    public boolean dirty;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saved){
        View parentView = inflater.inflate(R.layout.fragment_stk_tradedetails, container, false);
        marketTrendLayout = (LinearLayout) parentView.findViewById(R.id.marketTrend);
        tradeDetailLayout = (RelativeLayout) parentView.findViewById(R.id.tdLayout);
        backLayout = (RelativeLayout) parentView.findViewById(R.id.backLayout);
        spinnerText = (TextView) parentView.findViewById(R.id.text_spinner);
        listView = (ListView) parentView.findViewById(R.id.tdListView);
        header1 = (TextView) parentView.findViewById(R.id.h1row1);
        header2 = (TextView) parentView.findViewById(R.id.h2row1);
        header3 = (TextView) parentView.findViewById(R.id.h3row1);
        header4 = (TextView) parentView.findViewById(R.id.h4row1);
        noDataLabel = (TextView) parentView.findViewById(R.id.lbl_no_data);
        // activity and session are not declared here, so they come from BaseFragment. The adapter
        // is created once per view, and every mode change below only swaps its rows and mode.
        adapter = new TradeDetailsAdapter(activity.getLayoutInflater());
        // Each new view starts in mode 0 with fresh lists, so groups and pending rows from an
        // earlier view are dropped.
        viewMode = 0;
        allTrades = new ArrayList<>();
        priceGroups = new ArrayList<>();
        volumeGroups = new ArrayList<>();
        groupMaps = new ArrayList<>();
        new ArrayList<>();
        pendingTrades = new ArrayList<>();
        pendingOrders = new ArrayList<>();
        sideMarkers = new ArrayList<>();
        // The list starts hidden behind the no-data label; only the group branches of onClick
        // switch these two views back.
        noDataLabel.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        // The dialog is built after spinnerText, the adapter and the lists exist, because its
        // listener writes to all of them.
        setupGroupDialog();
        tradeDetailLayout.setOnClickListener(new StockTradeDetailClickListener(this));
        listView.setOnScrollListener(new StockTradeScrollListener(this));
        backLayout.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        // Called last so the column titles match mode 0 before the view is returned.
        updateHeaders();
        return parentView;
    }

    @Override
    public void onTabSelected(int position) {
        // Nothing is sent while the fragment is hidden; otherwise the current page is requested
        // with sort value 2.
        if (!isHidden()) requestTrades(pageIndex,2);
    }

    public void setupGroupDialog(){
        filterOptions = new ArrayList<>();
        filterOptions.add(new String[] { getString(R.string.all) ,"","1"});
        filterOptions.add(new String[]{getString(R.string.group_price),"","0"});
        filterOptions.add(new String[]{getString(R.string.group_volume),"","0"});
        // Replacing elements with set keeps the list size, so the enhanced for loop runs without a
        // ConcurrentModificationException. For example, with selectedOption 2 the flags become
        // "0", "0", "1". The flags are taken from selectedOption only when this method runs.
        int cnt = 0;
        for (String[] options : filterOptions){
            if (cnt == selectedOption) filterOptions.set(cnt,new String[]{options[0],options[1],"1"});
            else filterOptions.set(cnt,new String[]{options[0],options[1],"0"});
            ++cnt;
        }
        // The picked option is identified by comparing data[0] with the localized labels, so any
        // label other than all or group_price falls through to the volume branch.
        groupDialog = new OptionListDialog(3, activity, filterOptions, new OptionListDialog.OptionListener() {
            @Override
            public void onItemSelected(int pos, String[] data) {
                selectedOption = pos;
                if (data[0].equals(getString(R.string.all))) {
                    viewMode = 0;
                    spinnerText.setText(getString(R.string.all));
                    // Cached allTrades are rebound without a new request, and the side markers are
                    // redrawn from sideMarkers. When the cache is empty, a fresh list is
                    // requested, but only for a nonzero instrumentId.
                    if (allTrades.size() > 0){
                        adapter.clearRows();
                        adapter.notifyDataSetChanged();
                        adapter.setRows(allTrades);
                        adapter.notifyDataSetChanged();
                        drawSideMarkers(sideMarkers);
                    } else {
                        if (instrumentId != 0) {
                            WebSocketManager.getInstance(activity).send(DateFormatter.tradeListRequest(instrumentId,0));
                        }
                    }
                    if (checkedCodes != null && checkedCodes.size() > 0) checkedCodes.clear();
                    dirty = false;
                    marketTrendLayout.setVisibility(View.VISIBLE);
                } else if(data[0].equals(getString(R.string.group_price))){
                    viewMode = 1;
                    spinnerText.setText(getString(R.string.price));
                    adapter.clearRows();
                    adapter.notifyDataSetChanged();
                    // Requests the current page with sort value 0 and the fixed count argument
                    // 1000. The same call is made for volume grouping.
                    int pi = pageIndex;
                    if (instrumentId != 0) {
                        WebSocketManager.getInstance(activity).send(DateFormatter.trades(instrumentId, 0, pi, 0, 1000));
                    }
                    // dataReady is cleared here, and onClick checks it before rebuilding groups in
                    // modes 1 and 2.
                    dataReady = false;
                    if (priceGroups.size() > 0) priceGroups.clear();
                    // pendingOrders and groupMaps are cleared only together with pendingTrades,
                    // which means only when pendingTrades is non-empty.
                    if (pendingTrades.size() > 0 ){
                        pendingTrades.clear();
                        pendingOrders.clear();
                        groupMaps.clear();
                    }
                    if (checkedCodes != null && checkedCodes.size() > 0) checkedCodes.clear();
                } else {
                    viewMode = 2;
                    spinnerText.setText(getString(R.string.volume));
                    adapter.clearRows();
                    adapter.notifyDataSetChanged();
                    int pi = pageIndex;
                    if (instrumentId != 0) {
                        WebSocketManager.getInstance(activity).send(DateFormatter.trades(instrumentId, 0, pi, 0, 1000));
                    }
                    dataReady = false;
                    if (volumeGroups.size() > 0) volumeGroups.clear();
                    if (pendingTrades.size() > 0 ){
                        pendingTrades.clear();
                        pendingOrders.clear();
                        groupMaps.clear();
                    }
                    if (checkedCodes != null && checkedCodes.size() > 0) checkedCodes.clear();
                }
                // The adapter's mode must mirror viewMode so rows render in the matching layout;
                // the headers are refreshed after the dialog closes.
                adapter.mode = viewMode;
                groupDialog.dismiss();
                updateHeaders();
            }
            @Override
            public void onInputSubmitted(String input) {

            }
        });
        groupDialog.title = getString(R.string.option);
    }

    @Override
    public void onClick(View view) {
        // Only the back layout is handled; clicks from any other view id do nothing.
        if (view.getId() == R.id.backLayout){
            // Leaving a drill-down returns to its group mode: 3 goes to 1 and 4 goes to 2. In mode
            // 0 the group blocks are skipped, and only the refresh at the end runs.
            if (viewMode == 3){
                viewMode = 1;
                backLayout.setVisibility(View.GONE);
                tradeDetailLayout.setVisibility(View.VISIBLE);
                drawSideMarkers(sideMarkers);
            } else if (viewMode == 4){
                viewMode = 2;
                backLayout.setVisibility(View.GONE);
                tradeDetailLayout.setVisibility(View.VISIBLE);
                drawSideMarkers(sideMarkers);
            }
            if (viewMode == 1) {
                if (!dataReady) throw null;
                int tempVol = 0, b = 0, s = 0;
                // For each code present in both code lists, every price group is paired with every
                // pending order. Merged orders are removed, so a later code cannot merge the same
                // order twice.
                if (pendingOrders.size() > 0) {
                    for (String info : selectedCodes){
                        if (checkedCodes.contains(info)){
                            for (int ii = 0; ii < priceGroups.size(); ++ii){
                                for (int kk = 0; kk < pendingOrders.size(); ++kk){
                                    // Prices are compared as doubles rather than as strings, so
                                    // "10.5" and "10.50" match the same group.
                                    if (Double.parseDouble(pendingOrders.get(kk)[1]) ==
                                            Double.parseDouble(priceGroups.get(ii)[0])){
                                        // Merges one pending order into its price group. The
                                        // priceGroups row holds [0] price, [2] volume, [5] buy
                                        // volume and [6] sell volume. The pendingOrders row holds
                                        // [1] price, [3] volume and [4] side. Example: a group
                                        // with volume 500, b 300 and s 200 plus a "B" order of 100
                                        // gives volume 600, b 400 and s 200, and column 3 becomes
                                        // DateFormatter.formatPercent(400, 600).
                                        tempVol = Integer.parseInt(
                                                pendingOrders.get(kk)[3]) + Integer.parseInt(priceGroups.get(ii)[2]);
                                        b = Integer.parseInt(priceGroups.get(ii)[5]);
                                        s = Integer.parseInt(priceGroups.get(ii)[6]);
                                        if (pendingOrders.get(kk)[4].equals("B")) {
                                            b = b + Integer.parseInt(pendingOrders.get(kk)[3]);
                                        } else if(pendingOrders.get(kk)[4].equals("S")){
                                            s = s + Integer.parseInt(pendingOrders.get(kk)[3]);
                                        }
                                        priceGroups.set(ii,new String[]{priceGroups.get(ii)[0],priceGroups.get(ii)[1],
                                                        String.valueOf(tempVol),DateFormatter.formatPercent(b,b + s),priceGroups.get(ii)[4],String.valueOf(b),
                                                        String.valueOf(s)});
                                        pendingOrders.remove(kk);
                                        // Stepping kk back after the removal makes the loop check
                                        // the order that shifted into slot kk.
                                        --kk;
                                    }
                                }
                            }
                        } else {
                            if (pendingOrders.size() > 0) {
                                if (pendingOrders.get(0)[4].equals("B")) {
                                    b = b + Integer.parseInt(pendingOrders.get(0)[3]);
                                } else if(pendingOrders.get(0)[4].equals("S")){
                                    s = s + Integer.parseInt(pendingOrders.get(0)[3]);
                                }
                                DateFormatter.formatPercent(b,b + s);
                                Double.parseDouble(pendingOrders.get(0)[1]);
                                throw null;
                            }
                        }
                    }
                }
                if (viewMode == 1){
                    if (priceGroups.size() > 0){
                        noDataLabel.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    } else {
                        noDataLabel.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }
                    adapter.mode = 1;
                    // Sorting is done in place, so priceGroups itself keeps the new order after it
                    // is bound.
                    Collections.sort(priceGroups, new StockTradeDetailComparator(this));
                    adapter.setRows(priceGroups);
                }
            } else if (viewMode == 2){
                if (!dataReady) throw null;
                if (pendingOrders.size() > 0){
                    // Every pending order lands in one of the four buckets and is removed.
                    // Stepping i back keeps the index at 0, so the loop drains the list.
                    for (int i = 0; i < pendingOrders.size(); ++i){
                        // volume bucket: <100, <300, <1000, otherwise
                        int ii = 0;
                        int tempVol = Integer.parseInt(pendingOrders.get(i)[3]);
                        if (tempVol < 100) ii = 0;
                        else if (tempVol < 300) ii = 1;
                        else if (tempVol < 1000) ii = 2;
                        else ii = 3;
                        // volumeGroups must already hold the four bucket rows in order, or get
                        // throws IndexOutOfBoundsException. Example: an "S" order of 50 goes to
                        // bucket 0. With [1] at 200, [7] at 1000 and s at 80, the row gets volume
                        // 250, tv 1050 and s 130, and [3] becomes formatShare(250, 1050).
                        tempVol = Integer.parseInt(volumeGroups.get(ii)[1]) + tempVol;
                        int b = Integer.parseInt(volumeGroups.get(ii)[5]);
                        int s = Integer.parseInt(volumeGroups.get(ii)[6]);
                        int tv = Integer.parseInt(volumeGroups.get(ii)[7]) + Integer.parseInt(pendingOrders.get(i)[3]);
                        // A side other than "B" or "S" still adds to the volume and to tv, but not
                        // to b or s.
                        if (pendingOrders.get(i)[4].equals("B")) {
                            b = b + Integer.parseInt(pendingOrders.get(i)[3]);
                        } else if(pendingOrders.get(i)[4].equals("S")){
                            s = s + Integer.parseInt(pendingOrders.get(i)[3]);
                        }
                        volumeGroups.set(ii,new String[]{volumeGroups.get(ii)[0],String.valueOf(tempVol),
                                DateFormatter.formatPercent(b,b + s),
                                DateFormatter.formatShare(tempVol,tv),volumeGroups.get(ii)[4],
                                String.valueOf(b),String.valueOf(s),String.valueOf(tv)});
                        pendingOrders.remove(i);
                        --i;
                    }
                }
                if (viewMode == 2){
                    if (volumeGroups.size() > 0){
                        noDataLabel.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    } else {
                        noDataLabel.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }
                    adapter.mode = 2;
                    adapter.setRows(volumeGroups);
                }
            }
            // Runs on every back click, including in mode 0, so the headers and list always
            // refresh and the list scrolls to the top.
            updateHeaders();
            adapter.notifyDataSetChanged();
            listView.smoothScrollToPosition(0);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row clicks are ignored in mode 0 and in the drill-down modes 3 and 4.
        if(viewMode == 1 || viewMode == 2) {
            if (viewMode == 1) {
                viewMode = 3;
                backLayout.setVisibility(View.VISIBLE);
                tradeDetailLayout.setVisibility(View.GONE);
                marketTrendLayout.setVisibility(View.VISIBLE);
            } else if (viewMode == 2){
                viewMode = 4;
                backLayout.setVisibility(View.VISIBLE);
                tradeDetailLayout.setVisibility(View.GONE);
                marketTrendLayout.setVisibility(View.VISIBLE);
            }
            // The adapter follows the new drill-down mode before any rows are swapped.
            adapter.mode = viewMode;
            if (viewMode == 3) {
                throw null;
            }
            if (viewMode == 4) {
                throw null;
            }
            boolean isFound = false; int tempVol = 0;
            List<String[]> tempList = new ArrayList<>();
            if (sideLabels != null && sideLabels.size() > 0){
                sideLabels.clear();
                sideLabels = new ArrayList<>();
            }
            for (int i = 0; i < groupMaps.size(); ++i){
                Map<String,List<String[]>> theMap = groupMaps.get(i);
                if (theMap.get(selectedKey) != null){
                    isFound = true;
                    tempList = theMap.get(selectedKey);
                    for (String[] stk : theMap.get(selectedKey)){
                        sideLabels.add(stk[4]);
                    }
                    break;
                }
            }
            if (!isFound) throw null;
            adapter.setRows(tempList);
            adapter.mode = 3;
            adapter.notifyDataSetChanged();
            if (pendingTrades.size() > 0){
                for (int ii = 0; ii < groupMaps.size(); ++ii){
                    Map<String,List<String[]>> theMap = groupMaps.get(ii);
                    if (pendingTrades.size() > 0){
                        for (int z = 0; z < pendingTrades.size(); ++z) {
                            if (viewMode == 3) {
                                String tempKey = DateFormatter.formatPrice(Integer.parseInt(selectedKey));
                                if (!pendingTrades.get(z)[1].equals(tempKey) || theMap.get(selectedKey) == null) {
                                    continue;
                                }
                                theMap.get(selectedKey).add(new String[]{
                                        pendingTrades.get(z)[0],pendingTrades.get(z)[1],
                                        pendingTrades.get(z)[2],pendingTrades.get(z)[3],pendingTrades.get(z)[4]
                                });
                                sideLabels.add(pendingTrades.get(z)[4]);
                            } else if (viewMode == 4){
                                tempVol = Integer.parseInt(pendingTrades.get(z)[3]);
                                if (tempVol < 100 && Integer.parseInt(selectedKey) == 0) {
                                    theMap.get(selectedKey).add(new String[]{
                                            pendingTrades.get(z)[0],pendingTrades.get(z)[1],
                                            pendingTrades.get(z)[2],pendingTrades.get(z)[3],pendingTrades.get(z)[4]
                                    });
                                    sideLabels.add(pendingTrades.get(z)[4]);
                                } else if (tempVol < 300 && Integer.parseInt(selectedKey) == 1){
                                    theMap.get(selectedKey).add(new String[]{
                                            pendingTrades.get(z)[0],pendingTrades.get(z)[1],
                                            pendingTrades.get(z)[2],pendingTrades.get(z)[3],pendingTrades.get(z)[4]
                                    });
                                    sideLabels.add(pendingTrades.get(z)[4]);
                                } else if (tempVol < 1000 && Integer.parseInt(selectedKey) == 2){
                                    theMap.get(selectedKey).add(new String[]{
                                            pendingTrades.get(z)[0],pendingTrades.get(z)[1],
                                            pendingTrades.get(z)[2],pendingTrades.get(z)[3],pendingTrades.get(z)[4]
                                    });
                                    sideLabels.add(pendingTrades.get(z)[4]);
                                } else if (tempVol > 1000 && Integer.parseInt(selectedKey) == 3){
                                    theMap.get(selectedKey).add(new String[]{
                                            pendingTrades.get(z)[0],pendingTrades.get(z)[1],
                                            pendingTrades.get(z)[2],pendingTrades.get(z)[3],pendingTrades.get(z)[4]
                                    });
                                    sideLabels.add(pendingTrades.get(z)[4]);
                                }
                            } else {
                                continue;
                            }
                            pendingTrades.remove(z);
                        }
                    }
                    adapter.setRows(theMap.get(selectedKey));
                    drawSideMarkers(sideLabels);
                }
                adapter.notifyDataSetChanged();
            }
            Collections.reverse(sideLabels);
            drawSideMarkers(sideLabels);
            listView.smoothScrollToPosition(0);
            updateHeaders();
        }
    }

    // shows up to 8 buy/sell markers followed by an arrow
    public final void drawSideMarkers(ArrayList<String> markers) {
        // An empty list leaves the existing bar untouched instead of clearing it.
        if (markers.size() > 0){
            // Old children are removed first so repeated calls replace the bar instead of stacking
            // new markers after it.
            if (marketTrendLayout.getChildCount() > 0) marketTrendLayout.removeAllViews();
            float padding  = dpToPx(5);
            float base = dpToPx(15);
            float itemWidth = dpToPx(10);
            float tempWidth = dpToPx(15);
            View line = new View(getActivity());
            // The arrow is 10 by 15 dp with a 5 dp left margin, centred in the bar. It is added
            // only after the loop, so it always sits to the right of the markers.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int)itemWidth,(int)tempWidth);
            layoutParams.leftMargin = (int)padding;
            layoutParams.gravity = Gravity.CENTER;
            line.setLayoutParams(layoutParams);
            line.setBackgroundResource(UiHelper.resolveThemeResource(activity, R.attr.right_arrow_icon));
            for (int i = 0; i < 8; i++) {
                // The loop always runs eight times and draws only indexes that exist. With 3
                // markers, indexes 0 to 2 are drawn and 3 to 7 are skipped; with 12 markers,
                // indexes 8 to 11 are never reached.
                if (i <= markers.size() - 1){
                    String stk = markers.get(i);
                    TextView txtView = new TextView(activity);
                    // A height of -1 is LayoutParams.MATCH_PARENT, so each box is 15 dp wide and
                    // fills the bar's height. Only the first box has no left margin.
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int)base, -1);
                    if (i != 0) lp.leftMargin = (int)padding;
                    txtView.setLayoutParams(lp);
                    // A side value other than "B", "S" or "O" still adds a box, but leaves its
                    // background unset.
                    if (stk.equals("B")) txtView.setBackgroundColor(UiHelper.getColorCompat(activity,R.color.text_color_green));
                    else if (stk.equals("S")) txtView.setBackgroundColor(UiHelper.getColorCompat(activity,R.color.text_color_red));
                    else if (stk.equals("O")) txtView.setBackgroundColor(UiHelper.getColorCompat(activity,R.color.ace_market_stock));
                    marketTrendLayout.addView(txtView);
                }
            }
            marketTrendLayout.addView(line);
        }
    }

    public void updateHeaders(){
        // Modes 0, 3 and 4 share the per-trade column titles. A viewMode outside 0 to 4 leaves the
        // current titles unchanged.
        if (viewMode == 0 || viewMode ==3 || viewMode == 4) {
            header1.setText("Time");
            header2.setText("Price");
            header3.setText("Change");
            header4.setText("Vol");
        } else if(viewMode == 1){
            header1.setText("Price");
            header2.setText("Change");
            header3.setText("Vol");
            header4.setText("B%");
        } else if (viewMode == 2) {
            header1.setText("Vol/Trans");
            header2.setText("Vol");
            header3.setText("B%");
            header4.setText("Vol%");
        }
    }

    public final void requestTrades(int PageIndex,int Sort){
        // Sends nothing while instrumentId is 0. Otherwise the given page and sort value are sent
        // with the fixed arguments 0 and 1000.
        if (instrumentId != 0) {
            String builder = DateFormatter.trades(instrumentId, 0, PageIndex, Sort, 1000);
            WebSocketManager.getInstance(activity).send(builder);
        }
    }

    //lifecycle methods
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The interval is compared with the localized streaming label, so only streaming sessions
        // send the sort value 0 request here.
        if (session.getIntervals().equals(getString(R.string.streaming))) {
            requestTrades(pageIndex,0);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (session.getIntervals().equals(getString(R.string.streaming))) {
            // Becoming visible sends sort value 1, and becoming hidden sends sort value 0, the
            // same value sent when the view is destroyed.
            if (!hidden){
                requestTrades(pageIndex,1);
            } else {
                requestTrades(pageIndex,0);
            }
        }
    }
}
