/*
 * Shows one stock's detail screen, built from a string array argument: a header with name, price,
 * change and volume, a two-tab pager (Summary, News), and buy, sell and favourite buttons.
 * Incoming quote rows passed to updatePriceDisplay and updateShariahLabel are matched on field "1"
 * against the stock id, and they refresh the header. updatePriceDisplay also caches the sell and
 * buy prices that the trade buttons copy into StockInfo before opening TradeFragment. A quote
 * subscription is sent through WebSocketManager when the view is created, and in streaming mode it
 * is toggled on hide and show and stopped when the view is destroyed. The favourite button fetches
 * the group list through TradingApi and shows it in a RadioListDialog.
 */
package com.briletia.msebroker.activities.fragment;

import app.net.TradingApi;
import app.request.WebSocketManager;
import app.model.ObservableStore;
import app.search.news.FavGroupManager;
import app.session.ResponseParser;
import app.session2.UiHelper;
import app.ui.adapter.PortfolioPagerAdapter;
import app.ui.dialog.GroupNameDialog;
import app.ui.dialog.RadioListDialog;
import app.ui.listeners.PortfoliosGroupSelectListener;
import app.request.model.StockInfo;

import app.util.DateFormatter;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briletia.msebroker.activities.R;
import com.briletia.msebroker.activities.custom_views.PagerSlidingTabStrip;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PortfoliosDetailFragment extends BaseFragment implements View.OnClickListener, ViewPager.OnPageChangeListener {
    public PagerSlidingTabStrip tabStrip;
    public ViewPager pager;
    public PortfolioPagerAdapter pagerAdapter;
    /**
     * Raw argument array. Indexes read here are 0 name, 3 price text, 6 market code, 7 id, 8 code
     * and 10 status; the whole array also goes to the pager adapter.
     */
    public String[] dataArgs;
    /**
     * Null when the fragment has no arguments, in which case onClick does nothing and
     * subscribeQuote sends nothing.
     */
    public StockInfo stockInfo;
    public TextView stockNameView, priceView, priceChgView, changePercentView, volumeView, shariahView;
    public Button buyButton, sellButton, favButton;

    @Override
    public void onClick(View view) {

        TradeFragment tradeFragment = null;
        // Without a stock there is nothing to trade or add to a group, so every button is ignored.
        if (stockInfo == null)
            return;
        switch (view.getId()) {
            case R.id.portfolios_fav_btn:
                if (stockInfo != null) {
                    favGroupManager = FavGroupManager.getInstance();
                    loadFavGroups();
                }
                break;

            case R.id.portfolios_buy_btn:
                // Both the default and best buy price come from the cached field 136 value, which
                // stays null until a matching quote row has carried it; 1 marks the buy side for
                // TradeFragment.
                stockInfo.bestBuyPrice = stockInfo.defaultPrice = buyPrice;
                stockInfo.bestSellPrice = sellPrice;
                tradeFragment = TradeFragment.newInstance(1, stockInfo);
                activity.showFragment(tradeFragment, -1, false);
                break;
            case R.id.portfolios_sell_btn:
                // The sell order defaults to the cached field 133 price, and 2 marks the sell
                // side.
                stockInfo.defaultPrice = sellPrice;
                stockInfo.bestBuyPrice = buyPrice;
                stockInfo.bestSellPrice = sellPrice;
                tradeFragment = TradeFragment.newInstance(2, stockInfo);
                activity.showFragment(tradeFragment, -1, false);
                break;
            default:
                break;
        }
    }

    public FavGroupManager favGroupManager;
    public RadioListDialog favGroupDialog;

    /**
     * Groups from the last successful fetch as maps keyed "Name", "ID" and "Stocks"; set to null
     * when the view is destroyed.
     */
    public List<Map<String, String>> favGroups;
    public RelativeLayout progressLayout;
    public LinearLayout tabContainer;

    /**
     * Shows the progress layout and requests the group list; the dialog is built only in
     * onSuccess. Each callback first checks isAdded, because the reply can arrive after the
     * fragment has left its activity, when getString and view updates are no longer usable.
     */
    public final void loadFavGroups() {
        if (progressLayout != null)
            progressLayout.setVisibility(View.VISIBLE);
        TradingApi tradingApi = new TradingApi(activity, 1);
        tradingApi.callback = new TradingApi.TradingCallback() {

            @Override
            public void onServerError(String message) {
                if (isAdded()) {
                    if (progressLayout != null)
                        progressLayout.setVisibility(View.GONE);
                    showLoading(message);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                if (isAdded()) {
                    if (progressLayout != null)
                        progressLayout.setVisibility(View.GONE);
                    // A timeout goes through showLoading with the timeout text; any other failure
                    // shows the no-network notice instead.
                    if (throwable instanceof SocketTimeoutException)
                        showLoading(getString(R.string.connection_timeout));
                    else
                        activity.showNotice(getString(R.string.no_network));
                }
            }

            @Override
            public void onSuccess(String response) {

                if (!isAdded()) return;
                if (progressLayout != null)
                    progressLayout.setVisibility(View.GONE);
                // A blank reply only hides the progress layout and shows no dialog.
                if (response.trim().equals(""))
                    return;
                // A session-expiry marker anywhere in the reply is handled instead of a group
                // list, so no dialog opens.
                if ((response).contains("SESSEXPD")) {
                    ResponseParser.getInstance(activity).parseSessionExpiry(response);
                    activity.showSessionExpired();
                } else {
                    if (favGroupManager == null)
                        favGroupManager = FavGroupManager.getInstance();
                    // Parse the response and keep the groups
                    favGroupManager.parse(response);
                    // Keeps the manager's own list, so later parses by the shared FavGroupManager
                    // instance show through this field.
                    favGroups = favGroupManager.groups;


                    // One row per group for the dialog: name, id, "0" and whether the group holds this stock
                    List<String[]> modifiedGrList = new ArrayList<>();
                    // If the manager has no list, the dialog opens with zero rows and no add row.
                    // With 3 groups it gets 3 rows plus the add row (id "-1"), 4 in all; with 10
                    // groups it gets just the 10.
                    if (favGroups != null) {
                        for (int k = 0; k < favGroups.size(); k++) {
                            Map<String, String> favGroup = favGroups.get(k);
                            String grStockHash = favGroup.get("Stocks");
                            // A substring test on the group's "Stocks" text: "1" when the stock
                            // code appears anywhere in it, "0" when absent or when the group has
                            // no "Stocks" entry.
                            String hasStock = (grStockHash != null && grStockHash.contains(stockInfo.stockCode)) ? "1" : "0";
                            modifiedGrList.add(new String[]{
                                    favGroup.get("Name"),
                                    favGroup.get("ID"),
                                    "0",
                                    hasStock
                            });

                        }
                        // Offer a new group while there are fewer than 10
                        if (modifiedGrList.size() < 10)
                            modifiedGrList.add(new String[]{
                                    getString(R.string.add_new_fav_group),
                                    "-1",
                                    "0",
                                    "0"
                            });

                    }

                    // Closes an earlier dialog before the field is pointed at the new one, so
                    // repeated taps never leave two stacked dialogs.
                    if (favGroupDialog != null && favGroupDialog.isShowing()) {
                        favGroupDialog.dismiss();
                    }
                    favGroupDialog = new RadioListDialog(activity, modifiedGrList, new PortfoliosGroupSelectListener(PortfoliosDetailFragment.this));
                    favGroupDialog.show();
                }
            }
        };
        tradingApi.enqueue(tradingApi.service.requestFavGroupList());
    }

    /**
     * Dismissed here on hide and on view destruction, like the group dialog.
     */
    public GroupNameDialog optionDialog;

    /**
     * Last formatted price seen, used only to detect a change; null until the first matching row
     * with field 87.
     */
    public String lastPrice;
    /**
     * Formatted from quote fields 133 and 136 and read by the buy and sell buttons; never
     * displayed.
     */
    public String sellPrice, buyPrice;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_portfolios_detail, container, false);
        tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        pager = (ViewPager) view.findViewById(R.id.pager);
        buyButton = (Button) view.findViewById(R.id.portfolios_buy_btn);
        sellButton = (Button) view.findViewById(R.id.portfolios_sell_btn);
        favButton = (Button) view.findViewById(R.id.portfolios_fav_btn);
        buyButton.setTypeface(UiHelper.getInstance().getFont(activity, "font/Roboto-Bold.ttf"));
        sellButton.setTypeface(UiHelper.getInstance().getFont(activity, "font/Roboto-Bold.ttf"));
        favButton.setTypeface(UiHelper.getInstance().getFont(activity, "font/Roboto-Bold.ttf"));

        stockNameView = (TextView) view.findViewById(R.id.stockName);
        priceView = (TextView) view.findViewById(R.id.price);
        priceChgView = (TextView) view.findViewById(R.id.priceChg);
        changePercentView = (TextView) view.findViewById(R.id.priceChgPer);
        volumeView = (TextView) view.findViewById(R.id.volume);
        shariahView = (TextView) view.findViewById(R.id.shariah_indicator);
        progressLayout = (RelativeLayout) view.findViewById(R.id.searchProgress);


        ((GradientDrawable) buyButton.getBackground()).setColor(UiHelper.resolveThemeAttr(activity, R.attr.up_text_color));
        ((GradientDrawable) sellButton.getBackground()).setColor(UiHelper.resolveThemeAttr(activity, R.attr.down_text_color));

        // With no arguments, dataArgs and stockInfo stay null, the header stays empty and the
        // pager adapter gets null data and code.
        if (getArguments() != null) {
            dataArgs = getArguments().getStringArray("DATA");
            stockInfo = new StockInfo();

            stockInfo.marketCode = dataArgs[6];
            stockInfo.stockName = dataArgs[0];
            stockInfo.stockCode = dataArgs[8];
            stockInfo.stockId = dataArgs[7];
            stockInfo.statusCode = dataArgs[10];

        }

        favButton.setOnClickListener(this);
        buyButton.setOnClickListener(this);
        sellButton.setOnClickListener(this);

        ArrayList<String> tabTitle = new ArrayList<>();
        tabTitle.add("Summary");
        tabTitle.add("News");

        pagerAdapter = new PortfolioPagerAdapter(getChildFragmentManager(), tabTitle, dataArgs, stockInfo != null ? stockInfo.stockCode : null);
        // With two tabs, a limit of 1 keeps both pages alive while either is shown.
        pager.setOffscreenPageLimit(1);
        pager.setAdapter(pagerAdapter);
        tabStrip.setAllCaps(false);
        tabStrip.setTextSize((int) getResources().getDimension(R.dimen._13sdp));
        tabStrip.setTabBackground(0);
        tabStrip.setShouldExpand(true);
        tabStrip.setViewPager(pager);
        tabStrip.setOnPageChangeListener(this);

        // assign default colors
        tabContainer = (LinearLayout) tabStrip.getChildAt(0);
        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            TextView childView = (TextView) tabContainer.getChildAt(i);
            childView.setTextColor(UiHelper.resolveThemeAttr(activity, i == 0 ? R.attr.selected_tab_color : R.attr.unselected_tab_color));
        }



        if (stockInfo != null) {
            stockNameView.setText(stockInfo.stockCode + " - " + stockInfo.stockName);

            // The market code must be numeric text, otherwise parseInt throws and the view is not
            // created.
            stockNameView.setTextColor(UiHelper.getTierTextColor(activity, Integer.parseInt(stockInfo.marketCode)));

            // A suspended stock shows the static price from the arguments with dashes and neutral
            // colours instead of a live change.
            if (DateFormatter.isSuspended(stockInfo.statusCode)) {
                stockNameView.setTextColor(UiHelper.resolveThemeAttr(activity, R.attr.supended_text_color));
                priceView.setText(dataArgs[3]);
                priceChgView.setText("-");
                changePercentView.setText("-");

                priceView.setTextColor(UiHelper.resolveThemeAttr(activity, R.attr.default_text_color));
                priceChgView.setTextColor(UiHelper.resolveThemeAttr(activity, R.attr.default_text_color));
                changePercentView.setTextColor(UiHelper.resolveThemeAttr(activity, R.attr.default_text_color));
            } else {
                priceView.setText(dataArgs[3]);
            }
        }
        // subscribe to quote updates: action 1 when streaming, else 2
        subscribeQuote(session.getIntervals().equals(getString(R.string.streaming)) ? 1 : 2);

        return view;
    }

    /**
     * Sends one request built from the action code and stock id. Callers pass 1 to subscribe in
     * streaming mode, 2 when not streaming, and 0 when hiding or tearing down in streaming mode.
     * Nothing is sent when the stock or its id is missing.
     */
    public final void subscribeQuote(int action) {
        if (this.stockInfo == null || this.stockInfo.stockId == null) {
            return;
        }

        String command = DateFormatter.buildRequest("7002", action, this.stockInfo.stockId, "0", "0", "0"); //subscribe or unsubscribe request
        WebSocketManager websocketManager = WebSocketManager.getInstance(this.activity);
        websocketManager.send(command);
    }

    /**
     * Prepends the label to whatever text is already shown instead of replacing it, so each call
     * with field 310 equal to "1" adds it once more.
     */
    public void applyStatusUpdate(ObservableStore controlStore) {
        // prefix the IDSS label when field 310 is 1
        if (controlStore.values.get("310") != null && (controlStore.values.get("310")).toString().equals("1")) {
            this.shariahView.setText(getString(R.string.idss) + this.shariahView.getText().toString());
        }
    }

    /**
     * Rebuilds the indicator text from one quote row, ignoring rows for other stocks and calls
     * while detached. Example: field 179 "N", no field 147 and field 150 decoding to "1" gives
     * just "!"; with 179 not "N" the syariah text leads and the tier and "!" follow after spaces.
     */
    public void updateShariahLabel(ObservableStore rowStore) {
        if (!this.isAdded()) {
            return;
        }
        if (this.stockInfo.stockId.equals(String.valueOf(rowStore.values.get("1")))) {
            boolean hasAppend = false;
            String tradeString = "";


            // field 179, syariah state flag
            if (!rowStore.getString("179").equals("N")) {
                tradeString += getString(R.string.syariah);
                hasAppend = true;
            }


            int tierNumVal = 0;
            if (rowStore.values.get("147") != null) {
                // The field must hold an Integer; any other boxed type makes this cast throw.
                tierNumVal = (int) rowStore.values.get("147");
            }
            String tierCode = "";
            // A tier value of 0, the default when the field is absent, adds nothing.
            if (tierNumVal != 0) {
                tierCode = DateFormatter.formatSide(tierNumVal);
                tradeString += (hasAppend ? " (" : "(") + tierCode + ")";
                hasAppend = true;
            }

            // append ! when field 150 decodes to 1
            if (rowStore.values.get("150") != null) {
                String preopeningState = DateFormatter.formatSide((int) rowStore.values.get("150"));
                if (preopeningState.equals("1"))
                    tradeString += !hasAppend ? "!" : " !";
            }
            // Replaces the whole text, unlike applyStatusUpdate, which prepends.
            shariahView.setText(tradeString);
        }
    }


    /**
     * Applies one quote row for this stock: price (87), change against a reference (152, else 153,
     * else 87), volume (89), and cached sell and buy prices (133, 136). Later steps override
     * earlier ones: a zero price falls back to field 153, and a suspended status finally restores
     * the static argument price.
     */
    public void updatePriceDisplay(ObservableStore ds) {
        if (!this.isAdded() || ds == null) {
            return;
        }
        // String.valueOf turns a missing id into "null", which never equals a real id, so such
        // rows are skipped.
        if (this.stockInfo.stockId.equals(String.valueOf(ds.values.get("1")))) {
            if (ds.values.get("87") != null) {
                // The empty-string default is never used here, because field 87 was just checked
                // to be present.
                String priceString = DateFormatter.formatPrice((int) ds.getOrDefault("87", ""));
                if (lastPrice == null) {
                    // once set lastPrice, if null
                    lastPrice = priceString;
                } else if (Float.parseFloat(lastPrice) != Float.parseFloat(priceString)) {
                    lastPrice = priceString;
                    // One 500 ms slide-down animation object is started on all three views so they
                    // move together.
                    Animation animation = AnimationUtils.loadAnimation(activity, R.anim.anim_slide_down);
                    animation.setDuration(500);
                    priceView.startAnimation(animation);
                    changePercentView.startAnimation(animation);
                    priceChgView.startAnimation(animation);
                }

                priceView.setText(priceString);

                // Field 152 is the reference only when present and above zero. Otherwise field 153
                // is used, and a row with neither takes its own price, so it shows no change.
                int refPriceInt = ds.values.get("152") != null && (int) ds.values.get("152") > 0 ? (Integer) ds.values.get("152") : (Integer) ds.getOrDefault("153", ds.values.get("87"));
                String priceChangeString = DateFormatter.formatChange((int) ds.getOrDefault("87", ""), refPriceInt);
                String priceChangePercent = DateFormatter.formatChangePercent((int) ds.getOrDefault("87", ""), refPriceInt);
                // When the formatted change is exactly "0.000", dashes replace both the change and
                // the percentage.
                if (priceChangeString.equals("0.000")) {
                    priceChgView.setText("-");
                    changePercentView.setText("-");
                } else {
                    priceChgView.setText(priceChangeString);
                    changePercentView.setText(priceChangePercent);
                }
                // Colour follows the reference: equal gives the unchanged colour, a higher
                // reference gives the down colour, a lower one the up colour. Example: reference
                // 150 and price 145 give the down colour.
                if (refPriceInt == (int) ds.values.get("87")) {
                    priceView.setTextColor(UiHelper.resolveThemeAttr(activity, R.attr.unchange_text_color));
                    priceChgView.setTextColor(UiHelper.resolveThemeAttr(activity, R.attr.unchange_text_color));
                    changePercentView.setTextColor(UiHelper.resolveThemeAttr(activity, R.attr.unchange_text_color));
                } else {
                    priceView.setTextColor(UiHelper.resolveThemeAttr(activity, refPriceInt > (int) ds.values.get("87") ? R.attr.down_text_color : R.attr.up_text_color));
                    priceChgView.setTextColor(UiHelper.resolveThemeAttr(activity, refPriceInt > (int) ds.values.get("87") ? R.attr.down_text_color : R.attr.up_text_color));
                    changePercentView.setTextColor(UiHelper.resolveThemeAttr(activity, refPriceInt > (int) ds.values.get("87") ? R.attr.down_text_color : R.attr.up_text_color));
                }

                // A zero price means no trade price yet, so the field 153 value is shown instead
                // with dashes and neutral colour; the pager pages also receive this fallback.
                if (Double.parseDouble(priceString) == 0) {
                    priceString = DateFormatter.formatPrice((int) ds.getOrDefault("153", ""));
                    priceView.setText(priceString);
                    priceChgView.setText("-");
                    changePercentView.setText("-");
                    priceView.setTextColor(UiHelper.resolveThemeAttr(activity, R.attr.unchange_text_color));
                    priceChgView.setTextColor(UiHelper.resolveThemeAttr(activity, R.attr.unchange_text_color));
                    changePercentView.setTextColor(UiHelper.resolveThemeAttr(activity, R.attr.unchange_text_color));
                }

                // pass the price on to the pager's pages
                pagerAdapter.updatePrice(priceString);

                // whenever price matched, still need to check with suspend state
                if (DateFormatter.isSuspended(stockInfo.statusCode)) {
                    // Suspension wins over everything this row set, keeping the screen consistent
                    // with onCreateView.
                    priceView.setText(dataArgs[3]);
                    priceChgView.setText("-");
                    changePercentView.setText("-");
                    priceView.setTextColor(UiHelper.resolveThemeAttr(activity, R.attr.unchange_text_color));
                    priceChgView.setTextColor(UiHelper.resolveThemeAttr(activity, R.attr.unchange_text_color));
                    changePercentView.setTextColor(UiHelper.resolveThemeAttr(activity, R.attr.unchange_text_color));
                }
            }


            // Volume is updated whenever present, even in rows without a price.
            if (ds.values.get("89") != null) {
                String volume = DateFormatter.formatNumber(String.valueOf(ds.getOrDefault("89", "")), 0);
                volumeView.setText(volume);
            }

            // Cached only for the trade buttons; these are not shown on screen.
            if (ds.values.get("133") != null) {
                sellPrice = DateFormatter.formatPrice((int) ds.values.get("133"));
            }
            if (ds.values.get("136") != null) {
                buyPrice = DateFormatter.formatPrice((int) ds.values.get("136"));
            }

        }
    }

    /***
     * ViewPager Page Listener
     ***********************************************************/
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Same colouring rule as the initial loop in onCreateView: only the selected index gets the
     * selected colour.
     */
    @Override
    public void onPageSelected(int position) {
        if (tabContainer != null) {
            for (int i = 0; i < tabContainer.getChildCount(); i++) {
                TextView childView = (TextView) tabContainer.getChildAt(i);
                childView.setTextColor(UiHelper.resolveThemeAttr(activity, i == position ? R.attr.selected_tab_color : R.attr.unselected_tab_color));
            }
        }
    }

    @Override
    public void onTabSelected(int position) {
        // Ignored while hidden. Callers pass the action itself (1 streaming, 2 otherwise), not a
        // tab of this screen.
        if (isHidden()) return;
        subscribeQuote(position);
    }

    /**
     * In streaming mode action 0 is sent to stop updates; in other modes nothing is sent. Open
     * dialogs are closed and the pager's adapter is removed so the child pages are released along
     * with the view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (session.getIntervals().equals(getString(R.string.streaming)))
            subscribeQuote(0);

        if (favGroupDialog != null && favGroupDialog.isShowing()) {
            favGroupDialog.dismiss();
        }
        if (optionDialog != null && optionDialog.isShowing())
            optionDialog.dismiss();

        dataArgs = null;
        pagerAdapter = null;
        favGroups = null;

        pager.setAdapter(null);
    }

    /**
     * Clears the support Fragment's private child manager field through reflection. If the field
     * is missing or inaccessible, the wrapped exception is rethrown as a RuntimeException and
     * detaching fails.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        try {
            java.lang.reflect.Field mChildFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");

            mChildFragmentManager.setAccessible(true);
            mChildFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Hiding closes both dialogs. In streaming mode, hiding sends action 0 and showing again sends
     * 1; in other modes the subscription is left as it is.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            if (favGroupDialog != null && favGroupDialog.isShowing())
                favGroupDialog.dismiss();
            if (optionDialog != null && optionDialog.isShowing())
                optionDialog.dismiss();
        }

        if (session.getIntervals().equals(getString(R.string.streaming)))
            subscribeQuote(!hidden ? 1 : 0);
    }

}
