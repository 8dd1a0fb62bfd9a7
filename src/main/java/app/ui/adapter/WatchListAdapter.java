/*
 * Backs a watch list of quote rows, each a map from numeric field ids to strings, and renders one
 * list row per map. setItems and upsertItem fill and merge the rows and sort them with
 * QuoteComparator, while setQuotes merges the ObservableStore quotes that feed the trend strip of
 * an expanded row. The items, expanded and chartLoaded collections are keyed by list position and
 * are created by setItems, so it must run before getView, isExpanded or stopChart. An expanded row
 * loads a local chart page; ChartWebViewClient then calls plotChart in it and sends a chart
 * request over WebSocketManager, and stopChart blanks that page and sends a closing request.
 */
package app.ui.adapter;

import app.util.DateFormatter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briletia.msebroker.activities.R;

import app.model.ObservableStore;
import app.request.WebSocketManager;
import app.session2.UiHelper;
import app.ui.listeners.FavoriteListListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WatchListAdapter extends BaseAdapter {
    /**
     * Rows of quote fields; field "2" identifies a stock for merging and matching. Stays null
     * until setItems runs.
     */
    public List<Map<String, String>> items;
    /**
     * Holder of the row most recently bound in getView; each bind reassigns it before use.
     */
    public ViewHolder holder;
    public Context context;
    /**
     * Per-position expand flag; isExpanded and getView unbox it, so every position needs an entry.
     */
    public Map<Integer, Boolean> expanded;
    public List<ObservableStore> quotes;
    /**
     * Chart WebView and its code, symbol and board per position, read back when the chart page
     * finishes loading.
     */
    public Map<Integer, WebView> webViews = new HashMap<>();
    public Map<Integer, String[]> chartParams = new HashMap<>();
    public String accountId;
    /**
     * Last shown field-87 value per stock id, used to animate the price only when it changes.
     */
    public Map<String, String> lastChangeValues = new HashMap<>();
    public ActionListener listener;
    /**
     * Per-position flag set once the chart page has been requested, so rebinding a row does not
     * reload it.
     */
    public Map<Integer, Boolean> chartLoaded = new HashMap<>();

    /**
     * Only the context and account id are set here; the row collections come from setItems.
     */
    public WatchListAdapter(Context context, String accountId) {
        this.context = context;
        this.accountId = accountId;
    }

    public boolean isExpanded(int position) {
        return expanded.get(position);
    }

    /**
     * A refresh clears the rows, resets both flag maps with one false entry per new index, and
     * copies the given rows in. Without refresh, the first call does the same and later calls
     * merge each row through upsertItem, keeping existing positions. Both paths then sort; any
     * exception is printed and swallowed.
     */
    public void setItems(List<Map<String, String>> items, boolean isRefresh) {
        try {
            if (isRefresh) {
                if (this.items == null) this.items = new ArrayList<>();
                if (this.items != null) {
                    this.items.clear();
                    expanded = new HashMap<>();
                    chartLoaded = new HashMap<>();
                    for (int i = 0; i < items.size(); i++) {
                        expanded.put(i, false);
                        chartLoaded.put(i, false);
                    }
                    this.items.addAll(items);
                }

                try {
                    if (this.items == null) return;
                    Collections.sort(this.items, new QuoteComparator(this));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                if (this.items == null) {
                    this.items = new ArrayList<>();
                    expanded = new HashMap<>();
                    chartLoaded = new HashMap<>();
                    for (int i = 0; i < items.size(); i++) {
                        expanded.put(i, false);
                        chartLoaded.put(i, false);
                    }
                    this.items.addAll(items);
                } else {
                    for (int i = 0; i < items.size(); i++) {
                        upsertItem(items.get(i));
                    }
                }

                try {
                    if (this.items == null) return;
                    Collections.sort(this.items, new QuoteComparator(this));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The first call keeps the given list itself. Later calls merge by field "2" compared through
     * String.valueOf, so a null id matches another null as "null": a matching quote replaces the
     * old one in place and an unmatched one is appended.
     */
    public void setQuotes(List<ObservableStore> quotes) {
        if (this.quotes == null) this.quotes = quotes;
        else {
            for (int i = 0; i < quotes.size(); i++) {
                ObservableStore quote = quotes.get(i);
                boolean found = false;
                for (int j = 0; j < this.quotes.size(); j++) {
                    ObservableStore item = this.quotes.get(j);
                    if (String.valueOf(quote.values.get("2")).equals(String.valueOf(item.values.get("2")))) {
                        found = true;
                        this.quotes.set(j, quote);
                        break;
                    }
                }
                if (!found) this.quotes.add(quote);
            }
        }
    }

    @Override
    public int getCount() {
        // An adapter with no rows yet reports zero, so the list draws nothing before setItems.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows are not exposed as items; callers and listeners work by position instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressLint("AddJavascriptInterface")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row view gets a holder stored as its tag; a recycled one reuses that holder, so
        // every bind below must reset all state it sets.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.favorite_list_item, parent, false);
            this.holder = new ViewHolder(convertView);
            convertView.setTag(this.holder);
        } else {
            this.holder = (ViewHolder) convertView.getTag();
        }

        final Map<String, String> item = items.get(position);
        // The expand area is hidden first so a recycled view never keeps the state of the row it
        // showed before.
        holder.expandView.setVisibility(View.GONE);
        if (expanded.get(position)) {
            holder.expandView.setVisibility(View.VISIBLE);
            // The chart page is loaded once per position until stopChart or setItems clears the
            // flag; the WebView and its code, symbol and board are stored for ChartWebViewClient
            // to plot when the page finishes.
            if (!chartLoaded.get(position)) {
                final String code = item.get("1");
                final String symbol = item.get("2");
                final String board = item.get("3");
                webViews.put(position, holder.lineChart);
                chartParams.put(position, new String[]{code, symbol, board});

                holder.lineChart.loadUrl("file:///android_asset/mobile_mchart/stock_intra.html");
                holder.lineChart.setWebViewClient(new ChartWebViewClient());
                chartLoaded.put(position, true);
            }

            if (quotes != null) {
                String stockNo = String.valueOf(item.get("2"));
                float marketTrendSpaing = context.getResources().getDimension(R.dimen._3sdp);
                float marketTrendWidth = context.getResources().getDimension(R.dimen._10sdp);
                for (int i = 0; i < quotes.size(); i++) {
                    ObservableStore observableItem = (ObservableStore) quotes.get(i);
                    if (String.valueOf(observableItem.values.get("2")).equals(stockNo)) {
                        // Old bars are removed first because the holder's strip may still hold
                        // bars from an earlier bind.
                        if (holder.marketTrend.getChildCount() > 0)
                            holder.marketTrend.removeAllViews();
                        ArrayList<String> trendSides = (ArrayList) ((ObservableStore) observableItem.values.get("248")).values.get("JSONARRAY");
                        // Draws at most eight bars from field 248's list, the first without left
                        // margin. For example ["B","S"] gives an up-coloured bar, then a
                        // down-coloured one 3sdp to its right; any other value uses the neutral
                        // colour.
                        for (int j = 0; j < 8; j++) {
                            if (trendSides.size() - 1 >= j) {
                                TextView tvDiagram = new TextView(context);
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) marketTrendWidth, LinearLayout.LayoutParams.MATCH_PARENT);
                                if (j != 0)
                                    params.leftMargin = (int) marketTrendSpaing;
                                tvDiagram.setLayoutParams(params);
                                if (trendSides.get(j).equals("B")) {
                                    tvDiagram.setBackgroundColor(UiHelper.resolveThemeAttr(context, R.attr.up_text_color));
                                } else if (trendSides.get(j).equals("S")) {
                                    tvDiagram.setBackgroundColor(UiHelper.resolveThemeAttr(context, R.attr.down_text_color));
                                } else {
                                    tvDiagram.setBackgroundColor(UiHelper.resolveThemeAttr(context, R.attr.ace_text_color));
                                }
                                holder.marketTrend.addView(tvDiagram);
                            }
                        }
                        break;
                    }
                }
            }
        } else {
            holder.expandView.setVisibility(View.GONE);
        }

        holder.stockName.setText(item.get("3"));
        holder.volume.setText(item.get("89"));

        double buyValue = 0;
        // A missing field counts as zero; the zero checks further down rely on that.
        if (item.get("136") != null) buyValue = Double.parseDouble(item.get("136"));

        double sellVal = 0;
        if (item.get("133") != null) sellVal = Double.parseDouble(item.get("133"));

        double lastDoneValue = 0;
        if (item.get("87") != null) lastDoneValue = Double.parseDouble(item.get("87"));

        double closeValue = 0;
        if (item.get("153") != null) closeValue = Double.parseDouble(item.get("153"));

        double previousValue = 0;
        if (item.get("152") != null) previousValue = Double.parseDouble(item.get("152"));
        // Buy and sell prices are coloured against field 152 when positive, else against 153
        double referenceValue = closeValue;
        if (previousValue > 0) referenceValue = previousValue;

        holder.buyPrice.setText(item.get("136"));
        holder.sellPrice.setText(item.get("133"));

        String stockNo = String.valueOf(item.get("2"));
        String mcp = item.get("87");
        // Prices are compared as floats, so "10" and "10.0" are equal and do not animate. A
        // changed value is stored and slides in for 500 ms; a stock seen for the first time is
        // stored without animation.
        if (this.lastChangeValues.get(stockNo) != null) {
            String lastDone = this.lastChangeValues.get(stockNo);
            if (mcp != null) {
                if (Float.parseFloat(mcp) != Float.parseFloat(lastDone)) {
                    this.lastChangeValues.put(stockNo, mcp);

                    Animation animation = AnimationUtils.loadAnimation(context, R.anim.anim_slide_down);
                    animation.setDuration(500);
                    holder.lastDonePrice.startAnimation(animation);
                }
                holder.lastDonePrice.setText(mcp);
            }
        } else {
            if (mcp != null) {
                this.lastChangeValues.put(stockNo, mcp);
                holder.lastDonePrice.setText(mcp);
            }
        }

        holder.changeValue.setText(item.get("60000"));
        holder.changePerValue.setText(item.get("61111"));
        holder.buyRate.setText(item.get("223"));

        // Field 223 holds a percentage such as "45%": splitting on "%" leaves "45", which is
        // parsed to 45 to pick the text colour.
        if (item.get("223") != null) {
            String s = item.get("223");
            String[] splits = s.split("%");
            holder.buyRate.setTextColor(UiHelper.getPercentTextColor(context, Integer.parseInt(splits[0])));
        }

        // Ties get the unchanged colour; values above or below the reference take the up or down
        // colour.
        if (buyValue == referenceValue)
            this.holder.buyPrice.setTextColor(UiHelper.resolveThemeAttr(context, R.attr.unchange_text_color));
        else if (buyValue > referenceValue)
            this.holder.buyPrice.setTextColor(UiHelper.resolveThemeAttr(context, R.attr.up_text_color));
        else if (buyValue < referenceValue)
            this.holder.buyPrice.setTextColor(UiHelper.resolveThemeAttr(context, R.attr.down_text_color));

        if (sellVal == referenceValue)
            this.holder.sellPrice.setTextColor(UiHelper.resolveThemeAttr(context, R.attr.unchange_text_color));
        else if (sellVal > referenceValue)
            this.holder.sellPrice.setTextColor(UiHelper.resolveThemeAttr(context, R.attr.up_text_color));
        else if (sellVal < referenceValue)
            this.holder.sellPrice.setTextColor(UiHelper.resolveThemeAttr(context, R.attr.down_text_color));

        // A zero price is recoloured after the comparison, so a missing buy or sell price always
        // shows the plain text colour.
        if (buyValue == 0)
            this.holder.buyPrice.setTextColor(UiHelper.resolveThemeAttr(context, R.attr.text_color1));

        if (sellVal == 0)
            this.holder.sellPrice.setTextColor(UiHelper.resolveThemeAttr(context, R.attr.text_color1));

        // With no last price, the close price from field 153 is shown instead when it is non-zero;
        // the colour indicator below can still recolour it.
        if (lastDoneValue == 0) {
            this.holder.lastDonePrice.setTextColor(UiHelper.resolveThemeAttr(context, R.attr.unchange_text_color));
            if (closeValue != 0)
                this.holder.lastDonePrice.setText(item.get("153"));
        }

        // A suspended stock takes the suspended colour; otherwise field 6, when present, sets the
        // tier colour.
        if (item.get("250") != null) {
            if (DateFormatter.isSuspended(item.get("250"))) {
                this.holder.stockName.setTextColor(UiHelper.resolveThemeAttr(context, R.attr.supended_text_color));
            } else {
                if(item.get("6") != null) {
                    this.holder.stockName.setTextColor(UiHelper.getTierTextColor(context, Integer.parseInt(item.get("6"))));
                }
            }
        } else {
            if(item.get("6") != null) {
                this.holder.stockName.setTextColor(UiHelper.getTierTextColor(context, Integer.parseInt(item.get("6"))));
            }
        }

        // "R" and "G" show the down or up arrow and colour the last price and both change values;
        // any other indicator hides the arrow and uses the unchanged colour. Without the field,
        // the earlier colours stay.
        if (item.get("COLOR_INDICATOR") != null) {
            if (item.get("COLOR_INDICATOR").equals("R")) {
                this.holder.lastDoneArrow.setVisibility(View.VISIBLE);
                this.holder.lastDonePrice.setTextColor(UiHelper.resolveThemeAttr(context, R.attr.down_text_color));
                this.holder.changeValue.setTextColor(UiHelper.resolveThemeAttr(context, R.attr.down_text_color));
                this.holder.changePerValue.setTextColor(UiHelper.resolveThemeAttr(context, R.attr.down_text_color));
                this.holder.lastDoneArrow.setImageResource(UiHelper.resolveThemeResource(context, R.attr.market_down));
            } else if (item.get("COLOR_INDICATOR").equals("G")) {
                this.holder.lastDoneArrow.setVisibility(View.VISIBLE);
                this.holder.lastDonePrice.setTextColor(UiHelper.resolveThemeAttr(context, R.attr.up_text_color));
                this.holder.changeValue.setTextColor(UiHelper.resolveThemeAttr(context, R.attr.up_text_color));
                this.holder.changePerValue.setTextColor(UiHelper.resolveThemeAttr(context, R.attr.up_text_color));
                this.holder.lastDoneArrow.setImageResource(UiHelper.resolveThemeResource(context, R.attr.market_up));
            } else {
                this.holder.changeValue.setTextColor(UiHelper.resolveThemeAttr(context, R.attr.unchange_text_color));
                this.holder.changePerValue.setTextColor(UiHelper.resolveThemeAttr(context, R.attr.unchange_text_color));
                this.holder.lastDonePrice.setTextColor(UiHelper.resolveThemeAttr(context, R.attr.unchange_text_color));
                this.holder.lastDoneArrow.setVisibility(View.INVISIBLE);
            }
        }

        // Listeners are set again on every bind because a recycled view still carries the
        // listeners of the position it last showed.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionListener listener = WatchListAdapter.this.listener;
                if (listener != null) {
                    ((FavoriteListListener) listener).onItemAction(position, ItemAction.CHILDVIEW_ONCLICK);
                }
            }
        });

        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ActionListener listener = WatchListAdapter.this.listener;
                if (listener != null) {
                    ((FavoriteListListener) listener).onItemAction(position, ItemAction.CHILDVIEW_ONLONGCLICK);
                }

                // Returning false leaves the long press unconsumed.
                return false;
            }
        });

        holder.quoteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((FavoriteListListener) WatchListAdapter.this.listener).onItemAction(position, ItemAction.QUOTES_BTN);
            }
        });

        // The price passed on is read from the row at click time, not at bind time, so it reflects
        // the latest data for that position.
        holder.buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((FavoriteListListener) WatchListAdapter.this.listener).onTradeAction(position, ItemAction.BUY_BTN, WatchListAdapter.this.items.get(position).get("136"));
            }
        });

        holder.sellButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((FavoriteListListener) WatchListAdapter.this.listener).onTradeAction(position, ItemAction.SELL_BTN, WatchListAdapter.this.items.get(position).get("133"));
            }
        });

        ((GradientDrawable) holder.quoteButton.getBackground()).setColor(UiHelper.resolveThemeAttr(context, R.attr.stock_btn_color));
        ((GradientDrawable) holder.buyButton.getBackground()).setColor(UiHelper.resolveThemeAttr(context, R.attr.up_text_color));
        ((GradientDrawable) holder.sellButton.getBackground()).setColor(UiHelper.resolveThemeAttr(context, R.attr.down_text_color));
        return convertView;
    }

    /**
     * Looks up the row's views once per inflated row and sets up the chart WebView that
     * ChartWebViewClient drives.
     */
    public class ViewHolder {
        public TextView buyPrice, lastDonePrice, sellPrice, stockName, volume;
        public Button buyButton;
        public Button sellButton;
        public View expandView;
        public Button quoteButton;
        public LinearLayout marketTrend;
        public TextView changeValue, changePerValue;
        public TextView buyRate;
        public ImageView lastDoneArrow;
        public WebView lineChart;

        @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
        public ViewHolder(View view) {
            buyPrice = (TextView) view.findViewById(R.id.watch_list_buy_price);
            lastDonePrice = (TextView) view.findViewById(R.id.last_done_price);
            sellPrice = (TextView) view.findViewById(R.id.watch_list_sell_price);
            stockName = (TextView) view.findViewById(R.id.watch_list_row_item_stock_name);
            volume = (TextView) view.findViewById(R.id.watch_list_row_item_vol);
            buyButton = (Button) view.findViewById(R.id.buy_btn);
            sellButton = (Button) view.findViewById(R.id.sell_btn);
            // Both trade buttons and the quote button use the bundled bold font loaded through
            // UiHelper.
            buyButton.setTypeface(UiHelper.getInstance().getFont(context, "font/Roboto-Bold.ttf"));
            sellButton.setTypeface(UiHelper.getInstance().getFont(context, "font/Roboto-Bold.ttf"));

            //Expended View
            expandView = view.findViewById(R.id.expand_view);
            quoteButton = (Button) expandView.findViewById(R.id.quote_button);
            quoteButton.setTypeface(UiHelper.getInstance().getFont(context, "font/Roboto-Bold.ttf"));
            marketTrend = (LinearLayout) expandView.findViewById(R.id.marketTrend);
            changeValue = (TextView) expandView.findViewById(R.id.change_value);
            changePerValue = (TextView) expandView.findViewById(R.id.change_per_value);

            TextView changeLbl = (TextView) expandView.findViewById(R.id.change_lbl);
            TextView changePerLbl = (TextView) expandView.findViewById(R.id.change_per_lbl);

            lineChart = (WebView) expandView.findViewById(R.id.lineChart);
            lastDoneArrow = (ImageView) view.findViewById(R.id.last_done_arrow);
            buyRate = (TextView) view.findViewById(R.id.buyRate);

            // JavaScript must be on for the page's plotChart call; caching is off so the page is
            // fetched fresh on each load.
            lineChart.getSettings().setJavaScriptEnabled(true);
            lineChart.getSettings().setLoadWithOverviewMode(true);
            lineChart.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            lineChart.getSettings().setAppCacheEnabled(false);

            lineChart.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            // Consumes long presses on the chart so the WebView's own long-press handling does not
            // run.
            lineChart.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });

        }
    }

    public class ChartWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            // stopChart loads about:blank; skipping that page keeps the blanking from plotting
            // again or sending a new request.
            if (!url.equals("about:blank")) {
                // Only the first expanded position is plotted, as the loop breaks after it. With
                // code "1234", symbol "ABC" and board "MAIN" the script is
                // javascript:plotChart('1234', 'ABC', 'MAIN', 'macs', 'dark', false);.
                for (int i = 0; i < items.size(); i++) {
                    if (isExpanded(i)) {
                        WebView webView = webViews.get(i);
                        String[] args = chartParams.get(i);

                        if (webView != null && args != null) {
                            String code = args[0];
                            String symbol = args[1];
                            String board = args[2];

                            StringBuilder builder = new StringBuilder();
                            builder.append("javascript:plotChart('");
                            builder.append(jsEscape(code));
                            builder.append("', '");
                            builder.append(jsEscape(symbol));
                            builder.append("', '");
                            builder.append(jsEscape(board));
                            builder.append("', '");
                            builder.append("macs");
                            builder.append("', '");
                            builder.append("dark");
                            builder.append("', false);");

                            String sequence = builder.toString();
                            webView.loadUrl(sequence);

                            // The request id joins the group id and the stock id, e.g. group "1" and
                            // stock "1234" give 11234: a number, as forwardChartMessage reads it back.
                            String subId = accountId + code;
                            // The code goes into the JSON without quotes, so it is sent as a JSON
                            // number.
                            WebSocketManager.getInstance(context).send("{\"data\":{\"1\":" + code + ",\"34\":-1,\"67\":1, \"66\":" + subId + "},\"mt\":\"RR\"}");
                        }
                        break;
                    }
                }
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load every navigation itself.
            return false;
        }

        private String jsEscape(String value) {
            if (value == null) return null;
            StringBuilder out = new StringBuilder();
            for (int i = 0; i < value.length(); i++) {
                char c = value.charAt(i);
                if (c == '\\' || c == '\'' || c == '"' || c == '%' || c < 0x20 || c == '\u2028' || c == '\u2029') {
                    out.append(String.format("\\u%04x", (int) c));
                } else {
                    out.append(c);
                }
            }
            return out.toString();
        }
    }

    /**
     * Does nothing until a chart WebView has been recorded. Only the first expanded position is
     * stopped: its page is blanked and its cache cleared, its chartLoaded flag is reset so the
     * next bind reloads the chart, and a closing request is sent.
     */
    public void stopChart() {
        if (webViews.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                if (isExpanded(i)) {
                    if (webViews.get(i) != null) {
                        WebView webView = webViews.get(i);
                        webView.loadUrl("about:blank");
                        webView.clearCache(true);
                    }
                    chartLoaded.put(i, false);
                    WebSocketManager.getInstance(context).send("{\"data\":{\"1\":-1,\"34\":0,\"67\":0,\"66\":0},\"mt\":\"RR\"}");
                    break;
                }
            }
        }
    }

    /**
     * Rows are matched on field "2". A match is replaced at its index, so its expand and chart
     * flags still apply; a new row is appended with false flags at its new last index. It does
     * nothing before setItems has created the list.
     */
    public final void upsertItem(Map<String, String> item) {
        if (items == null || item == null) return;

        boolean found = false;
        for (int i = 0; i < items.size(); i++) {
            Map<String, String> tmpItem = items.get(i);
            if (item.get("2").equals(tmpItem.get("2"))) {
                found = true;
                items.set(i, item);
                break;
            }
        }

        if (!found) {
            items.add(item);
            expanded.put(items.size() - 1, false);
            chartLoaded.put(items.size() - 1, false);
        }
    }

    /**
     * Tells the listener which control of a row was used.
     */
    public enum ItemAction {
        CHILDVIEW_ONCLICK, CHILDVIEW_ONLONGCLICK, SELL_BTN, BUY_BTN, QUOTES_BTN;
    }

    /**
     * Has no methods; the adapter casts the stored listener to FavoriteListListener before each
     * call, so the listener must implement that type.
     */
    public interface ActionListener {

    }
}
