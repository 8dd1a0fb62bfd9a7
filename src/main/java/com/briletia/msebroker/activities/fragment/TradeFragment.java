/*
 * Order-entry screen for a single stock. It shows live price and depth received through WebSocket
 * subscriptions and collects price, quantity, order entry mode, modality and validity. It checks
 * price ticks and limits, then sends a new-order request through TradingApi. Depth flows from
 * updatePriceLevels into buyLevels and sellLevels, and refreshPriceWheel turns them into
 * priceList, labelList and the wheel; selectedIndex and bestPriceSelected track the chosen row.
 * Submitting goes from onClick to the PIN dialog or saved password, then to submitOrder, whose
 * OrderCallback drives the follow-up dialogs. Asynchronous callbacks check isAdded because view
 * fields are only valid while the view exists.
 */
package com.briletia.msebroker.activities.fragment;

import android.database.DataSetObserver;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.model.ObservableStore;
import app.net.TradingApi;
import app.network.parser.ParseRequest;
import app.network.parser.model.OrderDetail;
import app.request.WebSocketManager;
import app.request.model.OrderRequest;
import app.request.model.StockInfo;
import app.session.ResponseParser;
import app.session.model.AccountInfo;
import app.session2.DecimalInputFilter;
import app.session2.SessionPrefs;
import app.session2.UiHelper;
import app.ui.adapter.PricePickerAdapter;
import app.ui.dialog.ConfirmationDialog;
import app.ui.dialog.LoadingDialog;
import app.ui.dialog.NoticeDialog;
import app.ui.dialog.OptionListDialog;
import app.ui.listeners.BuyTabListener;
import app.ui.listeners.TradeOrderCallback;
import app.ui.listeners.OrderModeCheckListener;
import app.ui.listeners.OrderPreviewListener;
import app.ui.listeners.PriceComparator;
import app.ui.listeners.PriceComparator2;
import app.ui.listeners.SellTabListener;
import app.ui.wheel.listener.WheelListener;
import app.util.DateFormatter;

import com.briletia.msebroker.activities.R;
import com.briletia.msebroker.activities.custom_views.antistatic.spinnerwheel.AbstractWheel;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.net.SocketTimeoutException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Handles its own clicks for the validity, modality, order entry and order button views. The buy
 * and sell tabs use separate listener classes.
 */
public class TradeFragment extends BaseFragment implements View.OnClickListener
{
    /**
     * Value of orderAction for a buy. submitOrder sends orderType "B" for it.
     */
    public static int BUY_MODE = 1;

    /**
     * Value of orderAction for a sell. Any orderAction other than 1 is sent as "S".
     */
    public static int SELL_MODE = 2;

    public RelativeLayout progressLayout;

    /**
     * Validity code: 1001 for today, and 1003 once a weekday is picked in the date picker.
     * submitOrder derives request.action from it.
     */
    public int validityType = 1001;

    public EditText priceEdit, qtyEdit;

    public RelativeLayout validityTypeLayout;

    public OptionListDialog validityDialog;

    public TextView validityText;

    /**
     * Disabled by submitOrder while a request is in flight. It is re-enabled by the callback and
     * dialog paths that end an attempt.
     */
    public Button orderButton;

    public CheckBox skipConfirmationBox;

    /**
     * 1 for buy, 2 for sell. It is read from the arguments and set to 1 when missing, and it
     * selects tab colours, best-price matching and the order side.
     */
    public int orderAction;

    public OptionListDialog modalityDialog, orderEntryDialog;

    public Button buyButton;

    public Button sellButton;

    public TextView priceCurrencyText;

    public RelativeLayout orderEntryLayout;

    public TextView orderEntryText;

    public RelativeLayout orderEntryRow;

    public RelativeLayout validityLayout;

    public EditText stopPriceEdit;

    public TextView stockNameCodeText, stockPriceText, tradingLimitText;

    public TextView changeText, changePercentText, pricePrefixText;

    public TextView sellDivider, buyDivider;

    public TextView qtyLabelText, stopPriceLabel;

    /**
     * Rows for the order entry dialog, each {label, "0", flag}. The flag "1" marks the current
     * choice and is moved whenever the choice changes.
     */
    public ArrayList<String[]> orderEntryItems;

    /**
     * elapsedRealtime of the last accepted order click, used for the one-second guard in onClick.
     */
    public long lastClickTime = 0;

    public DatePickerDialog datePickerDialog;

    /**
     * Set by updateAccountInfo. submitOrder and OrderCallback read the currency from key "180", so
     * an order needs this set first.
     */
    public ObservableStore accountDetail;

    public ArrayList modalityItems;

    public TextView modalityText;

    public AbstractWheel pricePicker;

    /**
     * The only wheel listener this fragment adds. refreshPriceWheel removes it before adding a new
     * one.
     */
    private WheelListener priceWheelListener;

    /**
     * Depth rows as maps with price, qty, total_trx and type (0 buy, 1 sell). It is null until the
     * first depth message of acquisition type 1, and null again after onDestroyView.
     */
    public ArrayList<Map<String, Integer>> buyLevels;

    public ArrayList<Map<String, Integer>> sellLevels;

    public PricePickerAdapter wheelAdapter;

    /**
     * Index into priceList and labelList of the chosen row. refreshPriceWheel resets it to 0
     * unless a choice is held, and clamps it to the last row.
     */
    public int selectedIndex = -1;

    /**
     * Last value of key "153" from a stock update. It is used as the base price when previousClose
     * is not positive, and as the last price before any trade.
     */
    public int refPrice;

    public int previousClose = 0;

    /**
     * Either normalOrderType (0) or idssOrderType (12). It is sent as the orderentry parameter.
     */
    public int orderEntryMode = 0;

    public int normalOrderType = 0;

    public int idssOrderType = 12;

    public int lotSize;

    /**
     * 1 while Stop Limit is chosen, 0 otherwise.
     */
    public int stopModeFlag;

    /**
     * Set by ConfirmCallback before a next-day resubmit. OrderCallback then keeps the expiry date
     * on the order detail, and clears the flag on a GTD reply or on other errors.
     */
    public boolean nextDayConfirmed = false;

    public ConfirmationDialog noticeDialog;

    public LoadingDialog pinDialog;

    /**
     * Becomes true when the wheel lands on the best opposing price or the user turns it. From then
     * on, refreshes keep selectedIndex instead of resetting it to 0.
     */
    public boolean bestPriceSelected = false;

    /**
     * Most depth levels kept on each side. The default is 3, then the resource value applies, then
     * the login marketDepthLevel if one is present.
     */
    public int dataSizeLimit = 3;

    /**
     * When true, a reply with a request key opens the preview screen. When false,
     * handleParsedOrder confirms the order straight away.
     */
    public boolean autoConfirm = true;

    /**
     * True until the first depth update, which seeds priceEdit.
     */
    public boolean firstLoad = true;

    public List<String> priceList = null;

    public List<String> labelList = null;

    public RelativeLayout modalityLayout;

    public NoticeDialog errorDialog;

    public AccountInfo accountInfo;

    /**
     * Last price text shown. It is compared numerically with the new text to decide whether to
     * animate.
     */
    public String lastStockPriceText;

    public int lastTradedPrice;

    public StockInfo stockInfo;

    /**
     * The arguments carry the action (1 or 2) and the stock model. They are read back in onCreate
     * and onCreateView.
     */
    public static TradeFragment newInstance(int action, StockInfo stock)
    {
        TradeFragment fragment = new TradeFragment();
        Bundle args = new Bundle();
        args.putInt("action", action);
        args.putSerializable("stock_info_model", stock);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Arguments can be absent. orderAction then stays 0, and onCreateView turns it into 1.
        if (getArguments() != null)
        {
            orderAction = getArguments().getInt("action");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_trade, container, false);
        // accountInfo may be null. submitOrder and requestTradingLimit then return without sending
        // anything.
        accountInfo = activity.getSelectedAccount();
        if (getArguments() != null)
        {
            stockInfo = (StockInfo) getArguments().getSerializable("stock_info_model");
        }
        progressLayout = (RelativeLayout) rootView.findViewById(R.id.progresLayout);
        RelativeLayout picker_layout = (RelativeLayout) rootView.findViewById(R.id.picker_layout);
        buyDivider = (TextView) rootView.findViewById(R.id.buyButtonDivider);
        sellDivider = (TextView) rootView.findViewById(R.id.sellButtonDivider);
        skipConfirmationBox = (CheckBox) rootView.findViewById(R.id.skipConfirmation);
        skipConfirmationBox.setTypeface(UiHelper.getInstance().getFont(activity, "font/Roboto-Medium.ttf"));
        orderButton = (Button) rootView.findViewById(R.id.order_btn);
        orderButton.setTypeface(UiHelper.getInstance().getFont(activity, "font/Roboto-Medium.ttf"));
        priceCurrencyText = (TextView) rootView.findViewById(R.id.price_currency);
        validityTypeLayout = (RelativeLayout) rootView.findViewById(R.id.cspinner);
        validityText = (TextView) rootView.findViewById(R.id.text_spinner);
        buyButton = (Button) rootView.findViewById(R.id.trade_buy_button);
        sellButton = (Button) rootView.findViewById(R.id.trade_sell_button);
        buyButton.setTypeface(UiHelper.getInstance().getFont(activity, "font/Roboto-Medium.ttf"));
        sellButton.setTypeface(UiHelper.getInstance().getFont(activity, "font/Roboto-Medium.ttf"));
        priceEdit = (EditText) rootView.findViewById(R.id.trade_price_edit_text);
        qtyEdit = (EditText) rootView.findViewById(R.id.trade_qty_edit_text);
        priceEdit.setTypeface(UiHelper.getInstance().getFont(activity, "font/Roboto-Medium.ttf"));
        qtyEdit.setTypeface(UiHelper.getInstance().getFont(activity, "font/Roboto-Medium.ttf"));
        stockNameCodeText = (TextView) rootView.findViewById(R.id.buy_screen_stock_name_code);
        stockPriceText = (TextView) rootView.findViewById(R.id.buy_screen_stock_price);
        tradingLimitText = (TextView) rootView.findViewById(R.id.trading_limit);
        changeText = (TextView) rootView.findViewById(R.id.buy_screen_change_text);
        changePercentText = (TextView) rootView.findViewById(R.id.buy_screen_change_percent_text);
        pricePrefixText = (TextView) rootView.findViewById(R.id.picker_prefix);
        pricePicker = (AbstractWheel) rootView.findViewById(R.id.pricePicker);
        qtyLabelText = (TextView) rootView.findViewById(R.id.lblQty);
        priceCurrencyText = (TextView) rootView.findViewById(R.id.price_currency);
        orderEntryText = (TextView) rootView.findViewById(R.id.order_entry_spinner_txt);
        orderEntryRow = (RelativeLayout) rootView.findViewById(R.id.order_entry_lay);
        validityLayout = (RelativeLayout) rootView.findViewById(R.id.validity_lay);
        orderEntryLayout = (RelativeLayout) rootView.findViewById(R.id.order_entry_spinner);
        orderEntryLayout.setOnClickListener(this);
        RelativeLayout modLay = (RelativeLayout) rootView.findViewById(R.id.modality_lay);
        modalityText = (TextView) rootView.findViewById(R.id.text_mod_spin);
        modalityLayout = (RelativeLayout) rootView.findViewById(R.id.mod_spin);
        stopPriceLabel = (TextView) rootView.findViewById(R.id.stop_price);
        stopPriceEdit = (EditText) rootView.findViewById(R.id.stop_price_edit_text);
        // Each background is cast to GradientDrawable and recoloured from the current theme. A
        // layout with any other drawable type would throw ClassCastException here.
        GradientDrawable drawable = (GradientDrawable) orderButton.getBackground();
        drawable.setColor(UiHelper.resolveThemeAttr(activity, R.attr.header_bar_color));
        GradientDrawable priceDrawable = (GradientDrawable) priceEdit.getBackground();
        priceDrawable.setColor(UiHelper.resolveThemeAttr(activity, R.attr.account_tab));
        priceEdit.setTextColor(UiHelper.resolveThemeAttr(activity, R.attr.text_color1));
        priceDrawable
                .setStroke(1, UiHelper.resolveThemeAttr(activity, R.attr.stroke_color));
        GradientDrawable qtyDrawable = (GradientDrawable) qtyEdit.getBackground();
        qtyDrawable.setColor(UiHelper.resolveThemeAttr(activity, R.attr.account_tab));
        qtyEdit.setTextColor(UiHelper.resolveThemeAttr(activity, R.attr.text_color1));
        qtyDrawable.setStroke(1, UiHelper.resolveThemeAttr(activity, R.attr.stroke_color));
        GradientDrawable validityDrawable = (GradientDrawable) validityTypeLayout.getBackground();
        validityDrawable.setColor(UiHelper.resolveThemeAttr(activity, R.attr.account_tab));
        validityDrawable
                .setStroke(1, UiHelper.resolveThemeAttr(activity, R.attr.stroke_color));
        GradientDrawable orderDrawable = (GradientDrawable) orderEntryLayout.getBackground();
        orderDrawable.setColor(UiHelper.resolveThemeAttr(activity, R.attr.account_tab));
        orderDrawable.setStroke(1, UiHelper.resolveThemeAttr(activity, R.attr.stroke_color));
        GradientDrawable stopPriceDrawable = (GradientDrawable) stopPriceEdit.getBackground();
        stopPriceDrawable.setColor(UiHelper.resolveThemeAttr(activity, R.attr.account_tab));
        stopPriceEdit.setTextColor(UiHelper.resolveThemeAttr(activity, R.attr.text_color1));
        stopPriceDrawable.setStroke(1, UiHelper.resolveThemeAttr(activity, R.attr.stroke_color));
        int[] colors = {UiHelper.resolveThemeAttr(activity, R.attr.picker_top_layer), UiHelper
                .resolveThemeAttr(activity, R.attr.picker_center_layer),
                UiHelper.resolveThemeAttr(activity, R.attr.picker_bottom_layer)};
        // The picker gets a new three-colour vertical gradient with square corners. Its stroke is
        // then set on the drawable read back from the layout.
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        gradientDrawable.setCornerRadius(0f);
        picker_layout.setBackground(gradientDrawable);
        GradientDrawable pickerBackground = (GradientDrawable) picker_layout.getBackground();
        pickerBackground.setStroke(1, UiHelper.resolveThemeAttr(activity, R.attr.diverder_color));
        // The resource value applies first and a non-empty login marketDepthLevel overrides it.
        // Integer.parseInt throws NumberFormatException if marketDepthLevel is not a whole number.
        dataSizeLimit = getResources().getInteger(R.integer.data_size_limit);
        ResponseParser parser = ResponseParser.getInstance(activity);
        // Without login data the activity logs out, but the method still finishes building the
        // view.
        if (parser.getLoginData() != null)
        {
            if (parser.getLoginData().marketDepthLevel != null && parser.getLoginData().marketDepthLevel.length() > 0)
            {
                dataSizeLimit = Integer.parseInt(parser.getLoginData().marketDepthLevel);
            }
        }
        else
        {
            activity.logout(false);
        }
        // With no selected account, the skip-confirmation box and order button are hidden.
        if (activity.getSelectedAccount() == null)
        {
            skipConfirmationBox.setVisibility(View.GONE);
            orderButton.setVisibility(View.GONE);
        }
        // The stop price field starts hidden when the modality text from the layout is "Limit".
        if (modalityText.getText().toString().equals("Limit"))
        {
            stopPriceEdit.setVisibility(View.GONE);
            stopPriceLabel.setVisibility(View.GONE);
        }
        qtyLabelText.setText(getString(R.string.quantity_label));
        // stockInfo comes from the arguments. Without it the screen backs out, and
        // sendSubscription and sendStreamingSetting return early.
        if (stockInfo != null)
        {
            String tempStr = stockInfo.stockCode + " - " + stockInfo.stockName;
            stockNameCodeText.setText(tempStr);
            if (stockInfo.marketCode != null)
            {
                String marketCode = stockInfo.marketCode;
                // stockInfo.marketCode is parsed as an int to choose the tier colour for the name.
                stockNameCodeText.setTextColor(UiHelper.getTierTextColor(activity, Integer.parseInt(marketCode)));
            }
        }
        else
        {
            activity.onBackPressed();
        }
        // A missing action argument leaves 0, which is treated as a buy.
        if (orderAction == 0)
        {
            orderAction = 1;
        }

        // The selected tab gets its gradient and the other tab the unselected colour. Both
        // dividers use the down text colour for a sell and the up text colour for a buy.
        if (orderAction == 2)
        {
            priceEdit.setText("");
            buyButton.setBackgroundColor(UiHelper.resolveThemeAttr(activity, R.attr.unselected_tab_color));
            sellDivider.setVisibility(View.VISIBLE);
            sellButton.setBackgroundResource(R.drawable.gradient_sell_tab);
            sellDivider.setBackgroundColor(UiHelper.resolveThemeAttr(activity, R.attr.down_text_color));
            buyDivider.setBackgroundColor(UiHelper.resolveThemeAttr(activity, R.attr.down_text_color));
            buyButton.setTextColor(UiHelper.getColorCompat(activity, R.color.white));
        }
        else if (orderAction == 1)
        {
            priceEdit.setText("");
            buyDivider.setVisibility(View.VISIBLE);
            sellButton.setBackgroundColor(UiHelper.resolveThemeAttr(activity, R.attr.unselected_tab_color));
            sellDivider.setBackgroundColor(UiHelper.resolveThemeAttr(activity, R.attr.up_text_color));
            buyDivider.setBackgroundColor(UiHelper.resolveThemeAttr(activity, R.attr.up_text_color));
            buyButton.setBackgroundResource(R.drawable.gradient_buy_tab);
            sellButton.setTextColor(UiHelper.getColorCompat(activity, R.color.white));
        }
        // setupModalityPicker reads orderEntryMode, which is still 0 (Normal) here, so Stop Limit
        // is offered when the account allows it.
        setupValidityPicker();
        modalityLayout.setOnClickListener(this);
        validityTypeLayout.setOnClickListener(this);
        orderButton.setOnClickListener(this);
        buyButton.setOnClickListener(new BuyTabListener(this));
        sellButton.setOnClickListener(new SellTabListener(this));
        skipConfirmationBox.setOnCheckedChangeListener(new OrderModeCheckListener(this));
        // The price field accepts at most three digits after the decimal point.
        DecimalInputFilter filter = new DecimalInputFilter();
        filter.maxFractionDigits = 3;
        InputFilter[] valfilters = new InputFilter[1];
        valfilters[0] = filter;
        priceEdit.setFilters(valfilters);
        // The trading limit is requested only when an account is selected.
        if (activity.getSelectedAccount() != null)
        {
            accountInfo = activity.getSelectedAccount();
            requestTradingLimit();
        }
        setupOrderEntryPicker();
        setupModalityPicker();
        // The progress view stays visible until a stock update reaches updateStockPrice.
        progressLayout.setVisibility(View.VISIBLE);
        // The subscription mode is 1 when the session interval equals the streaming label, and 2
        // otherwise.
        if (session.getIntervals().equals(getString(R.string.streaming)))
        {
            sendSubscription(1);
        }
        else
        {
            sendSubscription(2);
        }
        return rootView;
    }

    /**
     * Builds the Today/GTD dialog and the date picker used for GTD. refreshForm and resetOrderForm
     * call it again, so the picker's date range follows the current exchange time.
     */
    public final void setupValidityPicker()
    {
        ArrayList<String[]> validityPeriod = new ArrayList<String[]>();
        validityPeriod.add(new String[]{getString(R.string.today), "0", "1"});
        validityPeriod.add(new String[]{getString(R.string.gtd), "0", "0"});
        validityDialog = new OptionListDialog(3, activity, validityPeriod, validityListener);
        String validityLbl = getResources().getString(R.string.validity_label);
        validityDialog.title = validityLbl;
        // Picking a weekday writes it to validityText as dd/mm/yyyy, which getGtdDate parses
        // later, and switches validityType to 1003.
        DatePickerDialog.OnDateSetListener dateCallListener = new DatePickerDialog.OnDateSetListener()
        {
            @Override
            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth)
            {
                Calendar c = Calendar.getInstance();
                // Calendar months are 0-based, so the shown month is monthOfYear + 1, padded to
                // two digits like the day.
                c.set(year, monthOfYear, dayOfMonth);
                String selectedDay = String.valueOf(dayOfMonth);
                String selectedMonth = String.valueOf(monthOfYear + 1);
                if (selectedDay.length() == 1)
                {
                    selectedDay = "0" + selectedDay;
                }
                if (selectedMonth.length() == 1)
                {
                    selectedMonth = "0" + selectedMonth;
                }
                // Saturdays and Sundays are refused with a toast, and validityText and
                // validityType keep their earlier values.
                if ((c.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY)
                        || (c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY))
                {
                    Toast.makeText(activity, getString(R.string.non_trading_day), Toast.LENGTH_SHORT).show();
                    return;
                }
                String dateStr = selectedDay + "/" + selectedMonth + "/" + year;
                if (validityText != null)
                {
                    validityText.setText(dateStr);
                }
                validityType = 1003;
            }
        };
        // The earliest GTD date is tomorrow.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, 1);
        Calendar calendar1 = Calendar.getInstance();
        // If parsing fails, no offset is added, and calendar1 stays at the current time.
        try
        {
            // Both times go through the same HH:mm pattern, so only the time of day is compared.
            // For example, an exchange time of 17:30 gives 30 days, while 09:00 or exactly 17:00
            // gives 29.
            Date d = new SimpleDateFormat("HH:mm").parse("17:00");
            int DAY_OFFSET = 30;
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
            String endDateStripped = formatter.format(Long.valueOf(activity.exchangeTimeMillis));
            Date endDate = formatter.parse(endDateStripped);
            if (endDate.after(d))
            {
                DAY_OFFSET = 30;
            }
            else
            {
                DAY_OFFSET = 29;
            }
            calendar1.add(Calendar.DATE, DAY_OFFSET);
        }
        catch (ParseException e)
        {
        }
        // The picker opens on the latest allowed date.
        datePickerDialog = DatePickerDialog.newInstance(dateCallListener, calendar1.get(Calendar.YEAR),
                calendar1.get(Calendar.MONTH), calendar1.get(Calendar.DATE));
        // The picker trims clones to midnight, so calendar and calendar1 themselves stay unchanged.
        datePickerDialog.setMinDate(calendar);
        datePickerDialog.setMaxDate(calendar1);
    }

    /**
     * Limit is always offered. Stop Limit is added only outside IDSS mode and only when the
     * account's stop-limit flag is "1". This reads activity.getSelectedAccount() directly.
     */
    public final void setupModalityPicker()
    {
        modalityItems = new ArrayList<>();
        modalityItems.add(new String[]{"Limit", "0", "1"});
        if (orderEntryMode != idssOrderType)
        {
            if (activity.getSelectedAccount() != null && activity.getSelectedAccount().getStopLimitFlag() != null
                    && activity.getSelectedAccount().getStopLimitFlag().equals("1"))
            {
                modalityItems.add(new String[]{getString(R.string.stop_limit), "0", "0"});
            }
        }
        // Rows follow the same {label, "0", flag} form as the other option dialogs.
        // modalityListener rebuilds this list when the choice changes.
        modalityDialog = new OptionListDialog(3, activity, modalityItems, modalityListener);
        String modalityLbl = getResources().getString(R.string.modality);
        modalityDialog.title = modalityLbl;
    }

    /**
     * Resets the order entry text to Normal and shows the validity row. It also builds a fresh
     * dialog with Normal marked as chosen.
     */
    public final void setupOrderEntryPicker()
    {
        orderEntryText.setText("Normal");
        validityLayout.setVisibility(View.VISIBLE);
        orderEntryItems = new ArrayList<String[]>();
        orderEntryItems.add(new String[]{"Normal", "0", "1"});
        orderEntryItems.add(new String[]{"IDSS", "0", "0"});
        orderEntryDialog = new OptionListDialog(3, activity, orderEntryItems, new
                OptionListDialog.OptionListener()
                {
                    @Override
                    public void onItemSelected(int position, String[] orderEntryOption)
                    {
                        if (orderEntryOption != null)
                        {
                            orderEntryText.setText(orderEntryOption[0]);
                            // For Normal, the validity row is shown again, Normal is marked, and
                            // the modality box gets its normal colour back. Stop price and
                            // validity settings are left as they are.
                            if (orderEntryOption[0].equals("Normal"))
                            {
                                orderEntryMode = normalOrderType;
                                validityLayout.setVisibility(View.VISIBLE);
                                orderEntryItems.clear();
                                orderEntryItems.add(new String[]{"Normal", "0", "1"});
                                orderEntryItems.add(new String[]{"IDSS", "0", "0"});
                                orderEntryDialog.setItems(orderEntryItems);
                                GradientDrawable modalityDrawable = (GradientDrawable) modalityLayout.getBackground();
                                modalityDrawable.setColor(UiHelper.resolveThemeAttr(activity, R.attr.account_tab));
                                modalityDrawable.setStroke(1, UiHelper.resolveThemeAttr(activity, R.attr.stroke_color));
                            }
                            else
                            {
                                // For IDSS, Today validity (1001), Limit modality and no stop
                                // price are forced, the validity row is hidden and the modality
                                // box is greyed. onClick then ignores modality taps.
                                orderEntryMode = idssOrderType;
                                validityLayout.setVisibility(View.GONE);
                                validityType = 1001;
                                orderEntryItems.clear();
                                orderEntryItems.add(new String[]{"Normal", "0", "0"});
                                orderEntryItems.add(new String[]{"IDSS", "0", "1"});
                                orderEntryDialog.setItems(orderEntryItems);
                                stopModeFlag = 0;
                                modalityText.setText("Limit");
                                stopPriceEdit.setVisibility(View.GONE);
                                stopPriceLabel.setVisibility(View.GONE);
                                GradientDrawable drawable = (GradientDrawable) modalityLayout.getBackground();
                                drawable.setColor(UiHelper.resolveThemeAttr(activity, R.attr.unselected_indicator));
                                drawable.setStroke(1, UiHelper.resolveThemeAttr(activity, R.attr.stroke_color));
                            }
                        }
                        // The dialog closes even when no option was given.
                        orderEntryDialog.dismiss();
                    }

                    @Override
                    public void onInputSubmitted(String value)
                    {
                    }
                });
        String orderEntryLbl = "Order Entry";
        orderEntryDialog.title = orderEntryLbl;
    }

    /**
     * Today applies at once as 1001. Any other row opens the date picker, and validityType becomes
     * 1003 only when a weekday is picked there.
     */
    public OptionListDialog.OptionListener validityListener = new OptionListDialog.OptionListener()
    {
        @Override
        public void onItemSelected(int validityCode, String[] typeStr)
        {
            if (typeStr != null)
            {
                if (typeStr[0].equals(getString(R.string.today)))
                {
                    validityText.setText(typeStr[0]);
                    validityType = 1001;
                }
                else
                {
                    datePickerDialog.show(getActivity().getFragmentManager(), "Datepickerdialog");
                }
            }
            validityDialog.dismiss();
        }

        @Override
        public void onInputSubmitted(String value)
        {
        }
    };

    public OptionListDialog.OptionListener modalityListener = new OptionListDialog.OptionListener()
    {
        @Override
        public void onItemSelected(int position, String[] modalityOption)
        {
            if (modalityOption != null)
            {
                // For Stop Limit, it is marked chosen and the stop price field and label are
                // shown. onClick then requires a stop price.
                if (modalityOption[0].equals(getString(R.string.stop_limit)))
                {
                    modalityItems.clear();
                    modalityItems.add(new String[]{"Limit", "0", "0"});
                    modalityItems.add(new String[]{getString(R.string.stop_limit), "0", "1"});
                    stopPriceLabel.setVisibility(View.VISIBLE);
                    stopPriceEdit.setVisibility(View.VISIBLE);
                    stopPriceLabel.setText(getString(R.string.stop_price));
                    stopModeFlag = 1;
                }
                else if (modalityOption[0].equals("Limit"))
                {
                    modalityItems.clear();
                    modalityItems.add(new String[]{"Limit", "0", "1"});
                    if (activity.getSelectedAccount() != null && activity.getSelectedAccount().getStopLimitFlag() != null
                            && activity.getSelectedAccount().getStopLimitFlag().equals("1"))
                    {
                        modalityItems.add(new String[]{getString(R.string.stop_limit), "0", "0"});
                    }
                    stopPriceLabel.setVisibility(View.GONE);
                    stopPriceEdit.setVisibility(View.GONE);
                    stopModeFlag = 0;
                }
                // The dialog gets the rebuilt rows. An option matching neither label only changes
                // the shown text.
                modalityDialog.setItems(modalityItems);
                modalityText.setText(modalityOption[0]);
            }
            modalityDialog.dismiss();
        }

        @Override
        public void onInputSubmitted(String value)
        {
        }
    };

    /**
     * position is passed as the mode to both socket messages. The work is posted to the UI thread
     * because it touches progressLayout.
     */
    @Override
    public void onTabSelected(final int position)
    {
        if (isHidden() || isDetached())
        {
            return;
        }
        if (activity != null)
        {
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (progressLayout != null)
                    {
                        progressLayout.setVisibility(View.VISIBLE);
                    }
                    sendStreamingSetting(position);
                    sendSubscription(position);
                }
            });
        }
    }

    /**
     * Merges one depth message into buyLevels and sellLevels and rebuilds the price wheel. The
     * price, volume and transaction arrays hold buy rows first, then sell rows. For example,
     * numberOfBuyPrices 2 with 5 entries gives buy rows 0–1 and sell rows 2–4. Each side is then
     * cleaned, sorted, trimmed to dataSizeLimit and cleaned again.
     */
    public void updatePriceLevels(ObservableStore model)
    {
        if (!isAdded())
        {
            return;
        }
        // Depth for another stock is ignored. The id from key "1" is compared as text with
        // stockInfo.stockId.
        String stockId = String.valueOf(model.values.get("1"));
        if (!stockInfo.stockId.equals(stockId))
        {
            return;
        }
        int numberOfBuyPrices = Integer.parseInt(String.valueOf(model.values.get("79")));
        int numberOfSellPrices = Integer.parseInt(String.valueOf(model.values.get("80")));
        Integer.parseInt(String.valueOf(model.values.get("153")));
        int acquisitionType = (Integer) model.values.get("71");
        ArrayList<Integer> LEVEL_PRICES = (ArrayList<Integer>) model.values.get("209");
        ArrayList<Integer> LEVEL_VOLUMES = (ArrayList<Integer>) model.values.get("210");
        ArrayList<Integer> LEVEL_TRANSACTIONS = (ArrayList<Integer>) model.values.get("91");
        if (model.values.get("152") != null)
        {
            previousClose = (int) model.values.get("152");
        }
        // Acquisition type 1 replaces both sides with fresh empty lists, which the loops below
        // fill.
        if (acquisitionType == 1)
        {
            buyLevels = new ArrayList<Map<String, Integer>>();
            sellLevels = new ArrayList<Map<String, Integer>>();
        }
        // Before any type 1 message, buyLevels is null and buy rows are not stored.
        if (buyLevels != null && numberOfBuyPrices > 0)
        {
            for (int i = 0; i < numberOfBuyPrices; i++)
            {
                Map<String, Integer> level = new HashMap<String, Integer>();
                level.put("price", LEVEL_PRICES.get(i));
                level.put("qty", LEVEL_VOLUMES.get(i));
                level.put("total_trx", LEVEL_TRANSACTIONS.get(i));
                level.put("type", 0);
                int levelIndex = findLevelIndex("buy", LEVEL_PRICES.get(i));
                // For type 0, a known price replaces its row, or removes it when volume and
                // transactions are both 0, and a price of 0 not already listed is skipped. Every
                // other row, including all rows of type 1, is appended.
                if (acquisitionType == 0 && (levelIndex != -1 || LEVEL_PRICES.get(i) == 0))
                {
                    if (levelIndex == -1)
                    {
                        continue;
                    }
                    if (LEVEL_VOLUMES.get(i) == 0 && LEVEL_TRANSACTIONS.get(i) == 0)
                    {
                        buyLevels.remove(levelIndex);
                    }
                    else
                    {
                        buyLevels.set(levelIndex, level);
                    }
                }
                else
                {
                    buyLevels.add(level);
                }
            }
            ArrayList<Map<String, Integer>> orderedList1 = buyLevels;
            // The loop walks backwards so removals do not shift rows still to be visited. It drops
            // rows whose price and quantity are both 0.
            for (int i = orderedList1.size() - 1; i >= 0; i--)
            {
                Map<String, Integer> map = orderedList1.get(i);
                if (map.get("price") == 0 && map.get("qty") == 0)
                {
                    orderedList1.remove(i);
                }
            }
            Collections.sort(orderedList1, new PriceComparator(this));
            // For example, 5 rows with dataSizeLimit 3 lose the last 2 rows after sorting.
            if (orderedList1.size() > dataSizeLimit)
            {
                int extraBuyItems = orderedList1.size() - dataSizeLimit;
                for (int i = 0; i < extraBuyItems; i++)
                {
                    orderedList1.remove(orderedList1.size() - 1);
                }
            }
            // Rows with price 0 but a positive quantity are removed last, after sorting and
            // trimming.
            for (int i = 0; i < orderedList1.size(); i++)
            {
                Map<String, Integer> map = orderedList1.get(i);
                if (map.get("price") == 0)
                {
                    if (map.get("qty") > 0)
                    {
                        orderedList1.remove(i);
                    }
                }
            }
            buyLevels = orderedList1;
        }
        // numberOfSellPrices only decides whether this block runs. The loop bound comes from the
        // size of LEVEL_VOLUMES.
        if (sellLevels != null && numberOfSellPrices > 0)
        {
            // Sell levels follow the buy levels in the same arrays
            for (int i = numberOfBuyPrices; i < LEVEL_VOLUMES.size(); i++)
            {
                // The sell side uses the same rules as the buy side, with type 1,
                // findLevelIndex("sell") and PriceComparator2.
                Map<String, Integer> level = new HashMap<String, Integer>();
                level.put("price", LEVEL_PRICES.get(i));
                level.put("qty", LEVEL_VOLUMES.get(i));
                level.put("total_trx", LEVEL_TRANSACTIONS.get(i));
                level.put("type", 1);
                int levelIndex = findLevelIndex("sell", LEVEL_PRICES.get(i));
                if (acquisitionType == 0 && (levelIndex != -1 || LEVEL_PRICES.get(i) == 0))
                {
                    if (levelIndex == -1)
                    {
                        continue;
                    }
                    if (LEVEL_VOLUMES.get(i) == 0 && LEVEL_TRANSACTIONS.get(i) == 0)
                    {
                        sellLevels.remove(levelIndex);
                    }
                    else
                    {
                        sellLevels.set(levelIndex, level);
                    }
                }
                else
                {
                    sellLevels.add(level);
                }
            }
            ArrayList<Map<String, Integer>> orderedList1 = sellLevels;
            for (int i = orderedList1.size() - 1; i >= 0; i--)
            {
                Map<String, Integer> map = orderedList1.get(i);
                if (map.get("price") == 0 && map.get("qty") == 0)
                {
                    orderedList1.remove(i);
                }
            }
            Collections.sort(orderedList1, new PriceComparator2(this));
            if (orderedList1.size() > dataSizeLimit)
            {
                int extraSellItems = orderedList1.size() - dataSizeLimit;
                for (int i = 0; i < extraSellItems; i++)
                {
                    orderedList1.remove(orderedList1.size() - 1);
                }
            }
            for (int i = 0; i < orderedList1.size(); i++)
            {
                Map<String, Integer> map = orderedList1.get(i);
                if (map.get("price") == 0)
                {
                    if (map.get("qty") > 0)
                    {
                        orderedList1.remove(i);
                    }
                }
            }
            sellLevels = orderedList1;
        }
        // The wheel is rebuilt after every merge.
        refreshPriceWheel();
        // The first depth update seeds priceEdit. It uses the selected wheel row when the wheel
        // has rows, and otherwise the shown stock price unless that shows "-".
        if (firstLoad)
        {
            firstLoad = false;
            if (priceList != null && priceList.size() > 0)
            {
                pricePicker.setCurrentItem(selectedIndex);
                priceEdit.setText(priceList.get(selectedIndex));
                pricePrefixText.setText(labelList.get(selectedIndex));
            }
            else
            {
                if (stockPriceText != null)
                {
                    if (!stockPriceText.getText().toString().equals("-"))
                    {
                        priceEdit.setText(stockPriceText.getText().toString());
                    }
                }
            }
        }
        // While no choice is held, the wheel moves to defaultPrice. That choice is then overridden
        // by the opposing best price: bestBuyPrice for a sell, bestSellPrice otherwise. In each
        // loop the last matching index wins.
        if (!bestPriceSelected && priceList != null)
        {
            if (stockInfo.defaultPrice != null)
            {
                for (int i = 0; i < priceList.size(); i++)
                {
                    if (priceList.get(i).equals(stockInfo.defaultPrice))
                    {
                        selectedIndex = i;
                        pricePicker.setCurrentItem(i);
                        pricePrefixText.setText(labelList.get(selectedIndex));
                    }
                }
            }
            if (orderAction == 2)
            {
                if (stockInfo.bestBuyPrice != null)
                {
                    for (int i = 0; i < priceList.size(); i++)
                    {
                        if (priceList.get(i).equals(stockInfo.bestBuyPrice))
                        {
                            selectedIndex = i;
                            pricePicker.setCurrentItem(i);
                            pricePrefixText.setText(labelList.get(selectedIndex));
                        }
                    }
                }
            }
            else
            {
                if (stockInfo.bestSellPrice != null)
                {
                    for (int i = 0; i < priceList.size(); i++)
                    {
                        if (priceList.get(i).equals(stockInfo.bestSellPrice))
                        {
                            selectedIndex = i;
                            pricePicker.setCurrentItem(i);
                            pricePrefixText.setText(labelList.get(selectedIndex));
                        }
                    }
                }
            }
        }
    }

    /**
     * Clears the quantity, resets validity to Today, rebuilds the wheel and validity picker, and
     * requests the trading limit again. It then puts priceEdit and the label back on the selected
     * row. It does nothing once the fragment is detached.
     */
    public void refreshForm()
    {
        if (!isAdded())
        {
            return;
        }
        if (qtyEdit != null)
        {
            qtyEdit.setText("");
        }
        if (validityText != null)
        {
            validityText.setText(getString(R.string.today));
        }
        validityType = 1001;
        refreshPriceWheel();
        requestTradingLimit();
        setupValidityPicker();
        // selectedIndex has just been clamped by refreshPriceWheel, so it indexes a row of the
        // non-empty lists.
        if (priceList != null && priceList.size() > 0)
        {
            if (pricePicker != null)
            {
                pricePicker.setCurrentItem(selectedIndex);
            }
            if (priceEdit != null)
            {
                priceEdit.setText(priceList.get(selectedIndex));
            }
            if (pricePrefixText != null)
            {
                pricePrefixText.setText(labelList.get(selectedIndex));
            }
        }
    }

    /**
     * priceList holds the sell levels in reversed order followed by the buy levels, and labelList
     * marks each one as best sell or best buy. For example, 2 sell and 3 buy levels fill indices
     * 0–1 with sell prices and 2–4 with buy prices. Collections.reverse reorders a copy of
     * sellLevels, so sellLevels keeps its order.
     */
    public final void refreshPriceWheel()
    {
        // Any exception while building the lists or the wheel is caught and printed.
        try
        {
            if (!bestPriceSelected)
            {
                selectedIndex = 0;
            }
            // There is no wheel until both sides exist, which first happens after a type 1 depth
            // message.
            if (buyLevels == null || sellLevels == null)
            {
                return;
            }
            int numberOfDepth = sellLevels.size() + buyLevels.size();
            priceList = new ArrayList<String>();
            labelList = new ArrayList<String>();
            // Sell prices come first (reversed), followed by buy prices
            if (sellLevels.size() > 0)
            {
                List<Map<String, Integer>> reversedSellLevels = new ArrayList<Map<String, Integer>>(sellLevels);
                Collections.reverse(reversedSellLevels);
                // reversedSellLevels is read in step with the loop, so index i is also the
                // priceList index of that row.
                for (int i = 0; i < sellLevels.size(); i++)
                {
                    Map<String, Integer> map = reversedSellLevels.get(i);
                    int price = map.get("price");
                    priceList.add(DateFormatter.formatPrice(price));
                    // For a buy, the first sell row whose text equals bestSellPrice becomes the
                    // selection. Later matches are ignored because bestPriceSelected is now true.
                    if (orderAction == 1)
                    {
                        if (priceList.get(i).equals(stockInfo.bestSellPrice))
                        {
                            if (!bestPriceSelected)
                            {
                                bestPriceSelected = true;
                                selectedIndex = i;
                            }
                        }
                    }
                    labelList.add(getString(R.string.best_sell));
                }
            }
            if (buyLevels.size() > 0)
            {
                int j = 0;
                // i runs over the priceList positions after the sell rows, while j walks buyLevels
                // from 0.
                for (int i = sellLevels.size(); i < numberOfDepth; i++)
                {
                    Map<String, Integer> map = buyLevels.get(j);
                    int price = map.get("price");
                    priceList.add(DateFormatter.formatPrice(price));
                    // For a sell, the first buy row equal to bestBuyPrice becomes the selection.
                    if (orderAction == 2)
                    {
                        if (priceList.get(i).equals(stockInfo.bestBuyPrice))
                        {
                            if (!bestPriceSelected)
                            {
                                bestPriceSelected = true;
                                selectedIndex = i;
                            }
                        }
                    }
                    j++;
                    labelList.add(getString(R.string.best_buy));
                }
            }
            // If no best price was found, a wheel with no sell rows matches bestBuyPrice, and one
            // with no buy rows matches bestSellPrice. Here the last match wins, and
            // bestPriceSelected stays false.
            if (!bestPriceSelected)
            {
                if (!labelList.contains(getString(R.string.best_sell)))
                {
                    for (int i = 0; i < priceList.size(); i++)
                    {
                        if (priceList.get(i).equals(stockInfo.bestBuyPrice))
                        {
                            selectedIndex = i;
                            pricePicker.setCurrentItem(i);
                        }
                    }
                }
                if (!labelList.contains(getString(R.string.best_buy)))
                {
                    for (int i = 0; i < priceList.size(); i++)
                    {
                        if (priceList.get(i).equals(stockInfo.bestSellPrice))
                        {
                            selectedIndex = i;
                            pricePicker.setCurrentItem(i);
                        }
                    }
                }
            }
            // The adapter is created once per view. Later calls refill its price list in place and
            // invalidate its observers so the wheel redraws with the new rows and base price.
            if (wheelAdapter == null)
            {
                wheelAdapter = new PricePickerAdapter(activity, priceList, resolveBasePrice(refPrice));
                pricePicker.setViewAdapter(wheelAdapter);
            }
            else
            {
                wheelAdapter.basePrice = resolveBasePrice(refPrice);
                List<String> items = wheelAdapter.prices;
                if (items == null)
                {
                    wheelAdapter.prices = new ArrayList<String>();
                }
                else
                {
                    items.clear();
                }
                wheelAdapter.prices.addAll(priceList);
                List<DataSetObserver> observers = wheelAdapter.datasetObservers;
                if (observers != null)
                {
                    for (DataSetObserver observer : observers)
                    {
                        observer.onInvalidated();
                    }
                }
            }
            // For example, selectedIndex 4 with 3 rows becomes 2, and with 0 rows it becomes -1.
            if (selectedIndex >= priceList.size())
            {
                selectedIndex = priceList.size() - 1;
            }
            // Removing the previous listener first keeps a single listener from this fragment on
            // the wheel, however often the wheel is rebuilt.
            pricePicker.changingListeners.remove(priceWheelListener);
            priceWheelListener = new WheelListener()
            {
                @Override
                public void onChanged(AbstractWheel wheel, int oldValue, int newValue)
                {
                    // Turning the wheel marks the choice as the user's, so later refreshes keep
                    // this index. It also copies the row's label and price into the form.
                    bestPriceSelected = true;
                    selectedIndex = newValue;
                    pricePrefixText.setText(labelList.get(selectedIndex));
                    priceEdit.setText(priceList.get(selectedIndex));
                }
            };
            pricePicker.changingListeners.add(priceWheelListener);
            pricePicker.setCurrentItem(selectedIndex);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Updates the price header from a stock message: price limits, last price, change and percent
     * change with their colours. It also sets refPrice and previousClose, which the wheel and
     * validation use. The progress view is hidden before the stock id is checked.
     */
    public void updateStockPrice(ObservableStore model)
    {
        if (!isAdded())
        {
            return;
        }
        if (progressLayout != null)
        {
            progressLayout.setVisibility(View.GONE);
        }
        if (stockInfo == null)
        {
            return;
        }
        // key "1" is unboxed to int and compared with the parsed stockInfo.stockId. A message for
        // another stock changes nothing else.
        int stockIdFromModel = (int) model.values.get("1");
        if (stockIdFromModel != Integer.parseInt(stockInfo.stockId))
        {
            return;
        }
        // The limits are updated when either key is present, and both are then read, so both are
        // expected together.
        if (model.values.get("83") != null || model.values.get("84") != null)
        {
            stockInfo.upperLimit = DateFormatter.formatPrice((int) model.values.get("83"));
            stockInfo.lowerLimit = DateFormatter.formatPrice((int) model.values.get("84"));
        }
        // Without key "87", only the limits change and the price display stays as it was.
        if (model.values.get("87") == null)
        {
            return;
        }
        lastTradedPrice = (int) model.values.get("87");
        int lastPriceInt = (int) model.values.get("87");
        refPrice = (int) model.values.get("153");
        if (model.values.get("152") != null)
        {
            previousClose = (int) model.values.get("152");
        }
        // With no trade yet (0), the reference price is shown instead.
        if (lastPriceInt == 0)
        {
            lastPriceInt = refPrice;
        }
        // The first price is shown without animation. Later, texts that parse to the same number
        // do not animate.
        if (lastStockPriceText == null)
        {
            lastStockPriceText = DateFormatter.formatPrice(lastPriceInt);
            stockPriceText.setText(DateFormatter.formatPrice(lastPriceInt));
        }
        else
        {
            String priceText = DateFormatter.formatPrice(lastPriceInt);
            if (Float.parseFloat(lastStockPriceText) != Float.parseFloat(priceText))
            {
                lastStockPriceText = priceText;
                Animation animation = AnimationUtils.loadAnimation(activity, R.anim.anim_slide_down);
                animation.setDuration(500);
                stockPriceText.startAnimation(animation);
                changeText.startAnimation(animation);
                changePercentText.startAnimation(animation);
            }
            stockPriceText.setText(priceText);
        }
        // The colour compares against previousClose when it is positive, and otherwise refPrice.
        // For example, previousClose 1200 and last 1250 give the up colour, and last 1150 the down
        // colour.
        int basePrice = resolveBasePrice(refPrice);
        if (lastPriceInt > basePrice)
        {
            stockPriceText.setTextColor(UiHelper.resolveThemeAttr(activity, R.attr.up_text_color));
        }
        else if (lastPriceInt < basePrice)
        {
            stockPriceText.setTextColor(UiHelper.resolveThemeAttr(activity, R.attr.down_text_color));
        }
        else
        {
            stockPriceText.setTextColor(UiHelper.resolveThemeAttr(activity, R.attr.unchange_text_color));
        }
        // The percent shows "-" when there is no trade and "0.00%" when the base price is 0.
        // Otherwise it is DateFormatter.percentChange of the last price against the base.
        String priceChangePercentStr = "-";
        if (lastPriceInt != 0)
        {
            if (lastTradedPrice == 0)
            {
                priceChangePercentStr = "-";
            }
            else
            {
                if (basePrice != 0)
                {
                    priceChangePercentStr = String.valueOf(DateFormatter.percentChange(lastPriceInt, basePrice));
                }
                else
                {
                    priceChangePercentStr = "0.00%";
                }
            }
        }
        else
        {
            priceChangePercentStr = "0.00%";
        }
        int priceChangeInt = lastPriceInt - basePrice;
        String priceChangeStr = "-";
        if (lastTradedPrice == 0)
        {
            priceChangeStr = "-";
        }
        else
        {
            priceChangeStr = String.valueOf(DateFormatter.formatPrice(priceChangeInt));
        }
        // A positive change gets a leading "+" and the up colour. A negative change already
        // carries its sign.
        if (priceChangeInt > 0)
        {
            priceChangeStr = "+" + priceChangeStr;
            changeText.setTextColor(UiHelper.resolveThemeAttr(activity, R.attr.up_text_color));
            changePercentText.setTextColor(UiHelper.resolveThemeAttr(activity, R.attr.up_text_color));
        }
        else if (priceChangeInt < 0)
        {
            changeText.setTextColor(UiHelper.resolveThemeAttr(activity, R.attr.down_text_color));
            changePercentText.setTextColor(UiHelper.resolveThemeAttr(activity, R.attr.down_text_color));
        }
        else
        {
            changeText.setTextColor(UiHelper.resolveThemeAttr(activity, R.attr.unchange_text_color));
            changePercentText.setTextColor(UiHelper.resolveThemeAttr(activity, R.attr.unchange_text_color));
        }
        // This branch runs only when both the last traded price and refPrice are 0.
        if (lastPriceInt == 0)
        {
            stockPriceText.setText(DateFormatter.formatPrice(refPrice));
            changeText.setText("-");
            changePercentText.setText("-");
            stockPriceText.setTextColor(UiHelper.resolveThemeAttr(activity, R.attr.unchange_text_color));
            changeText.setTextColor(UiHelper.resolveThemeAttr(activity, R.attr.unchange_text_color));
            changePercentText.setTextColor(UiHelper.resolveThemeAttr(activity, R.attr.unchange_text_color));
        }
        else
        {
            // A change that formats as "0.000" shows dashes in both change fields and ends the
            // method.
            if (priceChangeStr.equals("0.000"))
            {
                changeText.setText("-");
                changePercentText.setText("-");
                return;
            }
            changeText.setText(priceChangeStr);
            changePercentText.setText(priceChangePercentStr);
        }
    }

    /**
     * The model is stored before the isAdded check, so submitOrder can read the currency even if
     * this arrived while detached.
     */
    public void updateAccountInfo(ObservableStore model)
    {
        accountDetail = model;
        if (!isAdded())
        {
            return;
        }
        if (accountDetail == null)
        {
            return;
        }
        // On sell, the order entry row is shown, and the validity row only in Normal mode (0).
        if (orderAction == 2)
        {
            orderEntryRow.setVisibility(View.VISIBLE);
            if (orderEntryMode == 0)
            {
                validityLayout.setVisibility(View.VISIBLE);
            }
            else
            {
                validityLayout.setVisibility(View.GONE);
            }
        }
        // For example, currency X under key "180" gives "Price (X)".
        priceCurrencyText.setText(new StringBuilder("Price (").append(accountDetail.getString("180"))
                .append(")").toString());
    }

    /**
     * Dispatches taps on the validity, modality, order entry and order button views. The order
     * button runs field, tick, stop-limit and price-limit checks before submitting.
     */
    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.cspinner:
                validityDialog.show();
                break;
            // Modality cannot be changed in IDSS mode, where Limit is forced.
            case R.id.mod_spin:
                if (orderEntryMode != idssOrderType)
                {
                    modalityDialog.show();
                }
                break;
            case R.id.order_btn:
                // Clicks within 1000 ms of the last accepted one are ignored. For example, clicks
                // at 5000, 5600 and 6100 ms accept the first and third.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
                {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                try
                {
                    // break inside the try leaves the switch, so each empty-field message stops
                    // the order.
                    if (priceEdit.getText().toString().length() == 0)
                    {
                        String pricStr = getString(R.string.insert_price);
                        showLoading(pricStr);
                        break;
                    }
                    if (qtyEdit.getText().toString().length() == 0)
                    {
                        String qtyEmptyMsg = getString(R.string.insert_qty);
                        showLoading(qtyEmptyMsg);
                        break;
                    }
                    // A stop price is required only while its field is visible. The message
                    // depends on the label text and stays empty if the label matches neither
                    // resource.
                    if ((stopPriceEdit.getVisibility() == View.VISIBLE) && (stopPriceEdit.getText().toString()
                            .length() == 0))
                    {
                        String errMsgStopPrice = "";
                        if (stopPriceLabel.getText().toString()
                                .equals(getString(R.string.stop_price)))
                        {
                            errMsgStopPrice = "Please insert Stop Price";
                        }
                        else if (stopPriceLabel.getText().toString()
                                .equals(getString(R.string.trigger_price)))
                        {
                            errMsgStopPrice = "Please insert Trigger Price";
                        }
                        showLoading(errMsgStopPrice);
                        break;
                    }
                    String priceVal = priceEdit.getText().toString();
                    String stopPriceVal = stopPriceEdit.getText().toString();
                    // validatePriceTick shows its message through errorDialog, so the dialog must
                    // exist before the tick checks.
                    errorDialog = new NoticeDialog(getActivity());
                    String upperLimit = stockInfo.upperLimit;
                    String lowerLimit = stockInfo.lowerLimit;
                    if (!validatePriceTick(priceVal))
                    {
                        return;
                    }
                    if (stopPriceEdit.getVisibility() == View.VISIBLE)
                    {
                        if (!validatePriceTick(stopPriceVal))
                        {
                            return;
                        }
                    }
                    // Text that does not parse leaves 0 here.
                    double priceEntered = 0;
                    double stopPriceEntered = 0;
                    try
                    {
                        priceEntered = Double.parseDouble(priceVal);
                    }
                    catch (Exception e)
                    {
                    }
                    try
                    {
                        stopPriceEntered = Double.parseDouble(stopPriceVal);
                    }
                    catch (Exception e)
                    {
                    }
                    // The last done price is lastTradedPrice when non-zero and refPrice otherwise,
                    // each passed through formatPrice and parsed back.
                    double lastPrice = lastTradedPrice != 0 ? Double.parseDouble((DateFormatter
                            .formatPrice(lastTradedPrice))) :
                            Double
                            .parseDouble(DateFormatter.formatPrice(refPrice));
                    // For a stop-limit buy, stop must be at most the price and above the last done
                    // price. For example, with price 1.25 and last 1.20, stop 1.22 passes, 1.30
                    // fails the first rule and 1.20 the second.
                    if (orderAction == 1)
                    {
                        if (stopPriceEdit.getVisibility() == View.VISIBLE)
                        {
                            if (modalityText.getText().toString().equals(getString(R.string.stop_limit)))
                            {
                                if (stopPriceEntered > priceEntered)
                                {
                                    String stopPriceInvalid = "Order Price must be above or equal to " +
                                            "Stop Price.";
                                    errorDialog.message = stopPriceInvalid;
                                    errorDialog.show();
                                    return;
                                }
                                if (stopPriceEntered <= lastPrice)
                                {
                                    String stopPriceInvalid = "Stop Price must be above Last Done Price.";
                                    errorDialog.message = stopPriceInvalid;
                                    errorDialog.show();
                                    return;
                                }
                            }
                        }
                    }
                    else if (orderAction == 2)
                    {
                        // For a stop-limit sell, stop must be at least the price and below the
                        // last done price. For example, with last 1.20 and price 1.15, stop 1.18
                        // passes.
                        if (stopPriceEdit.getVisibility() == View.VISIBLE)
                        {
                            if (modalityText.getText().toString().equals(getString(R.string.stop_limit)))
                            {
                                if (stopPriceEntered < priceEntered)
                                {
                                    String stopPriceInvalid = "Order Price must be below or equal to " +
                                            "Stop Price.";
                                    errorDialog.message = stopPriceInvalid;
                                    errorDialog.show();
                                    return;
                                }
                                if (stopPriceEntered >= lastPrice)
                                {
                                    String stopPriceInvalid = "Stop Price must be below Last Done Price.";
                                    errorDialog.message = stopPriceInvalid;
                                    errorDialog.show();
                                    return;
                                }
                            }
                        }
                    }
                    // upperLimit and lowerLimit come from stockInfo. If either is null,
                    // parseDouble throws and the catch below shows the generic trade error.
                    if (priceEntered > Double.parseDouble(upperLimit))
                    {
                        String priceEnteredAboveLmt = "Price entered is above limit.\n" + "Maximum allowed is" +
                                " " + "MYR " + upperLimit;
                        errorDialog.message = priceEnteredAboveLmt;
                        errorDialog.show();
                        return;
                    }
                    if (priceEntered < Double.parseDouble(lowerLimit))
                    {
                        String priceEnteredBelLmt = "Price entered is below limit.\n" + "Minimum allowed is" +
                                " " + "MYR " + lowerLimit;
                        errorDialog.message = priceEnteredBelLmt;
                        errorDialog.show();
                        return;
                    }
                    if (session == null)
                    {
                        session = SessionPrefs.getInstance(activity);
                    }
                    // With skip-PIN on and a saved password, the PIN dialog is skipped and the
                    // order is sent at once, after the keyboard is hidden.
                    if (session.isSkipTradingPwd() && session.getPassword() != null && session
                            .getPassword().length()
                            > 0)
                    {
                        priceEdit.requestFocus();
                        UiHelper.hideKeyboard(activity, priceEdit);
                        submitOrder(session.getPassword(), null);
                    }
                    else
                    {
                        showPinDialog();
                    }
                }
                catch (Exception ex)
                {
                    // Any exception during validation or submission ends in the generic trade
                    // error message.
                    ex.printStackTrace();
                    showLoading(getString(R.string.error_trade));
                }
                break;
            case R.id.order_entry_spinner:
                orderEntryDialog.show();
                break;
        }
    }

    /**
     * Asks for the PIN in a LoadingDialog, with the soft keyboard requested visible. On success
     * the PIN goes to submitOrder through submitOrderFromDialog.
     */
    public final void showPinDialog()
    {
        pinDialog = new LoadingDialog(activity, new LoadingDialog.OrderCallback()
        {
            @Override
            public void onSuccess(String pwd)
            {
                TradeFragment.submitOrderFromDialog(TradeFragment.this, pwd, null);
            }
        });
        pinDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        pinDialog.show();
    }

    /**
     * Entry point from the PIN dialog. It submits with a null todayDate, so validity follows
     * validityType alone.
     */
    public static void submitOrderFromDialog(TradeFragment fragment, String password, String nextWorkingDay)
    {
        fragment.submitOrder(password, null);
    }

    /**
     * Reopens the PIN prompt. PinErrorCallback calls this after an invalid-PIN error.
     */
    public static void retryPin(TradeFragment fragment)
    {
        fragment.showPinDialog();
    }

    /**
     * Continues an order whose reply carried a request key. It is reached from OrderCallback and
     * ProceedCallback after OrderCallback has set fragment.session. An empty key ends in the
     * generic trade error.
     */
    public static void handleParsedOrder(TradeFragment fragment, String pin, ParseRequest parseRequest)
    {
        // With autoConfirm, the button is re-enabled and OrderPreviewFragment opens with the
        // parsed detail. The PIN is passed as its requestId.
        if (fragment.autoConfirm)
        {
            fragment.orderButton.setEnabled(true);
            fragment.orderButton.setFocusable(true);
            // With skip-PIN on, the PIN that produced this order is stored, and onClick then
            // submits later orders without the dialog.
            if (fragment.session.isSkipTradingPwd())
            {
                fragment.session.setPassword(pin);
            }
            OrderDetail detail = parseRequest.parser;
            OrderPreviewFragment previewFragment = new OrderPreviewFragment();
            previewFragment.order = detail;
            previewFragment.requestId = pin;
            previewFragment.callback = new OrderPreviewListener(fragment);
            fragment.activity.showFragment(previewFragment, -1, false);
        }
        else if (parseRequest.parser.requestKey.length() > 0)
        {
            // Without autoConfirm, the order is confirmed directly with the request key. The reply
            // goes to TradeOrderCallback with the PIN, and the progress view stays up until then.
            if (fragment.session.isSkipTradingPwd())
            {
                fragment.session.setPassword(pin);
            }
            String requestKey = parseRequest.parser.requestKey;
            fragment.progressLayout.setVisibility(View.VISIBLE);
            if (fragment.session == null)
            {
                fragment.session = SessionPrefs.getInstance(fragment.activity);
            }
            String userId = fragment.session.getUserId();
            new TradingApi(fragment.activity, 1).confirmOrder(userId, requestKey,
                    new TradeOrderCallback(fragment, pin));
        }
        else
        {
            fragment.showLoading(fragment.getString(R.string.error_trade));
            fragment.orderButton.setEnabled(true);
            fragment.orderButton.setFocusable(true);
        }
    }

    /**
     * Puts the form back to Normal entry, Today validity and Limit modality, and clears the
     * quantity. It rebuilds the option dialogs, hides the stop price and restores the modality
     * background that IDSS mode greys. The price and wheel are left as they are.
     */
    public static void resetOrderForm(TradeFragment fragment)
    {
        fragment.qtyEdit.setText("");
        fragment.orderEntryMode = fragment.normalOrderType;
        fragment.validityText.setText(fragment.getString(R.string.today));
        fragment.validityType = 1001;
        fragment.orderEntryText.setText("Normal");
        fragment.setupOrderEntryPicker();
        fragment.setupModalityPicker();
        fragment.modalityText.setText("Limit");
        fragment.setupValidityPicker();
        fragment.stopPriceEdit.setVisibility(View.GONE);
        fragment.stopPriceLabel.setVisibility(View.GONE);
        fragment.setupOrderEntryPicker();
        GradientDrawable background = (GradientDrawable) fragment.modalityLayout.getBackground();
        background.setColor(UiHelper.resolveThemeAttr(fragment.activity, R.attr.account_tab));
        background.setStroke(1, UiHelper.resolveThemeAttr(fragment.activity, R.attr.stroke_color));
    }

    /**
     * Checks that the price text sits on the tick grid for its band. If it does not, it shows the
     * two nearest valid prices in errorDialog and returns false. The price is scaled to
     * thousandths and tested with % priceDiff, and errorDialog must already exist.
     */
    public boolean validatePriceTick(String priceEntered)
    {
        int priceDiff = 0;
        String pricePlus1 = null, pricePlus2 = null;
        String withoutLastDigit = priceEntered;
        int lastDigitInt = 0;
        float price = 0.0f;
        try
        {
            // Text that does not parse leaves 0, which passes the test because 0 % 5 is 0.
            price = Float.parseFloat(priceEntered);
        }
        catch (Exception e)
        {
        }
        price = price * 1000.0f;
        // %.1f rounds the float product, so 1.235 becomes "1235.0" even if the float product is
        // slightly off.
        String priceStr = String.format(Locale.US, "%.1f", price);
        // withoutLastDigit is the text without its last character. For example, "1.235" gives "1.23" and
        // lastDigitInt 5.
        if (priceEntered.length() > 2)
        {
            String lastDigit = priceEntered.substring(priceEntered.length() - 1);
            withoutLastDigit = priceEntered.substring(0, priceEntered.length() - 1);
            if (!lastDigit.equals("."))
            {
                lastDigitInt = Integer.parseInt(lastDigit);
            }
        }
        String errorMsg = "";
        // Tick size in thousandths of the price: 5 below 1, 10 below 10, 20 below 100, 100 otherwise
        if (Double.parseDouble(priceStr) / (double) 1000 < 1.0d)
        {
            int newPricePlus2 = 5;
            priceDiff = 5;
            // For example, "0.237" gives 237 % 5 = 2 and fails. Its last digit 7 is above 5, so
            // the suggestions are "0.235" and "0.240".
            if (lastDigitInt != newPricePlus2 && (lastDigitInt > newPricePlus2))
            {
                int plus1 = 100;
                pricePlus1 = withoutLastDigit + 5;
                pricePlus2 = String.format("%.3f", Double.parseDouble(withoutLastDigit) + (double) 1 / plus1);
                errorMsg = "Price entered is not valid. The closest valid price are MYR " + pricePlus1 + " and" +
                        " " + "MYR " + pricePlus2;
            }
            else if (lastDigitInt != 0 && (lastDigitInt < newPricePlus2))
            {
                // For example, "0.232" has last digit 2, so the suggestions are "0.230" and
                // "0.235".
                pricePlus1 = withoutLastDigit + 0;
                pricePlus2 = withoutLastDigit + 5;
                errorMsg = "Price entered is not valid. The closest valid price are MYR " + pricePlus1 + " and" +
                        " " + "MYR " + pricePlus2;
            }
        }
        else if (Double.parseDouble(priceStr) / (double) 1000 < 10.0d)
        {
            // For example, "1.235" gives 1235 % 10 = 5 and fails, with suggestions "1.230" and
            // "1.240".
            priceDiff = 10;
            int plus1 = 100;
            pricePlus1 = String.format("%.3f", Double.parseDouble(withoutLastDigit));
            pricePlus2 = String.format("%.3f", Double.parseDouble(withoutLastDigit) + (double) 1 / plus1);
            errorMsg = "Price entered is not valid. The closest valid price are MYR " + pricePlus1 + " and" +
                    " " + "MYR " + pricePlus2;
        }
        else if (Double.parseDouble(priceStr) / (double) 1000 < 100.0d)
        {
            priceDiff = 20;
            // For example, "12.31" gives 12310 % 20 = 10 and fails. It has two decimals, so the
            // suggestions are "12.30" and "12.32". A price with no fraction sets no message, but a
            // whole number always passes here.
            String[] str = priceEntered.split("\\.");
            if (str.length > 1)
            {
                if (str[1].length() > 2)
                {
                    String lastDigits = (str[1]).substring(0, 2);
                    if (Integer.parseInt(lastDigits) % 2 == 0)
                    {
                        pricePlus1 = String.format("%.2f", Double.parseDouble(priceEntered));
                        pricePlus2 = String.format("%.2f", Double.parseDouble(priceEntered) + 0.02);
                        errorMsg = "Price entered is not valid. The closest valid price are MYR " + pricePlus1 +
                                " " + "and" + " " + "MYR " + pricePlus2;
                    }
                    else
                    {
                        pricePlus1 = String.format("%.2f", Double.parseDouble(priceEntered) - 0.01);
                        pricePlus2 = String.format("%.2f", Double.parseDouble(priceEntered) + 0.01);
                        errorMsg = "Price entered is not valid. The closest valid price are MYR " + pricePlus1 +
                                " " + "and" + " " + "MYR " + pricePlus2;
                    }
                }
                else
                {
                    pricePlus1 = String.format("%.2f", Double.parseDouble(priceEntered) - 0.01);
                    pricePlus2 = String.format("%.2f", Double.parseDouble(priceEntered) + 0.01);
                    errorMsg = "Price entered is not valid. The closest valid price are MYR " + pricePlus1 +
                            " " + "and" + " " + "MYR " + pricePlus2;
                }
            }
        }
        else
        {
            // From 100 up the tick is 0.1. For example, "100.05" gives 100050 % 100 = 50 and
            // fails.
            priceDiff = 100;
            pricePlus1 = String.format("%.1f", Double.parseDouble(priceEntered));
            pricePlus2 = String.format("%.1f", Double.parseDouble(priceEntered) + 0.1);
            errorMsg = "Price entered is not valid. The closest valid price are MYR " + pricePlus1 + "0 " +
                    "and" + " " + "MYR " + pricePlus2 + "0";
        }
        // The cast drops the ".0", so "1230.0" becomes 1230, and 1230 % 10 = 0 passes.
        if (((int) Double.parseDouble(priceStr)) % priceDiff == 0)
        {
            return true;
        }
        else
        {
            errorDialog.message = errorMsg;
            errorDialog.show();
            return false;
        }
    }

    /**
     * Asks TradingApi for the selected account's available limit and shows it in tradingLimitText.
     * It does nothing without accountInfo, and session-expiry replies go to the activity's expiry
     * handling.
     */
    public final void requestTradingLimit()
    {
        if (session == null)
        {
            session = SessionPrefs.getInstance(activity);
        }
        if (accountInfo == null)
        {
            return;
        }
        TradingApi api = new TradingApi(activity, 1);
        String clientCode = accountInfo.clientCode;
        String nric = session.getUserId();
        String broker = accountInfo.branchCode;
        // The callback is set before enqueue, so the reply reaches it. Each handler checks isAdded
        // first.
        api.callback = new TradingApi.TradingCallback()
        {
            @Override
            public void onServerError(String message)
            {
                if (!isAdded())
                {
                    return;
                }
                showLoading(message);
            }

            @Override
            public void onError(Throwable error)
            {
                if (!isAdded())
                {
                    return;
                }
                if (error instanceof SocketTimeoutException)
                {
                    showLoading(getString(R.string.connection_timeout));
                }
                else
                {
                    activity.showNotice(getString(R.string.no_network));
                }
            }

            @Override
            public void onSuccess(final String response)
            {
                if (!isAdded())
                {
                    return;
                }
                if (response.trim().equals(""))
                {
                    return;
                }
                if (response.contains("SESSEXPD"))
                {
                    ResponseParser parser = ResponseParser.getInstance(activity);
                    parser.parseSessionExpiry(response);
                    activity.showSessionExpired();
                }
                else
                {
                    // Parsing runs on a new background thread, and the result is posted back with
                    // runOnUiThread because views must be changed on the UI thread.
                    Thread thread = new Thread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            final ResponseParser responseParser = ResponseParser.getInstance(activity);
                            responseParser.parseAvailableLimit(response);
                            if (activity != null)
                            {
                                activity.runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        String availableAmount = responseParser.availableLimit;
                                        tradingLimitText.setText(availableAmount);
                                    }
                                });
                            }
                        }
                    });
                    thread.start();
                }
            }
        };
        api.enqueue(api.service.requestTradingLimit(clientCode, broker, nric));
    }

    /**
     * Builds an OrderRequest from the form, disables the order button and sends a neworderadvanced
     * request whose reply goes to OrderCallback. todayDate is null for a normal submit and holds
     * the next trade date when ConfirmCallback resubmits. It returns early when no account is
     * selected.
     */
    public final void submitOrder(String pin, final String todayDate)
    {
        if (accountInfo == null)
        {
            return;
        }
        progressLayout.setVisibility(View.VISIBLE);
        final OrderRequest request = new OrderRequest();
        if (session == null)
        {
            session = SessionPrefs.getInstance(activity);
        }
        request.uid = session.getUserId();
        request.bid = accountInfo.branchCode;
        request.clientCode = accountInfo.clientCode;
        String orderTypeStr = null;
        if (orderAction == 1)
        {
            orderTypeStr = "B";
        }
        else
        {
            orderTypeStr = "S";
        }
        request.orderType = orderTypeStr;
        request.stockCode = stockInfo.stockCode;
        request.lot = qtyEdit.getText().toString();
        // The price field must hold a number, or parseDouble throws. Below 10 it is sent with
        // three decimals, for example "5.5" becomes "5.500", and otherwise with two, so "12.3"
        // becomes "12.30". The stop price follows the same rule.
        double priceVal = Double.parseDouble(priceEdit.getText().toString());
        String priceStr;
        if (priceVal < 10)
        {
            priceStr = String.format(Locale.US, "%.3f", Double.parseDouble(priceEdit.getText().toString()));
        }
        else
        {
            priceStr = String.format(Locale.US, "%.2f", Double.parseDouble(priceEdit.getText().toString()));
        }
        request.price = priceStr;
        String stopPriceStr = null;
        if (stopPriceEdit.getVisibility() == View.VISIBLE)
        {
            double stopPriceVal = Double.parseDouble(stopPriceEdit.getText().toString());
            if (stopPriceVal < 10)
            {
                stopPriceStr = String.format(Locale.US, "%.3f", Double.parseDouble(stopPriceEdit.getText()
                        .toString()));
            }
            else
            {
                stopPriceStr = String.format(Locale.US, "%.2f", Double.parseDouble(stopPriceEdit.getText()
                        .toString()));
            }
        }
        else
        {
            stopPriceStr = "";
        }
        request.stopPrice = stopPriceStr;
        String modalityTypeStr = null;
        if (modalityText != null && !modalityText.getText().toString().equals(""))
        {
            modalityTypeStr = modalityText.getText().toString();
        }
        else
        {
            modalityTypeStr = "Limit";
        }
        // An empty modality text counts as Limit. Limit maps to "2", Stop Limit to "4", and any
        // other text stays at "2".
        String modalityCode = "2";
        if (modalityTypeStr.equals("Limit"))
        {
            modalityCode = "2";
        }
        else if (modalityTypeStr.equals(getString(R.string.stop_limit)))
        {
            modalityCode = "4";
        }
        request.modality = modalityCode;
        // 1001 = today, 1003 = good till date; 1002 and 1004 are the same with an order date
        request.action = validityType;
        // Without todayDate, 1001 sends validity "0" and no date, while 1003 sends validity "6"
        // with the expiry from getGtdDate. With todayDate, 1001 becomes action 1002 with todayDate
        // as order and expiry date, and 1003 becomes 1004 with the GTD expiry and todayDate as
        // order date.
        if (todayDate != null)
        {
            if (validityType == 1001)
            {
                request.expiryDate = todayDate;
            }
            else if (validityType == 1003)
            {
                request.expiryDate = getGtdDate();
            }
        }
        else if (validityType == 1003)
        {
            request.expiryDate = getGtdDate();
            request.validity = "6";
        }
        else
        {
            request.validity = "0";
        }
        if (todayDate != null)
        {
            if (validityType == 1003)
            {
                request.action = 1004;
                request.validity = "6";
            }
            else if (validityType == 1001)
            {
                request.action = 1002;
                request.validity = "0";
            }
            request.orderDate = todayDate;
        }
        request.stockName = stockInfo.stockName;
        // accountDetail must already be set by updateAccountInfo.
        request.currency = accountDetail.getString("180");
        String.valueOf(lotSize);
        request.entryMode = String.valueOf(orderEntryMode);
        // The button stays disabled until OrderCallback, a dialog listener or handleParsedOrder
        // re-enables it.
        orderButton.setEnabled(false);
        orderButton.setFocusable(false);
        final TradingApi api = new TradingApi(activity, 1);
        // OrderCallback keeps the request and PIN so it can fill the order detail and resubmit.
        api.callback = new OrderCallback(this, request, pin);
        // The PIN is sent in the form that DateFormatter.encrypt returns with the EN_KEY string
        // resource.
        String encPin = DateFormatter.encrypt(pin, api.context.getString(R.string.EN_KEY));
        // LinkedHashMap keeps the parameters in insertion order.
        final LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("", "neworderadvanced");
        params.put("msg", "6");
        params.put("serial", "1");
        params.put("uid", request.uid);
        params.put("bid", request.bid);
        params.put("pwd", encPin);
        params.put("clnt", request.clientCode);
        params.put("orderType", request.orderType);
        params.put("sCode", request.stockCode);
        params.put("lot", request.lot);
        params.put("price", request.price);
        params.put("hlg", "0");
        params.put("currency", request.currency);
        params.put("exchange", "BM");
        params.put("lotsize", "0");
        params.put("modality", request.modality);
        params.put("orderentry", request.entryMode);
        params.put("ordervalidity", request.validity);
        params.put("sname", request.stockName);
        params.put("stopprice", request.stopPrice);
        // triggerparam follows modality: "2" gives "0" and "4" gives "3".
        if (request.modality.equals("2"))
        {
            params.put("triggerparam", "0");
        }
        else if (request.modality.equals("4"))
        {
            params.put("triggerparam", "3");
        }
        else if (request.modality.equals("L"))
        {
            params.put("triggerparam", "6");
        }
        params.put("triggersession", "0");
        // The date parameters depend on the action: 1002 sends orderdate, 1003 expdate and 1004
        // both, while 1001 sends neither.
        switch (request.action)
        {
            case 1002:
                params.put("orderdate", request.orderDate);
                break;
            case 1003:
                params.put("expdate", request.expiryDate);
                break;
            case 1004:
                params.put("orderdate", request.orderDate);
                params.put("expdate", request.expiryDate);
                break;
            default:
                break;
        }
        api.enqueue(api.service.requestSendNewOrder(params));
    }

    /**
     * Turns validityText, which the date picker writes as dd/mm/yyyy, into yyyymmdd. For example,
     * day 05, month 03 and year Y give Y0305. It is called only for validityType 1003, whose text
     * is a date. Text without two slashes would throw ArrayIndexOutOfBoundsException.
     */
    public final String getGtdDate()
    {
        String validityStr = validityText.getText().toString();
        String[] arr = validityStr.split("/");
        String day = arr[0];
        String month = arr[1];
        String year = arr[2];
        if (month.length() == 1)
        {
            month = "0" + month;
        }
        if (day.length() == 1)
        {
            day = "0" + day;
        }
        return year + month + day;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // In streaming mode the socket is sent mode 0 for this stock.
        if (session.getIntervals().equals(getString(R.string.streaming)))
        {
            sendStreamingSetting(0);
            sendSubscription(0);
        }
        // Each open dialog is closed so none outlives the view.
        if (validityDialog != null)
        {
            if (validityDialog.isShowing())
            {
                validityDialog.dismiss();
            }
        }
        if (errorDialog != null)
        {
            if (errorDialog.isShowing())
            {
                errorDialog.dismiss();
            }
        }
        if (pinDialog != null)
        {
            if (pinDialog.isShowing())
            {
                pinDialog.dismiss();
            }
        }
        if (noticeDialog != null)
        {
            if (noticeDialog.isShowing())
            {
                noticeDialog.dismiss();
            }
        }
        // These are cleared so a new view starts from empty depth. With wheelAdapter null,
        // refreshPriceWheel creates an adapter for the new pricePicker.
        buyLevels = null;
        sellLevels = null;
        wheelAdapter = null;
        priceList = null;
    }

    /**
     * Hiding closes the validity and PIN dialogs and, in streaming mode only, sends mode 0.
     * Showing sends 1 in streaming mode and 2 otherwise, matching onCreateView.
     */
    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
        int mode;
        if (hidden)
        {
            if (validityDialog != null && validityDialog.isShowing())
            {
                validityDialog.dismiss();
            }
            if (pinDialog != null && pinDialog.isShowing())
            {
                pinDialog.dismiss();
            }
            if (!session.getIntervals().equals(getString(R.string.streaming)))
            {
                return;
            }
            mode = 0;
        }
        else
        {
            if (session.getIntervals().equals(getString(R.string.streaming)))
            {
                mode = 1;
            }
            else
            {
                mode = 2;
            }
        }
        sendStreamingSetting(mode);
        sendSubscription(mode);
    }

    /**
     * Returns without sending when there is no stock or stock id.
     */
    public final void sendStreamingSetting(int mode)
    {
        if (stockInfo == null)
        {
            return;
        }
        String stockId = stockInfo.stockId;
        if (stockId == null)
        {
            return;
        }
        // [STOCK_INDEX] and [SETTING] are replaced by the stock id and mode. For example, id 42
        // and mode 1 fill "1":42 and "67":1.
        String stockIndexRequestToSend = "{\"data\":{\"66\":122,\"67\":[SETTING],\"1\":[STOCK_INDEX]},\"mt\":\"RP\"}";
        stockIndexRequestToSend = stockIndexRequestToSend.replace("[STOCK_INDEX]", stockId)
                .replace("[SETTING]", "" + mode);
        WebSocketManager.getInstance(activity).send(stockIndexRequestToSend);
    }

    /**
     * Builds the message with DateFormatter.buildRequest for code "7004", the mode and the stock
     * id, and sends it through the shared WebSocketManager. It returns early without a stock or
     * stock id.
     */
    public final void sendSubscription(int mode)
    {
        if (stockInfo == null)
        {
            return;
        }
        String stockId = stockInfo.stockId;
        if (stockId == null)
        {
            return;
        }
        String subscribeRequest = DateFormatter.buildRequest("7004", mode, stockId,
                "0", "0", "0");
        WebSocketManager.getInstance(activity).send(subscribeRequest);
    }

    /**
     * The notice cannot be cancelled, so OK must be pressed. When authenticated is false, OK
     * resets the form and leaves the screen; otherwise it just closes.
     */
    public void showNotice(String noticeText, final boolean authenticated)
    {
        NoticeDialog noticeDialog = new NoticeDialog(activity);
        noticeDialog.message = noticeText;
        noticeDialog.setCancelable(false);
        noticeDialog.setCanceledOnTouchOutside(false);
        noticeDialog.listener = new NoticeDialog.NoticeListener()
        {
            @Override
            public void onOk()
            {
                if (!authenticated)
                {
                    refreshForm();
                    activity.onBackPressed();
                }
            }
        };
        noticeDialog.show();
    }

    /**
     * For example, previousClose 1180 and price 1200 give 1180, and previousClose 0 gives 1200.
     */
    public final int resolveBasePrice(int price)
    {
        return previousClose > 0 ? previousClose : price;
    }

    /**
     * Linear search by exact price that returns the first matching index. It returns -1 when the
     * list is null, the price is absent, or type is neither "buy" nor "sell".
     */
    public final int findLevelIndex(String type, int price)
    {
        if (type.equals("buy"))
        {
            if (buyLevels == null)
            {
                return -1;
            }
            for (int i = 0; i < buyLevels.size(); i++)
            {
                // The stored Integer is unboxed for the comparison, so a row without "price" would
                // throw NullPointerException.
                if (buyLevels.get(i).get("price") == price)
                {
                    return i;
                }
            }
        }
        else if (type.equals("sell"))
        {
            if (sellLevels == null)
            {
                return -1;
            }
            for (int i = 0; i < sellLevels.size(); i++)
            {
                if (sellLevels.get(i).get("price") == price)
                {
                    return i;
                }
            }
        }
        return -1;
    }
}
