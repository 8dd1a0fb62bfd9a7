/*
 * Keeps buy and sell order-book ladders for one stock and shows them in a list, with summed
 * volumes and transaction counts. A caller sets quoteResponse, and can set the change rate,
 * last-done quantity and side through their setters; onCreateView binds the views and, when a
 * quote is already set, posts updateDepth 500 ms later. updateDepth either rebuilds both lists
 * when key 71 is 1 or merges rows into them by price, then pads each to depthLimit rows, hands
 * them to the adapter and reports the top prices to depthCallback. buyDepth and sellDepth are
 * shared with findDepthIndex, getBuyPrice, getSellPrice and the comparators, which receive this
 * fragment.
 */
package com.briletia.msebroker.activities.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import app.util.DateFormatter;

import app.model.ObservableStore;
import app.request.model.StockInfo;
import app.session.ResponseParser;
import app.session2.UiHelper;
import app.ui.adapter.MarketDepthAdapter;
import app.ui.listeners.AscendingPriceComparator;
import app.ui.listeners.DepthPriceComparator;

import com.briletia.msebroker.activities.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class StockMktDepthFragment extends BaseFragment
{
    /**
     * Recreated in each onCreateView and nulled in onDestroyView.
     */
    public MarketDepthAdapter depthAdapter;
    public StockInfo stockInfo;
    public ListView marketDepthList;
    /**
     * Each row maps "price", "qty" and "total_trx" to integers. Both lists stay null until a quote
     * with key 71 equal to 1 arrives, and updateDepth skips all list work while either is null.
     */
    public ArrayList<Map<String, Integer>> buyDepth, sellDepth;
    /**
     * Must be set by the caller before onCreateView for the delayed first update, or before
     * updateDepth is called directly.
     */
    public ObservableStore quoteResponse;

    public DepthCallback depthCallback;

    public TextView buyRateLabel;
    public TextView lastDoneQtyLabel;
    public TextView buyVolumeLabel;
    public TextView sellVolumeLabel;
    public TextView buyTransLabel;
    public TextView sellTransLabel;

    /**
     * Kept even while detached, so onCreateView can apply them to freshly bound labels.
     */
    public String changeRate, lastDoneQty, side;
    /**
     * Used for the adapter's referencePrice until a quote carries a positive key 152.
     */
    public int defaultPrevClose = 0;

    /**
     * Replaced by the data_size_limit resource in onCreateView, and by the login data's
     * marketDepthLevel on each update when that is non-empty.
     */
    public int depthLimit = 3;
    /**
     * Last key 152 value seen; the adapter gets defaultPrevClose instead while this is not
     * positive.
     */
    public int referencePrice = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_stk_mktdepth, parent, false);

        if (getArguments()!=null) {
            stockInfo = (StockInfo) getArguments().getSerializable("STOCK_INFO");
        }

        depthAdapter = new MarketDepthAdapter(activity, activity.getLayoutInflater());
        marketDepthList = (ListView) v.findViewById(R.id.marketDepthList);

        buyRateLabel = (TextView) v.findViewById(R.id.buyRate);
        lastDoneQtyLabel = (TextView) v.findViewById(R.id.lastDoneQty);
        // Applies a quantity that setLastDoneQty stored before the view existed.
        if (lastDoneQty!=null) lastDoneQtyLabel.setText(lastDoneQty);

        buyVolumeLabel = (TextView) v.findViewById(R.id.buyVol);
        sellVolumeLabel = (TextView) v.findViewById(R.id.sellVol);
        buyTransLabel = (TextView) v.findViewById(R.id.buyTrans);
        sellTransLabel = (TextView) v.findViewById(R.id.sellTrans);

        depthLimit = getResources().getInteger(R.integer.data_size_limit);

        if (changeRate != null) {
            // changeRate must be integer text for parseInt.
            int percentChange = Integer.parseInt(changeRate);
            if (buyRateLabel!=null){
                buyRateLabel.setTextColor(UiHelper.getPercentTextColor(activity, percentChange));
                buyRateLabel.setText(changeRate + "%");
            }
        }else{
            if (buyRateLabel!=null) buyRateLabel.setTextColor(UiHelper.resolveThemeAttr(activity, R.attr.non_selected_color_light));
        }

        if (side != null) {
            if (side.equals("B")) {
                lastDoneQtyLabel.setTextColor(UiHelper.resolveThemeAttr(activity, R.attr.up_text_color));
            } else if (side.equals("S")) {
                lastDoneQtyLabel.setTextColor(UiHelper.resolveThemeAttr(activity, R.attr.down_text_color));
            } else {
                lastDoneQtyLabel.setTextColor(UiHelper.resolveThemeAttr(activity, R.attr.ace_text_color));
            }
        }

        if (quoteResponse != null) {
            try {
                // The Handler runs the task on the thread that calls onCreateView, and the isAdded
                // check skips the update if the fragment was removed during the delay.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        if (isAdded()) {
                            updateDepth();
                        }
                    }
                }, 500);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return v;
    }

    /**
     * Ignores quotes whose key 1 differs from stockInfo.stockCode. Keys 209, 210 and 91 are
     * parallel lists: indices below bidCount (key 79) are bids, and the rest, up to the size of
     * the key 210 list, are asks; key 80 only decides whether asks are read. Rows are appended in
     * list order on a flush, and otherwise merged by price with a re-sort after each row.
     */
    public final void updateDepth() {
        if(quoteResponse!=null) {
            String incomingStkKey = String.valueOf(quoteResponse.values.get("1"));
            if (stockInfo == null) return;
            if (!stockInfo.stockCode.equals(incomingStkKey)) return;

            // Keys 79 and 80 are parsed through their string form, so they must be present as
            // integer text.
            int bidCount = Integer.parseInt(String.valueOf(quoteResponse.values.get("79")));
            int askCount = Integer.parseInt(String.valueOf(quoteResponse.values.get("80")));

            // Key 71 must be an Integer. 1 rebuilds both lists, 0 merges, and any other value
            // appends to the existing lists without merging.
            int flush = (int) quoteResponse.values.get("71");
            ArrayList<Integer> bidPrice = (ArrayList<Integer>) quoteResponse.values.get("209");
            ArrayList<Integer> bidQty = (ArrayList<Integer>) quoteResponse.values.get("210");
            ArrayList<Integer> bidTrx = (ArrayList<Integer>) quoteResponse.values.get("91");

            int buyVolumeVal = 0;
            int buyTransVal = 0;

            int sellVolumeVal = 0;
            int sellTransVal = 0;

            // A flush discards both ladders; if no flush has ever arrived, the lists stay null and
            // nothing below runs.
            if (flush == 1) {
                buyDepth = new ArrayList<Map<String, Integer>>();
                sellDepth = new ArrayList<Map<String, Integer>>();
            }

            ResponseParser responseParser = ResponseParser.getInstance(activity);
            // Read from the login data on every update, so a change there takes effect on the next
            // quote.
            if (responseParser.getLoginData()!=null && responseParser.getLoginData().marketDepthLevel!=null && responseParser.getLoginData().marketDepthLevel.length()>0) {
                depthLimit = Integer.parseInt(responseParser.getLoginData().marketDepthLevel);
            }

            if (buyDepth != null && sellDepth!=null) {
                if (bidCount > 0) {
                    for (int i = 0; i < bidCount; i++) {

                        Map<String, Integer> bidPriceMap = new HashMap<>();
                        bidPriceMap.put("price", bidPrice.get(i));
                        bidPriceMap.put("qty", bidQty.get(i));
                        bidPriceMap.put("total_trx", bidTrx.get(i));

                        String bidPriceStr = "buy price: " + bidPrice.get(i);
                        String bidQtyStr = "buy qty: " + bidQty.get(i);
                        String bidTrxStr = "buy trx: " + bidTrx.get(i);

                        if (flush == 0) {
                            // Merge rule: an unknown price is appended, a known price with zero
                            // qty and zero trx is removed, and any other known price replaces its
                            // row. For example, with rows at 1000 and 990, an incoming 990 with
                            // qty 0 and trx 0 leaves only 1000.
                            int inQueueBidIndex = findDepthIndex("buy", bidPrice.get(i));
                            if (inQueueBidIndex == -1) {
                                //Append as it is.
                                buyDepth.add(bidPriceMap);
                            } else {
                                if (bidQty.get(i) == 0 && bidTrx.get(i) == 0) {
                                    //replace as zero state, best to delete entry.
                                    buyDepth.remove(inQueueBidIndex);
                                } else {
                                    buyDepth.set(inQueueBidIndex, bidPriceMap);
                                }
                            }

                            // Removes the zero padding rows added by the previous update;
                            // iterating backwards keeps the indices valid while removing.
                            for (int js = buyDepth.size() - 1; js >= 0; js--) {
                                Map<String, Integer> check = buyDepth.get(js);
                                if (check.get("price") == 0 && check.get("qty") == 0) {
                                    buyDepth.remove(js);
                                }
                            }

                            // Sorted after each merged row with the comparator, which is handed
                            // this fragment.
                            Collections.sort(buyDepth, new DepthPriceComparator(this));
                        } else {
                            buyDepth.add(bidPriceMap);
                        }
                    }
                }

                // Only the first depthLimit rows are summed; for example, limit 3 and quantities
                // 100, 200, 300 and 400 give 600. On a flush these rows are in the order received.
                for (int i = 0; i < buyDepth.size(); i++) {
                    Map<String, Integer> modifiedDepth = buyDepth.get(i);
                    if (i < depthLimit) {
                        buyVolumeVal += modifiedDepth.get("qty");
                        buyTransVal += modifiedDepth.get("total_trx");
                    }
                }

                if (askCount > 0) {
                    // Asks start right after the bids in the same lists.
                    for (int j = bidCount; j < bidQty.size(); j++) {
                        Map<String, Integer> askPriceMap = new HashMap<>();
                        askPriceMap.put("price", bidPrice.get(j));
                        askPriceMap.put("qty", bidQty.get(j));
                        askPriceMap.put("total_trx", bidTrx.get(j));

                        String askPriceStr = "sell price: " + bidPrice.get(j);
                        String askQtyStr = "sell qty: " + bidQty.get(j);
                        String askTrxStr = "sell trx: " + bidTrx.get(j);

                        if (flush == 0) {
                            int inQueueAskIndex = findDepthIndex("sell", bidPrice.get(j));
                            if (inQueueAskIndex == -1) {
                                //Append as it is.
                                sellDepth.add(askPriceMap);
                            } else {
                                if (bidQty.get(j) == 0 && bidTrx.get(j) == 0) {
                                    sellDepth.remove(inQueueAskIndex);
                                } else {
                                    sellDepth.set(inQueueAskIndex, askPriceMap);
                                }
                            }

                            for (int jq = sellDepth.size() - 1; jq >= 0; jq--) {
                                Map<String, Integer> check = sellDepth.get(jq);
                                if (check.get("price") == 0 && check.get("qty") == 0) {
                                    sellDepth.remove(jq);
                                }
                            }
                            Collections.sort(sellDepth, new AscendingPriceComparator(this));
                        } else {
                            sellDepth.add(askPriceMap);
                        }
                    }
                }

                for (int i = 0; i < sellDepth.size(); i++) {
                    Map<String, Integer> modifiedDepth = sellDepth.get(i);
                    if (i < depthLimit) {
                        sellVolumeVal += modifiedDepth.get("qty");
                        sellTransVal += modifiedDepth.get("total_trx");
                    }
                }

                // Pads each side with zero rows so the adapter has depthLimit rows; for example,
                // limit 5 with 2 buy rows adds 3. The padding comes after the sums, so it never
                // changes them, and the next merge sweep removes it again.
                if (buyDepth.size() < depthLimit) {
                    int diff = depthLimit - buyDepth.size();
                    for (int z = 0; z < diff; z++) {
                        Map<String, Integer> bidPriceMap = new HashMap<>();
                        bidPriceMap.put("price", 0);
                        bidPriceMap.put("qty", 0);
                        bidPriceMap.put("total_trx", 0);
                        buyDepth.add(bidPriceMap);
                    }
                }

                if (sellDepth.size() < depthLimit) {
                    int diff = depthLimit - sellDepth.size();
                    for (int s = 0; s < diff; s++) {
                        Map<String, Integer> askPriceMap = new HashMap<>();
                        askPriceMap.put("price", 0);
                        askPriceMap.put("qty", 0);
                        askPriceMap.put("total_trx", 0);
                        sellDepth.add(askPriceMap);
                    }
                }

                buyVolumeLabel.setText(DateFormatter.formatNumber(String.valueOf(buyVolumeVal), 0));
                sellVolumeLabel.setText(DateFormatter.formatNumber(String.valueOf(sellVolumeVal), 0));

                buyTransLabel.setText(DateFormatter.formatCount(buyTransVal));
                sellTransLabel.setText(DateFormatter.formatCount(sellTransVal));

                // The adapter holds these same list objects, so later merges change what it shows.
                depthAdapter.bidRows = buyDepth;
                depthAdapter.askRows = sellDepth;
                depthAdapter.count = depthLimit;

                if (depthCallback != null) {
                    // Index 0 may be a zero padding row when a side is empty, and a zero price is
                    // reported in that case.
                    String buy_depth_price = (buyDepth != null && buyDepth.size() > 0) ? DateFormatter.formatPrice(buyDepth.get(0).get("price")) : "0.000";
                    String sell_depth_price = (sellDepth != null && sellDepth.size() > 0) ? DateFormatter.formatPrice(sellDepth.get(0).get("price")) : "0.000";
                    depthCallback.onDepthUpdate(buy_depth_price, sell_depth_price);
                }

                // referencePrice keeps its last value when key 152 is missing.
                if (quoteResponse.values.get("152") != null) {
                    referencePrice = (int) quoteResponse.values.get("152");
                }

                // Falls back to defaultPrevClose while no positive key 152 has been seen.
                depthAdapter.referencePrice = referencePrice > 0 ? referencePrice : defaultPrevClose;

                // Setting the adapter again on each update makes the list rebuild its rows from
                // the new data.
                marketDepthList.setAdapter(depthAdapter);
            }
        }
    }

    @Override
    public void onTabSelected(int index) {
        
    }

    /**
     * Returns null before any depth exists. When the top row has price 0, as a padding row does,
     * the second row's price is used instead.
     */
    public String getBuyPrice() {
        if (buyDepth != null && buyDepth.size() > 0) {
            if (buyDepth.get(0).get("price") == 0) {
                return DateFormatter.formatPrice(buyDepth.get(1).get("price"));
            }

            return DateFormatter.formatPrice(buyDepth.get(0).get("price"));
        }
        return null;
    }

    public String getSellPrice() {
        if (sellDepth != null && sellDepth.size() > 0) {
            if (sellDepth.get(0).get("price") == 0) {
                return DateFormatter.formatPrice(sellDepth.get(1).get("price"));
            }
            return DateFormatter.formatPrice(sellDepth.get(0).get("price"));
        }
        return null;
    }

    /**
     * Returns the index of the first row at that price, or -1. Buy rows also need a non-zero qty,
     * so buy padding rows never match, while sell rows match on price alone. Any direction other
     * than "buy" or "sell" returns -1.
     */
    public final int findDepthIndex(String direction, int price) {
        int index = -1;
        if (direction.equals("buy")) {
            if (buyDepth != null) {
                for (int i = 0; i < buyDepth.size(); i++) {
                    Map<String, Integer> checkDepth = buyDepth.get(i);
                    if (checkDepth.get("price") == price && checkDepth.get("qty") != 0) {
                        index = i;
                        break;
                    }
                }
            }
        } else if (direction.equals("sell")) {
            if (sellDepth != null) {
                for (int i = 0; i < sellDepth.size(); i++) {
                    Map<String, Integer> checkDepth = sellDepth.get(i);
                    if (checkDepth.get("price") == price) {
                        index = i;
                        break;
                    }
                }
            }
        }

        return index;
    }

    /**
     * Stores the rate first, so onCreateView can apply it later if the view does not exist yet; a
     * non-null rate must be integer text for parseInt.
     */
    public void setChangeRate(String rate)
    {
        changeRate = rate;
        if (!isAdded()) return;

        if (rate != null) {
            int percentChange = Integer.parseInt(rate);
            if (buyRateLabel!=null){
                buyRateLabel.setTextColor(UiHelper.getPercentTextColor(activity, percentChange));
                buyRateLabel.setText(rate + "%");
            }
        }else{
            if (buyRateLabel!=null) buyRateLabel.setTextColor(UiHelper.resolveThemeAttr(activity, R.attr.non_selected_color_light));
        }
    }

    public void setLastDoneQty(int quantity)
    {
        // Formatted before the isAdded check, so the text is kept for onCreateView.
        lastDoneQty = DateFormatter.formatNumber(String.valueOf(quantity), 0);
        if (!isAdded()) return;

        if (lastDoneQtyLabel!=null) lastDoneQtyLabel.setText(lastDoneQty);
    }

    /**
     * Clears the ladders and the quote, so after the view is recreated updateDepth builds nothing
     * until a new quote is set with key 71 equal to 1.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        buyDepth = null;
        sellDepth = null;

        depthAdapter = null;
        stockInfo = null;
        quoteResponse = null;
        marketDepthList.setAdapter(null);
    }

    /**
     * "B" uses the up colour, "S" the down colour and any other non-null side the ace colour; null
     * leaves the colour unchanged.
     */
    public void setSide(String side) {
        this.side = side;
        if (!isAdded()) return;

        if (side != null && lastDoneQtyLabel!=null) {
            if (side.equals("B")) {
                lastDoneQtyLabel.setTextColor(UiHelper.resolveThemeAttr(activity, R.attr.up_text_color));
            } else if (side.equals("S")) {
                lastDoneQtyLabel.setTextColor(UiHelper.resolveThemeAttr(activity, R.attr.down_text_color));
            } else {
                lastDoneQtyLabel.setTextColor(UiHelper.resolveThemeAttr(activity, R.attr.ace_text_color));
            }
        }
    }

    /**
     * Receives the formatted first-row price of each side after every update that reaches the list
     * work.
     */
    public interface DepthCallback {
        public void onDepthUpdate(String buyPrice, String sellPrice);
    }
}
