/*
 * Hosts the main screen of a trading client as one activity. Feature screens are fragments kept on
 * fragmentStack, and the last entry is the visible screen. Socket data enters through onMessage,
 * is wrapped in an android.os.Message and handled on the main thread by messageHandler. That
 * handler picks a branch from the message's type and from the class of the fragment on top.
 * Session state is the static loggedOut flag plus fields in SessionPrefs; logout, resetToLogin and
 * onDestroy all blank those fields, and the first two rebuild the login screen. onResume wires
 * listeners, receivers, watchers and the session check, and onPause takes them down again, so the
 * two must stay paired when either changes.
 */
package com.briletia.msebroker.activities;

import app.util.AppHelper;
import app.util.DateFormatter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputType;
import android.util.Base64;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.callbacks.NoOpFocusListener;
import app.callbacks.ChangePasswordCallback;
import app.callbacks.ChangePasswordRetryCallback;
import app.DateFormatCallback;
import app.callbacks.DialogClickListener;
import app.callbacks.MainActivityHolder;
import app.callbacks.SearchEditorActionListener;
import app.callbacks.SearchResultListener;
import app.callbacks.SearchTextWatcher;
import app.callbacks.SearchTouchListener;
import app.callbacks.SessionExpiredToast;
import app.ui.adapter.FavoritePagerAdapter;
import app.ui.adapter.MarketPagerAdapter2;
import app.ui.adapter.SearchListAdapter;
import app.ui.adapter.StockPagerAdapter;
import app.ui.adapter.TopListPagerAdapter;
import app.ui.listeners.ApplyDataRunnable;
import app.ui.listeners.SearchCallback;
import app.ui.listeners.StockNameComparator;
import app.model.ObservableStore;
import app.net.TradingApi;
import app.request.WebSocketManager;
import app.request.chart.ChartQuote;
import app.request.model.StockInfo;
import app.request.state.MainState;
import app.session.ResponseParser;
import app.session.model.AccountInfo;
import app.session.model.LoginData;
import app.session2.InactivityWatcher;
import app.session2.NetworkHelper;
import app.session2.SessionPrefs;
import app.session2.TimerHolder;
import app.session2.UiHelper;
import app.ui.dialog.ChangePasswordDialog;
import app.ui.dialog.ConfirmationDialog;
import app.ui.dialog.NoticeDialog;
import app.ui.dialog.OptionListDialog;
import app.ui.menu.GridMenuItem;

import com.briletia.msebroker.activities.custom_views.grid_menu.GridMenuFragment;
import com.briletia.msebroker.activities.fragment.AboutUsFragment;
import com.briletia.msebroker.activities.fragment.AccSummaryFragment;
import com.briletia.msebroker.activities.fragment.BaseFragment;
import com.briletia.msebroker.activities.fragment.CashWithdrawStatusListingFragment;
import com.briletia.msebroker.activities.fragment.CashWithdrawalFragment;
import com.briletia.msebroker.activities.fragment.CashWithdrawalStatusInfoFragment;
import com.briletia.msebroker.activities.fragment.ClientSettlementDetailFragment;
import com.briletia.msebroker.activities.fragment.ClientSettlementFragment;
import com.briletia.msebroker.activities.fragment.ContractNoteDetailFragment;
import com.briletia.msebroker.activities.fragment.ContractNoteFragment;
import com.briletia.msebroker.activities.fragment.DashboardFragment;
import com.briletia.msebroker.activities.fragment.DefaultIndicesFragment;
import com.briletia.msebroker.activities.fragment.FavoriteFragment;
import com.briletia.msebroker.activities.fragment.FavoriteListFragment;
import com.briletia.msebroker.activities.fragment.FullScreenChartFragment;
import com.briletia.msebroker.activities.fragment.IndicesFragment;
import com.briletia.msebroker.activities.fragment.IndicesListingFragment;
import com.briletia.msebroker.activities.fragment.LoginFragment;
import com.briletia.msebroker.activities.fragment.MarketSummaryFragment;
import com.briletia.msebroker.activities.fragment.MarketSummaryListingFragment;
import com.briletia.msebroker.activities.fragment.MessageFragment;
import com.briletia.msebroker.activities.fragment.MktSummaryDetailFragment;
import com.briletia.msebroker.activities.fragment.MktSummaryDetailListingFragment;
import com.briletia.msebroker.activities.fragment.NewsDetailFragment;
import com.briletia.msebroker.activities.fragment.NewsFragment;
import com.briletia.msebroker.activities.fragment.OfflineDepositFragment;
import com.briletia.msebroker.activities.fragment.OfflineDepositInfoFragment;
import com.briletia.msebroker.activities.fragment.OfflineDepositListingFragment;
import com.briletia.msebroker.activities.fragment.OnlineDepositFragment;
import com.briletia.msebroker.activities.fragment.OrderPreviewFragment;
import com.briletia.msebroker.activities.fragment.OrderStatusDetailFragment;
import com.briletia.msebroker.activities.fragment.OrderStatusFragment;
import com.briletia.msebroker.activities.fragment.OrderStatusListingFragment;
import com.briletia.msebroker.activities.fragment.PaymentFragment;
import com.briletia.msebroker.activities.fragment.PaymentStatusInfoFragment;
import com.briletia.msebroker.activities.fragment.PaymentStatusListingFragment;
import com.briletia.msebroker.activities.fragment.PortfoliosDetailFragment;
import com.briletia.msebroker.activities.fragment.PortfoliosFragment;
import com.briletia.msebroker.activities.fragment.SearchFragment;
import com.briletia.msebroker.activities.fragment.SettingsFragment;
import com.briletia.msebroker.activities.fragment.SettlementInfoFragment;
import com.briletia.msebroker.activities.fragment.SettlementListingFragment;
import com.briletia.msebroker.activities.fragment.StockChartFragment;
import com.briletia.msebroker.activities.fragment.StockFragment;
import com.briletia.msebroker.activities.fragment.StockMktDepthFragment;
import com.briletia.msebroker.activities.fragment.StockQuoteFragment2;
import com.briletia.msebroker.activities.fragment.TopListFragment;
import com.briletia.msebroker.activities.fragment.TopListingFragment;
import com.briletia.msebroker.activities.fragment.TradeFragment;
import com.briletia.msebroker.activities.fragment.WithdrawalFragment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * Implements the callbacks of MainState, SettingsFragment, the toolbar buttons, WebSocketManager,
 * InactivityWatcher, TimerHolder and LoginFragment, so each of those can be handed this activity
 * as its listener. onResume sets the MainState listener and the socket callback to this instance,
 * and onPause sets both back to null.
 */
public class MainActivity extends BaseActivity
        implements MainState.MainStateListener, SettingsFragment.SettingsListener, View.OnClickListener,
        WebSocketManager.MessageCallback, InactivityWatcher.Host, TimerHolder.Callback2, LoginFragment.LoginCallback {

    /**
     * Static, so it is shared by every instance in the process and outlives a destroyed activity.
     * It starts true and is set true by a successful logout, by the offline branch of resetToLogin
     * and by onDestroy. It gates polling, the minute5 watcher, the once-only no-network notice and
     * the back-button exit path.
     */
    public static boolean loggedOut = true;
    /**
     * Static flag set at the start of onPause and cleared in onResume. It is cleared before the
     * session check in onResume, which runs only while it is false.
     */
    public static boolean inBackground;
    public TextView exchangeTimeView;
    public TextView titleView;
    public ImageView menuIcon, searchIcon, refreshIcon, cancelSearchIcon;
    public RelativeLayout toolbar, exchangesTab, accountTab, headerTab, toolbarLayout, searchLayout, loadingLayout;
    public EditText searchInput;
    /**
     * Kept so that onResume adds the watcher to searchInput only once; addTextChangedListener
     * would otherwise stack one more watcher on every resume.
     */
    private SearchTextWatcher searchTextWatcher;
    /**
     * Spin animation for the refresh icon, loaded in onCreate with an infinite repeat count, so it
     * keeps turning until clearAnimation is called on the icon. onDestroy cancels it.
     */
    public Animation rotateAnim;
    public TextView accountLabel, clearButton;

    /**
     * MainState singleton. This activity is its listener only between onResume and onPause;
     * onPause clears the listener and drops the reference, and onResume fetches it again.
     */
    public MainState mainState;

    /**
     * Where the camera picture is read from. onActivityResult ignores a camera result while it is
     * null, and encodeImage decodes the camera image from this uri rather than from the result
     * intent.
     */
    public Uri cameraImageUri;
    /**
     * Timer behind the header clock. startClock replaces it, and the stop paths cancel it and set
     * it to null, so at most one clock task is scheduled at a time.
     */
    public Timer clockTimer;
    /**
     * fullScreenMode makes onBackPressed ignore back presses, locks the orientation to sensor
     * landscape in onResume, and is required before II and SM messages reach a
     * FullScreenChartFragment.
     */
    public boolean loginPending = false, fullScreenMode = false;
    /**
     * True while a requestSocketSession call is in flight. Every callback of that call clears it,
     * and onResume starts no second check while it is set.
     */
    public boolean sessionChecking;
    /**
     * Index into accounts of the account shown in the header. showLogin resets it to 0. The
     * account dialog changes it only after a choice passes the margin and deposit check on the
     * deposit and settlement screens.
     */
    public int selectedAccountIndex = 0;
    /**
     * streamingMode mirrors whether the refresh preference is streaming and decides whether MS
     * messages restart the clock. firstExchangeLabel lets only the first MS message write the
     * header label directly. followExchangeTime makes MS messages copy the exchange time into
     * lastUpdateMillis and lets the refresh button reload the top screen.
     */
    public boolean streamingMode = true, firstExchangeLabel = true, followExchangeTime = true;
    /**
     * Parsed from the latest MS message; it is reset to null before each parse.
     */
    public Date exchangeDate;
    /**
     * exchangeTimeMillis is the latest exchange time from an MS message, lastUpdateMillis is the
     * time shown in polling mode, and clockMillis is the running clock value. clockMillis is read
     * and written only inside synchronized(MainActivity.this), because the Timer thread advances
     * it while the main thread resets it.
     */
    public long lastUpdateMillis, exchangeTimeMillis, clockMillis;
    /**
     * Exchange date alone, formatted as day/month/year with the day padded and the month not, set
     * from each MS message.
     */
    public String exchangeDateText;
    /**
     * elapsedRealtime of the last menu toggle; toggleGridMenu ignores toggles less than one second
     * apart.
     */
    public long lastMenuToggle = 0L;
    /**
     * Accounts taken from the current LoginData by loadAccounts. getSelectedAccount returns null
     * while this is null or empty.
     */
    public List<AccountInfo> accounts;

    /**
     * Account picker built by loadAccounts. resetToLogin and onDestroy dismiss it if it is
     * showing.
     */
    public OptionListDialog accountDialog;
    /**
     * Logout confirmation created by switchTab(16). It is dismissed on reset and destroy like the
     * other dialogs.
     */
    public ConfirmationDialog confirmDialog;
    /**
     * The single notice that showNotice keeps. A new notice dismisses the old one first, and
     * onResume dismisses it when the network comes back.
     */
    public NoticeDialog noticeDialog;

    /**
     * Held so the dialog's own listener can turn on its progress indicator before sending the
     * request.
     */
    public ChangePasswordDialog changePasswordDialog;

    /**
     * UI handling
     */
    public Handler uiHandler;

    /**
     * Polls at the user's refresh interval while streaming is not selected
     */
    public InactivityWatcher streamWatcher;

    /**
     * Watcher running on the minute5 interval
     */
    public InactivityWatcher minuteWatcher;

    /**
     * Request codes matched in onActivityResult to choose the gallery or camera branch. They must
     * differ from each other and from the code 321 handled there.
     */
    public int galleryRequestCode = 42579;
    public int cameraRequestCode = 42924;

    /**
     * Runnable that onClick, onPause and onDestroy remove from uiHandler. When it runs, it hides
     * the keyboard for searchInput and, if a SearchFragment is on top, searches for the field's
     * current text.
     */
    public Runnable hideKeyboardRunnable = new Runnable() {
        @Override
        public void run() {
            UiHelper.hideKeyboard(MainActivity.this, searchInput);
            if (fragmentStack != null && fragmentStack.size() > 0 && fragmentStack.lastElement() != null && fragmentStack.lastElement() instanceof SearchFragment) {
                ((SearchFragment) fragmentStack.lastElement()).searchSymbol(searchInput.getText().toString());
            }
        }
    };
    /**
     * Stack of main-frame screens; the last element is on top and visible. showFragment and the
     * full-screen chart methods push, popFragment pops and clearFragments empties it. showLogin
     * never pushes the login fragment, so an empty stack means no feature screen is open. The
     * stack is created lazily in onResume.
     */
    public Stack<Fragment> fragmentStack;
    /**
     * Keeps the no-network notice to one at a time. It is set when that notice is shown, and
     * cleared in onCreate and when onResume finds the network back.
     */
    public boolean noNetworkShown = false;
    /**
     * Set by a search from the keyboard; the next touch on the search field clears it and hides
     * the results.
     */
    public boolean searchActive;
    /**
     * Created in a field initializer without an explicit looper, so it binds to the thread that
     * constructs the activity, the main thread. handleMessage therefore runs on the UI thread and
     * may touch views directly. Every path through it returns false.
     */
    public Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // prefs can be null here because onDestroy sets it to null, while messages already
            // queued may still be delivered.
            if (prefs == null) {
                prefs = SessionPrefs.getInstance(MainActivity.this);
            }
            ObservableStore quoteResponse = null;
            Bundle data = msg.getData();
            // Messages built by onMessage carry only "type" and the store. A "message" string is
            // read only for the ID and ST types. ID messages carry no store, so they skip the
            // first block below and are handled only by the second.
            String type = data.getString("type"), message = "";
            if (type == null) {
                quoteResponse = (ObservableStore) msg.obj;
            } else if (type.equals("ID")) {
                message = data.getString("message");
            } else if (type.equals("ST")) {
                quoteResponse = (ObservableStore) msg.obj;
                message = data.getString("message");
            } else {
                quoteResponse = (ObservableStore) msg.obj;
            }

            // First block: updates that carry a store. It runs only when there is a store, a type
            // and a screen on top. Each branch acts only when the top fragment has the expected
            // class, so data meant for a screen that is not on top is dropped.
            if (quoteResponse != null && type != null && fragmentStack != null && fragmentStack.size() > 0) {
                Fragment fragment = fragmentStack.lastElement();
                // Stops the spinning refresh icon once data arrives. This happens only on screens
                // that use the icon in polling mode, and only when the interval preference is not
                // streaming.
                if (!(fragment instanceof SettingsFragment) && !(fragment instanceof NewsFragment) &&
                        !(fragment instanceof NewsDetailFragment) && !(fragment instanceof SearchFragment) &&
                        !(fragment instanceof OrderStatusListingFragment) && !(fragment instanceof AboutUsFragment) &&
                        !(fragment instanceof AccSummaryFragment) && !(fragment instanceof OrderPreviewFragment) &&
                        !(fragment instanceof MarketSummaryListingFragment) && !(fragment instanceof MarketSummaryFragment)
                        && !(fragment instanceof MktSummaryDetailFragment) &&
                        !prefs.getIntervals().equals(getString(R.string.streaming)) && refreshIcon != null) {
                    refreshIcon.clearAnimation();
                }
                // LT updates the top-list screen. Key "20" selects the pager page. The store is
                // always cached in adapter.fragmentData under that index. When the page fragment
                // exists, it also receives the data, is redrawn if added, and is switched to the
                // adapter's current left and right sort tabs.
                if (type.equals("LT")) {
                    if (fragment instanceof TopListFragment && fragment.isAdded() && !fragment.isHidden()) {
                        TopListFragment topFragment = (TopListFragment) fragment;
                        TopListPagerAdapter adapter = topFragment.adapter;
                        if (adapter != null) {
                            int pageIndex = (int) quoteResponse.values.get("20");
                            if (adapter.fragments.get(pageIndex) != null) {
                                TopListingFragment listingFragment = (TopListingFragment) adapter.fragments.get(pageIndex);
                                listingFragment.topListData = quoteResponse;
                                if (listingFragment.isAdded()) {
                                    listingFragment.updateData();
                                }
                                if (listingFragment.sortModeLeft != adapter.firstTabType) {
                                    listingFragment.setSortModeLeft(adapter.firstTabType);
                                }
                                if (listingFragment.sortModeRight != adapter.secondTabType) {
                                    listingFragment.setSortModeRight(adapter.secondTabType);
                                }
                            }
                            adapter.fragmentData.put(pageIndex, quoteResponse);
                        }
                    }
                } else if (type.equals("MS")) {
                    // MS carries the exchange date and time. Keys "12" and "13" are joined with a
                    // space and parsed as yyyyMMdd HHmmss in the device's default time zone.
                    String dateString = quoteResponse.values.get("12").toString() + " " + quoteResponse.values.get("13").toString();
                    String pattern = "yyyyMMdd HHmmss";
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);

                    exchangeDate = null;

                    try {
                        exchangeDate = simpleDateFormat.parse(dateString);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    exchangeTimeMillis = exchangeDate.getTime();
                    // The second-precision label: the substring steps uppercase only the last four
                    // characters, so a lowercase marker shows in capitals. For example, a tail "5
                    // pm" becomes "5 PM" while the date and time before it stay unchanged.
                    SimpleDateFormat[] sdf = new SimpleDateFormat[]{new SimpleDateFormat("dd/MM/yyyy, hh:mm:ss a"),
                            new SimpleDateFormat("dd/M/yyyy")};
                    String[] exchangeDateTimeStr = new String[]{sdf[0].format(exchangeTimeMillis), sdf[1].format(exchangeTimeMillis)};
                    exchangeDateText = exchangeDateTimeStr[1];
                    String[] exchangeTimeStr = new String[]{exchangeDateTimeStr[0].substring(0, exchangeDateTimeStr[0].length() - 4)};
                    String[] amPmStr = new String[]{exchangeDateTimeStr[0].substring(exchangeDateTimeStr[0].length() - 4, exchangeDateTimeStr[0].length())};
                    String exchangeDateTimeText = exchangeTimeStr[0] + amPmStr[0].toUpperCase();
                    // Only the first MS message writes the label here. After that, the running
                    // clock or updateExchangeLabel keeps it current.
                    if (firstExchangeLabel) {
                        firstExchangeLabel = false;
                        exchangeTimeView.setText(exchangeDateTimeText);
                    }
                    if (followExchangeTime) {
                        lastUpdateMillis = exchangeTimeMillis;
                    }
                    // In streaming mode the clock restarts from the exchange time whenever an MS
                    // message arrives, so drift of the one-second Timer is corrected on every
                    // update.
                    if (streamingMode) {
                        synchronized (MainActivity.this) {
                            clockMillis = exchangeTimeMillis;
                        }
                        startClock();
                    }
                    // Afterwards the market summary is refreshed, either on its own screen or on
                    // the summary page inside the dashboard.
                    if (fragment instanceof MarketSummaryFragment) {
                        ((MarketSummaryFragment) fragment).updateSummary(quoteResponse);
                    } else if (fragment instanceof DashboardFragment) {
                        DashboardFragment dashboardFragment = (DashboardFragment) fragment;
                        if (dashboardFragment.isAdded() && dashboardFragment.pagerAdapter != null) {
                            if (dashboardFragment.pagerAdapter.mktSummaryFragment != null) {
                                dashboardFragment.pagerAdapter.mktSummaryFragment.loadSummary();
                            }
                        }
                    }
                } else if (type.equals("VS")) {
                    // VS goes to the summary listing through its activity's runOnUiThread. Since
                    // this handler already runs on the main thread, the runnable executes at once.
                    if (fragment instanceof MarketSummaryListingFragment) {
                        MarketSummaryListingFragment summaryFragment = (MarketSummaryListingFragment) fragment;
                        if (summaryFragment.isAdded() && summaryFragment.activity != null) {
                            summaryFragment.activity.runOnUiThread(new ApplyDataRunnable(summaryFragment, quoteResponse));
                        }
                    }
                } else if (type.equals("2F")) {
                    // 2F carries search results and is handled only in search mode with a
                    // SearchFragment on top. Key "229" is the total count; zero shows the empty
                    // text, hides the list and makes the add button invisible.
                    if (inSearchMode && fragmentStack != null && fragmentStack.size() > 0 && fragmentStack.lastElement() instanceof SearchFragment) {
                        SearchFragment fragment1 = (SearchFragment) fragmentStack.lastElement();
                        if (fragment1.isAdded()) {
                            fragment1.progressLayout.setVisibility(View.GONE);
                            fragment1.resultList.setVisibility(View.VISIBLE);
                            fragment1.addButton.setVisibility(View.VISIBLE);
                            fragment1.exchangeTab.setVisibility(View.GONE);

                            int totalRecords = (Integer) quoteResponse.values.get("229");
                            if (totalRecords == 0) {
                                fragment1.resultList.setVisibility(View.GONE);
                                fragment1.noResultText.setVisibility(View.VISIBLE);
                                fragment1.addButton.setVisibility(View.INVISIBLE);
                            } else {
                                fragment1.resultList.setVisibility(View.VISIBLE);
                                fragment1.noResultText.setVisibility(View.GONE);
                                fragment1.addButton.setVisibility(View.VISIBLE);

                                // These are parallel lists read at the same index: codes "2",
                                // names "3", market codes "6", stock ids "1" and status codes
                                // "250". The loop runs over the code list, so the other lists must
                                // be at least as long.
                                List code = (List) quoteResponse.values.get("2");
                                List name = (List) quoteResponse.values.get("3");
                                List color = (List) quoteResponse.values.get("6");
                                List stockId = (List) quoteResponse.values.get("1");
                                List statusCode = (List) quoteResponse.values.get("250");
                                // The result list is reused: it is created once and emptied before
                                // each new set, so results from a previous search never mix with
                                // new ones.
                                if (fragment1.searchResults == null) {
                                    fragment1.searchResults = new ArrayList<>();
                                }
                                if (fragment1.searchResults.size() > 0) {
                                    fragment1.searchResults.clear();
                                }

                                for (int j = 0; j < code.size(); j++) {
                                    String stockCode = (String) code.get(j);
                                    String stockName = (String) name.get(j);
                                    String colorCode = color.get(j) + "";
                                    String stockNo = stockId.get(j) + "";
                                    String status = statusCode.get(j) + "";

                                    StockInfo stockInfo = new StockInfo();
                                    stockInfo.marketCode = colorCode;
                                    stockInfo.stockId = stockNo;
                                    stockInfo.stockCode = stockCode;
                                    stockInfo.stockName = stockName;
                                    stockInfo.statusCode = status;
                                    fragment1.searchResults.add(stockInfo);
                                }

                                if (fragment1.searchResults != null && fragment1.searchResults.size() > 0) {
                                    Collections.sort(fragment1.searchResults, new StockNameComparator(fragment1));
                                }
                                // The adapter is created once. Later results replace its list and
                                // reset its checked states, so selections from an earlier search
                                // do not carry over. The callbacks are assigned again on every
                                // update.
                                if (fragment1.resultAdapter == null) {
                                    fragment1.resultAdapter = new SearchListAdapter(fragment1.getContext(),
                                            fragment1.getActivity().getLayoutInflater(),
                                            fragment1.searchResults);
                                } else {
                                    fragment1.resultAdapter.stocks = fragment1.searchResults;
                                    fragment1.resultAdapter.initCheckedStates();
                                }
                                fragment1.resultList.setAdapter(fragment1.resultAdapter);
                                fragment1.resultAdapter.callbacks = new SearchCallback(fragment1);
                            }
                        }
                    }
                } else if (type.equals("SU")) {
                    // SU updates the market summary detail. The page at marketType gets the data
                    // when its fragment exists, and the store is cached in pages under the same
                    // index either way.
                    if (fragment instanceof MktSummaryDetailFragment) {
                        MktSummaryDetailFragment summaryDetailFragment = (MktSummaryDetailFragment) fragment;
                        if (summaryDetailFragment.isAdded() && summaryDetailFragment.tabAdapter != null) {
                            MarketPagerAdapter2 pagerAdapter2 = summaryDetailFragment.tabAdapter;
                            int index = summaryDetailFragment.marketType;
                            if (pagerAdapter2.fragments.get(index) != null && pagerAdapter2.fragments.size() > 0) {
                                MktSummaryDetailListingFragment listingFragment = (MktSummaryDetailListingFragment) pagerAdapter2.fragments.get(index);
                                listingFragment.setData(quoteResponse);
                            }
                            pagerAdapter2.pages.put(index, quoteResponse);
                        }
                    }
                } else if (type.equals("II")) {
                    // II updates indices. The listing re-reads the indices from mainState rather
                    // than from the store. Dashboard and index screens redraw from their own data.
                    // A full-screen chart updates only when it shows an index chart.
                    if (fragment instanceof IndicesListingFragment) {
                        IndicesListingFragment summaryFragment = (IndicesListingFragment) fragment;
                        if (summaryFragment.isAdded() && summaryFragment.adapter != null && summaryFragment.activity.mainState != null) {
                            summaryFragment.indices = summaryFragment.activity.mainState.getIndices();
                            summaryFragment.adapter.quotes = summaryFragment.indices;
                            summaryFragment.adapter.notifyDataSetChanged();
                        }
                    } else if (fragment instanceof DashboardFragment) {
                        DashboardFragment dashboardFragment = (DashboardFragment) fragment;
                        if (dashboardFragment.isAdded() && dashboardFragment.pagerAdapter != null) {
                            if (dashboardFragment.pagerAdapter.indicesFragment != null) {
                                dashboardFragment.pagerAdapter.indicesFragment.updateIndexData();
                            }
                        }
                    } else if (fragment instanceof FullScreenChartFragment) {
                        if (fullScreenMode) {
                            FullScreenChartFragment fullScreenChartFragment = (FullScreenChartFragment) fragment;
                            if (fullScreenChartFragment.stockInfo.chartType.equals("CHART_INDEX")) {
                                fullScreenChartFragment.updateLivePrice();
                            }
                        }
                    } else if (fragment instanceof IndicesFragment) {
                        IndicesFragment indicesFragment = (IndicesFragment) fragment;
                        indicesFragment.updateIndexData();
                    }
                } else if (type.equals("MD")) {
                    // MD carries market depth and is applied only when key "1", read as text,
                    // equals the shown stock's id, so depth for another stock is ignored. The best
                    // buy and sell prices read back from the depth page are kept in the pager
                    // adapter, and priceRecord keeps the latest store.
                    if (fragment instanceof StockFragment) {
                        StockFragment stockFragment = (StockFragment) fragment;
                        if (stockFragment.isAdded() && stockFragment.pagerAdapter != null) {
                            if (String.valueOf(quoteResponse.values.get("1")).equals(stockFragment.stockInfo.stockId)) {
                                StockPagerAdapter pagerAdapter = stockFragment.pagerAdapter;
                                if (pagerAdapter.depthFragment != null && pagerAdapter.depthFragment.isAdded()) {
                                    StockMktDepthFragment mktDepthFragment = pagerAdapter.depthFragment;
                                    mktDepthFragment.quoteResponse = quoteResponse;
                                    if (mktDepthFragment.marketDepthList != null) {
                                        try {
                                            mktDepthFragment.updateDepth();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    pagerAdapter.bestBuyPrice = pagerAdapter.depthFragment.getBuyPrice();
                                    pagerAdapter.bestSellPrice = pagerAdapter.depthFragment.getSellPrice();
                                }
                                pagerAdapter.priceRecord = quoteResponse;
                            }
                        }
                    } else if (fragment instanceof TradeFragment) {
                        ((TradeFragment) fragment).updatePriceLevels(quoteResponse);
                    }
                } else if (type.equals("ST")) {
                    // ST applies a time-and-sales snapshot. It is used only while the stock pager
                    // shows page 3 and key "1" matches the stock id; both are compared as integers
                    // here.
                    if (fragment instanceof StockFragment) {
                        StockFragment stockFragment = (StockFragment) fragment;
                        if (stockFragment.getCurrentPage() == 3) {
                            if (stockFragment.isAdded()) {
                                if ((int) quoteResponse.values.get("1") == Integer.parseInt(stockFragment.stockInfo.stockId)) {
                                    StockPagerAdapter pagerAdapter = stockFragment.pagerAdapter;
                                    if (pagerAdapter != null) {
                                        int stockId = Integer.parseInt(stockFragment.stockInfo.stockId);
                                        if (pagerAdapter.timeSalesFragment != null && pagerAdapter.timeSalesFragment.isAdded()) {
                                            pagerAdapter.timeSalesFragment.handleSnapshot(quoteResponse);
                                        }
                                        pagerAdapter.tradeRecord = quoteResponse;
                                        pagerAdapter.stockId = stockId;
                                    }
                                }
                            }
                        }
                    }
                } else if (type.equals("SG")) {
                    // SG updates the stock header. lastQuote is stored even when the fragment is
                    // not added. The name and code first get the tier colour from marketCode,
                    // which must parse as an integer.
                    if (fragment instanceof StockFragment) {
                        StockFragment stockFragment = (StockFragment) fragment;
                        stockFragment.lastQuote = quoteResponse;
                        if (stockFragment.isAdded()) {
                            if (stockFragment.stockInfo != null) {
                                String colorCode = stockFragment.stockInfo.marketCode;
                                stockFragment.stockNameView.setTextColor(UiHelper.getTierTextColor(stockFragment.activity, Integer.parseInt(colorCode)));
                                stockFragment.stockCodeView.setTextColor(UiHelper.getTierTextColor(stockFragment.activity, Integer.parseInt(colorCode)));

                                // Everything below applies only when key "1" equals the shown
                                // stock id; the streaming setting after this block is sent either
                                // way.
                                if ((int) quoteResponse.values.get("1") == Integer.parseInt(stockFragment.stockInfo.stockId)) {
                                    // Key "153" sets prevClose, which also sets the pages' previous close
                                    // and is later passed to the quote page and stored as
                                    // pagerAdapter.prevClose.
                                    if (quoteResponse.values.get("153") != null) {
                                        stockFragment.prevClose = (int) quoteResponse.values.get("153");
                                        stockFragment.pagerAdapter.setPrevClose(stockFragment.prevClose);
                                    }
                                    if (quoteResponse.values.get("152") != null) {
                                        stockFragment.fixedPrice = (int) quoteResponse.values.get("152");
                                    }
                                    // status stays 0 when key "147" is absent, which leaves the
                                    // bracketed part out of the label.
                                    int status = 0;
                                    if (quoteResponse.values.get("147") != null) {
                                        status = (int) quoteResponse.values.get("147");
                                    }

                                    // When key "179" is absent, shariahStatus stays empty. Because
                                    // empty is not "N", the syariah text is still added to the
                                    // label; only an explicit "N" leaves it out.
                                    String shariahStatus = "";
                                    if (quoteResponse.values.get("179") != null) {
                                        shariahStatus = quoteResponse.getString("179");
                                        if (stockFragment.pagerAdapter.infoFragment != null && stockFragment.pagerAdapter.infoFragment.isAdded()) {
                                            stockFragment.pagerAdapter.infoFragment.setShariah(shariahStatus);
                                        }
                                        stockFragment.pagerAdapter.shariahStatus = shariahStatus;
                                    }

                                    // The label is built in order: syariah text, then " (status)"
                                    // (with no leading space when the label is still empty), then
                                    // "!" (with a leading space when the label is not empty) when
                                    // DateFormatter.formatSide of "150" gives "1".
                                    String stkType = "";
                                    // Example: shariahStatus "N", status 0 and a "150" flag of "1"
                                    // give the label "!". With shariahStatus "Y" and a status
                                    // whose formatSide text is S, the label is the syariah text,
                                    // then " (S)", then " !" when the flag is "1".
                                    if (!shariahStatus.equals("N")) {
                                        stkType = new StringBuilder(stkType)
                                                .append(stockFragment.getString(R.string.syariah))
                                                .toString();
                                    }
                                    if (status != 0) {
                                        String finalStatus = DateFormatter.formatSide(status);
                                        stkType = new StringBuilder(stkType)
                                                .append(stkType.equals("") ? "(" : " (")
                                                .append(finalStatus)
                                                .append(")")
                                                .toString();
                                    }
                                    if (quoteResponse.values.get("150") != null) {
                                        String ucsflag = DateFormatter.formatSide(
                                                (int) quoteResponse.values.get("150"));
                                        if (!stkType.equals("")) {
                                            if (ucsflag.equals("1")) {
                                                stkType = new StringBuilder(stkType)
                                                        .append(" !")
                                                        .toString();
                                            }
                                        } else {
                                            if (ucsflag.equals("1")) {
                                                stkType = new StringBuilder(stkType)
                                                        .append("!")
                                                        .toString();
                                            }
                                        }
                                    }

                                    stockFragment.stockNameView.setText(stockFragment.stockInfo.stockName);
                                    stockFragment.stockCodeView.setText(stockFragment.stockInfo.stockCode);
                                    stockFragment.stockTypeView.setText(stkType);

                                    // Key "250" is stored as tradeStatus even when no suspended
                                    // colour follows.
                                    if (quoteResponse.values.get("250") != null) {
                                        stockFragment.tradeStatus = (int) quoteResponse.values.get("250");
                                        // The trade status int is read as a character code, and
                                        // that one-character string is tested with DateFormatter.isSuspended. When the
                                        // test passes, the name and code switch to the suspended
                                        // colour, overriding the tier colour set above.
                                        char tradeStatusTemp = (char) stockFragment.tradeStatus;
                                        if (DateFormatter.isSuspended(String.valueOf(tradeStatusTemp))) {
                                            stockFragment.stockNameView.setTextColor(UiHelper.resolveThemeAttr(stockFragment.activity, R.attr.supended_text_color));
                                            stockFragment.stockCodeView.setTextColor(UiHelper.resolveThemeAttr(stockFragment.activity, R.attr.supended_text_color));
                                        }
                                    }
                                    // The quote page gets the store, with prevClose as its
                                    // reference, only when it is added. The pager adapter always
                                    // keeps prevClose and quoteRecord.
                                    StockPagerAdapter pagerAdapter = stockFragment.pagerAdapter;
                                    int prevClose = stockFragment.prevClose;
                                    if (pagerAdapter.quoteFragment != null && pagerAdapter.quoteFragment.isAdded()) {
                                        StockQuoteFragment2 quoteFragment = pagerAdapter.quoteFragment;
                                        quoteFragment.quote = quoteResponse;
                                        quoteFragment.reference = prevClose;
                                        if (quoteFragment.isAdded()) {
                                            quoteFragment.applyQuote();
                                        }
                                    }
                                    pagerAdapter.prevClose = prevClose;
                                    pagerAdapter.quoteRecord = quoteResponse;
                                }
                            }

                            // Streaming setting 1 is sent after every SG message while the
                            // fragment is added, whether or not the stock id matched.
                            stockFragment.sendStreamingSetting(1);
                        }
                    } else if (fragment instanceof TradeFragment) {
                        // On the trade screen, key "78" sets lotSize, which feeds the quantity
                        // label; for example, 100 gives "Quantity (x100 shares)". The streaming
                        // setting sent is 1 when the preference is streaming and 2 otherwise.
                        TradeFragment tradeFragment = (TradeFragment) fragment;
                        if (tradeFragment.isAdded()) {
                            if (quoteResponse.values.get("78") != null) {
                                tradeFragment.lotSize = (int) quoteResponse.values.get("78");
                            }

                            String text = "Quantity (x" + tradeFragment.lotSize + " shares)";
                            if (tradeFragment.qtyLabelText != null) {
                                tradeFragment.qtyLabelText.setText(text);
                            }

                            boolean streaming = tradeFragment.session.getIntervals().equals(tradeFragment.getString(R.string.streaming));
                            tradeFragment.sendStreamingSetting(streaming ? 1 : 2);
                            if (quoteResponse.values.get("250") != null) {
                                char tradeStatus = (char) (int) quoteResponse.values.get("250");
                                if (DateFormatter.isSuspended(String.valueOf(tradeStatus))) {
                                    if (tradeFragment.stockNameCodeText != null) {
                                        tradeFragment.stockNameCodeText.setTextColor(UiHelper.resolveThemeAttr(tradeFragment.activity, R.attr.supended_text_color));
                                    }
                                }
                            }
                        }
                    } else if (fragment instanceof PortfoliosDetailFragment) {
                        ((PortfoliosDetailFragment) fragment).updateShariahLabel(quoteResponse);
                    }
                } else if (type.equals("GX")) {
                    // GX: pendingQuote is stored even when the fragment is not added. When key
                    // "310" reads "1", the idss text is put in front of the type label's current
                    // text.
                    if (fragment instanceof StockFragment) {
                        StockFragment stockFragment = (StockFragment) fragment;
                        stockFragment.pendingQuote = quoteResponse;
                        if (stockFragment.isAdded()) {
                            if (stockFragment.pendingQuote.values.get("310") != null &&
                                    stockFragment.pendingQuote.values.get("310").toString().equals("1")) {
                                stockFragment.stockTypeView.setText(stockFragment.getString(R.string.idss) +
                                        stockFragment.stockTypeView.getText().toString());
                            }
                            // The financial record takes the price shown in priceView as a double,
                            // or 0.0 when the view shows "-".
                            if (stockFragment.pagerAdapter != null) {
                                if (!stockFragment.priceView.getText().toString().trim().equals("-")) {
                                    stockFragment.pagerAdapter.setFinancialRecord(stockFragment.pendingQuote,
                                            Integer.parseInt(stockFragment.stockInfo.stockId),
                                            Double.parseDouble(stockFragment.priceView.getText().toString().trim()));
                                } else {
                                    stockFragment.pagerAdapter.setFinancialRecord(stockFragment.pendingQuote,
                                            Integer.parseInt(stockFragment.stockInfo.stockId),
                                            0.0);
                                }
                            }
                        }
                    } else if (fragment instanceof TradeFragment) {
                        ((TradeFragment) fragment).updateAccountInfo(quoteResponse);
                    } else if (fragment instanceof PortfoliosDetailFragment) {
                        ((PortfoliosDetailFragment) fragment).applyStatusUpdate(quoteResponse);
                    }
                } else if (type.equals("FJ")) {
                    // FJ, SM, TG and SB hand the store to the top screen's own handler. SM also
                    // reaches an order status detail screen, and reaches a full-screen chart only
                    // when it shows a stock chart.
                    if (fragment instanceof FavoriteFragment) {
                        FavoriteFragment favoriteFragment = (FavoriteFragment) fragment;
                        favoriteFragment.onGroupUpdate(quoteResponse);
                    } else if (fragment instanceof DashboardFragment) {
                        DashboardFragment dashboardFragment = (DashboardFragment) fragment;
                        dashboardFragment.onStreamMessage(quoteResponse);
                    } else if (fragment instanceof PortfoliosFragment) {
                        PortfoliosFragment portfoliosFragment = (PortfoliosFragment) fragment;
                        portfoliosFragment.applyQuoteUpdate(quoteResponse);
                    }
                } else if (type.equals("SM")) {
                    if (fragment instanceof StockFragment) {
                        StockFragment stockFragment = (StockFragment) fragment;
                        stockFragment.updateQuote(quoteResponse);
                    } else if (fragment instanceof TradeFragment) {
                        ((TradeFragment) fragment).updateStockPrice(quoteResponse);
                    } else if (fragment instanceof PortfoliosDetailFragment) {
                        ((PortfoliosDetailFragment) fragment).updatePriceDisplay(quoteResponse);
                    } else if (fragment instanceof OrderStatusDetailFragment) {
                        OrderStatusDetailFragment orderStatusDetailFragment = (OrderStatusDetailFragment) fragment;
                        orderStatusDetailFragment.handleOrderResponse(quoteResponse);
                    } else if (fragment instanceof FullScreenChartFragment && fullScreenMode) {
                        FullScreenChartFragment fullScreenChartFragment = (FullScreenChartFragment) fragment;
                        if (fullScreenChartFragment.stockInfo.chartType.equals("CHART_STOCK")) {
                            fullScreenChartFragment.onQuoteUpdate(quoteResponse);
                        }
                    }
                } else if (type.equals("TG")) {
                    if (fragment instanceof StockFragment) {
                        StockFragment stockFragment = (StockFragment) fragment;
                        stockFragment.updateTrades(quoteResponse);
                    }
                } else if (type.equals("SB")) {
                    if (fragment instanceof StockFragment) {
                        StockFragment stockFragment = (StockFragment) fragment;
                        stockFragment.updateQuote(quoteResponse);
                    }
                }
            }

            // Second block: string payloads. message is non-null here for every type except an ID
            // or ST message whose bundle lacks "message". Only the ID and ST branches act on it.
            if (message != null && type != null && fragmentStack != null && fragmentStack.size() > 0) {
                Fragment fragment = fragmentStack.lastElement();
                if (type.equals("ID")) {
                    if (fragment instanceof DashboardFragment) {
                        DashboardFragment dashboardFragment = (DashboardFragment) fragment;
                        if (dashboardFragment.pagerAdapter != null) {
                            DefaultIndicesFragment indicesFragment = dashboardFragment.pagerAdapter.indicesFragment;
                            if (indicesFragment != null && indicesFragment.chartView != null) {
                                try {
                                    // An ID payload is a JSON array; its first element is passed
                                    // to the chart page's receivingResponseFromNative function as
                                    // an escaped single-quoted string. A malformed array is logged
                                    // and dropped.
                                    String indexData = new JSONArray(message).get(0).toString();
                                    indicesFragment.chartView.loadUrl("javascript:receivingResponseFromNative(" + toJsStringLiteral(indexData) + ")");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else if (fragment instanceof IndicesFragment) {
                        IndicesFragment indicesFragment = (IndicesFragment) fragment;
                        if (indicesFragment.chartView != null) {
                            try {
                                String indexData = new JSONArray(message).get(0).toString();
                                indicesFragment.chartView.loadUrl("javascript:receivingResponseFromNative(" + toJsStringLiteral(indexData) + ")");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else if (type.equals("ST")) {
                    // On the favorites screen, the chart message goes to the list fragment of the
                    // current pager page. If that page fragment does not exist yet, the message is
                    // cached in adapter.texts under the page index.
                    if (fragment instanceof FavoriteFragment) {
                        FavoriteFragment favoriteFragment = (FavoriteFragment) fragment;
                        FavoritePagerAdapter adapter = favoriteFragment.pagerAdapter;
                        if (adapter != null && favoriteFragment.viewPager != null) {
                            int index = favoriteFragment.viewPager.getCurrentItem();
                            if (adapter.fragments.get(index) != null) {
                                ((FavoriteListFragment) adapter.fragments.get(index)).forwardChartMessage(message);
                            } else {
                                adapter.texts.put(index, message);
                            }
                        }
                    } else if (fragment instanceof StockFragment) {
                        StockFragment stockFragment = (StockFragment) fragment;
                        // On the stock screen, chart messages are used only while the pager shows
                        // page 4 and the chart page is added.
                        if (stockFragment.getCurrentPage() == 4) {
                            StockPagerAdapter pagerAdapter = stockFragment.pagerAdapter;
                            if (pagerAdapter != null) {
                                if (pagerAdapter.chartFragment != null && pagerAdapter.chartFragment.isAdded()) {
                                    StockChartFragment stockChartFragment = pagerAdapter.chartFragment;
                                    try {
                                        // The payload's "data" object decides. With key "66", only
                                        // the value 1001 is forwarded; any other value returns
                                        // from handleMessage at once, so the message is neither
                                        // shown nor queued. Without key "66", the message is
                                        // always forwarded. Forwarded messages are added to
                                        // pendingCalls, which is created on first use.
                                        JSONObject jsonObject = new JSONObject(message).getJSONObject("data");
                                        if (jsonObject.has("66")) {
                                            if (jsonObject.getInt("66") == 1001) {
                                                if (stockChartFragment.chartView != null) {
                                                    stockChartFragment.chartView.loadUrl("javascript:receiveResponseFromNative(" + toJsStringLiteral(message) + ")");
                                                }
                                                if (stockChartFragment.pendingCalls == null) {
                                                    stockChartFragment.pendingCalls = new ArrayList<>();
                                                }
                                            } else {
                                                return false;
                                            }
                                        } else {
                                            if (stockChartFragment.chartView != null) {
                                                stockChartFragment.chartView.loadUrl("javascript:receiveResponseFromNative(" + toJsStringLiteral(message) + ")");
                                            }
                                            if (stockChartFragment.pendingCalls == null) {
                                                stockChartFragment.pendingCalls = new ArrayList<>();
                                            }
                                        }
                                        stockChartFragment.pendingCalls.add(message);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                }
            }

            return false;
        }
    });

    /**
     * Receives the local "network_event" broadcast sent by connectivityReceiver. While logged in,
     * it shows the no-network notice once until noNetworkShown is reset.
     */
    public BroadcastReceiver networkReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!loggedOut) {
                if (!noNetworkShown) {
                    noNetworkShown = true;
                    showNotice(getString(R.string.no_network));
                }
            }
        }
    };

    /** Registered with the system while resumed: a lost connection is sent to networkReceiver. */
    public BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // NetworkHelper status 0 is treated as no connection here, in onResume and in
            // resetToLogin.
            if (NetworkHelper.getNetworkStatus(context) == 0)
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("network_event"));
        }
    };

    /**
     * Asks the server to end the session and shows the loading view until it answers. On any error
     * the loading view is hidden and a notice shown: a timeout every time, other failures only
     * while no no-network notice is up. On success with isSocketExpired false, all local session
     * state is wiped and the login screen shown. With isSocketExpired true, success only hides the
     * loading view.
     */
    public final void logout(final boolean isSocketExpired) {
        loadingLayout.setVisibility(View.VISIBLE);
        TradingApi api = new TradingApi(this, 1);
        api.callback = new TradingApi.TradingCallback() {
            @Override
            public void onServerError(String str) {
                loadingLayout.setVisibility(View.GONE);
                showNotice(str);
            }

            @Override
            public void onError(Throwable th2) {
                String text;
                loadingLayout.setVisibility(View.GONE);
                if (th2 instanceof SocketTimeoutException) {
                    text = getString(R.string.connection_timeout);
                } else if (noNetworkShown) {
                    return;
                } else {
                    noNetworkShown = true;
                    text = getString(R.string.no_network);
                }
                showNotice(text);
            }

            @Override
            public void onSuccess(String jsonData) {
                loadingLayout.setVisibility(View.GONE);
                // Local logout: leaves search mode, blanks the stored session, password, user id
                // and next trade date, and saves a null login. It then closes the socket, removes
                // every screen, shows login, stops the clock and clears the header texts.
                if (!isSocketExpired) {
                    releaseFloating();
                    searchLayout.setVisibility(View.GONE);
                    toolbarLayout.setVisibility(View.VISIBLE);
                    inSearchMode = false;
                    if (prefs == null) {
                        prefs = SessionPrefs.getInstance(MainActivity.this);
                    }
                    prefs.setLoginSession("");
                    prefs.setPassword("");
                    prefs.setUserId("");
                    prefs.saveLogin(null);
                    prefs.setNextTradeDate("");
                    // gridMenuFragment is dropped so that the next ensureGridMenu rebuilds its items and
                    // listeners.
                    loggedOut = true;
                    gridMenuFragment = null;
                    stopStreaming();
                    clearFragments();
                    showLogin();
                    if (clockTimer != null) {
                        clockTimer.cancel();
                        clockTimer.purge();
                        clockTimer = null;
                    }
                    titleView.setText("");
                    searchInput.setText("");
                    exchangeTimeView.setText("");
                    TimerHolder.getInstance(MainActivity.this).cancelTimer();
                }
            }
        };
        // The request is only queued here; all further work happens in the callbacks above.
        api.enqueue(api.service.requestLogout());
    }

    /**
     * Fetches the socket session id. Every outcome clears sessionChecking, so onResume can start
     * another check later.
     */
    public final void requestSocketSession() {
        TradingApi api = new TradingApi(this, 1);
        api.callback = new TradingApi.TradingCallback() {
            @Override
            public void onServerError(String str) {
                sessionChecking = false;
                showNotice(str);
            }

            @Override
            public void onError(Throwable th2) {
                String text;
                sessionChecking = false;
                if (th2 instanceof SocketTimeoutException) {
                    text = getString(R.string.connection_timeout);
                } else if (noNetworkShown) {
                    return;
                } else {
                    noNetworkShown = true;
                    text = getString(R.string.no_network);
                }
                showNotice(text);
            }

            @Override
            public void onSuccess(final String jsonData) {
                sessionChecking = false;
                // A response containing SESSEXPD anywhere is treated as an expired session: the
                // parser records it and the user is sent back to login.
                if (jsonData.contains("SESSEXPD")) {
                    ResponseParser.getInstance(MainActivity.this).parseSessionExpiry(jsonData);
                    showSessionExpired();
                    return;
                }
                // Building the HTML and parsing it with Jsoup run on a new background thread. That
                // thread writes parser.loginData.sessionId and may call autoLogin, so autoLogin
                // and showSessionExpired can run off the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ResponseParser parser = ResponseParser.getInstance(MainActivity.this);
                        String html = parser.buildHtml(jsonData);
                        if (html != null) {
                            Document doc = Jsoup.parse(html);
                            Element body = doc.body();
                            // Only a document with an element of id "table" is scanned. Every TD
                            // cell with id "SSID" sets sessionId, so when there are several such
                            // cells the last one wins, and when there are none the previous id
                            // stays.
                            if (doc.getElementById("table") != null) {
                                for (Element cell : body.getElementsByTag("TD")) {
                                    if (cell.attr("id").equals("SSID")) {
                                        String sessionId = cell.text();
                                        parser.loginData.sessionId = sessionId;
                                    }
                                }
                            }
                        }
                        // Connects the socket only when it is not already connected, after the id
                        // has been updated.
                        if (!WebSocketManager.getInstance(MainActivity.this).connected) {
                            autoLogin();
                        }
                    }
                }).start();
            }
        };
        api.enqueue(api.service.requestSocketSessionId());
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public final void applyStatusBar(boolean loginPage) {
        // Sets the status bar to the theme's header_bar_color on API 21 and later; older versions
        // keep their default colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(UiHelper.resolveThemeAttr(this, R.attr.header_bar_color));
        }
    }

    /**
     * Opens a full-screen chart over the current screen. The visible top is hidden in its own
     * transaction, then the chart is added to login_frame and pushed, so popFragment removes it
     * like any other entry. Nothing happens on an empty stack, and failures are only logged.
     */
    public final void showFullScreenChart(ChartQuote chart) {
        try {
            FullScreenChartFragment chartFragment = new FullScreenChartFragment();
            Fragment currentFragment;
            chartFragment.stockInfo = chart;
            if (fragmentStack != null && fragmentStack.size() > 0) {
                currentFragment = fragmentStack.lastElement();
                if (currentFragment != null && currentFragment.isAdded() && currentFragment.isVisible()) {
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.hide(currentFragment);
                    fragmentTransaction.commitAllowingStateLoss();
                }
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.add(R.id.login_frame, chartFragment);
                fragmentTransaction.show(chartFragment);
                fragmentStack.push(chartFragment);
                fragmentTransaction.commitAllowingStateLoss();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same steps as showFullScreenChart, used for a stock instead of a chart quote.
     */
    public final void showFullScreenStock(ChartQuote stock) {
        try {
            FullScreenChartFragment chartFragment = new FullScreenChartFragment();
            chartFragment.stockInfo = stock;
            Fragment currentFragment;
            if (fragmentStack != null && fragmentStack.size() > 0) {
                currentFragment = fragmentStack.lastElement();
                if (currentFragment != null && currentFragment.isAdded() && currentFragment.isVisible()) {
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.hide(currentFragment);
                    fragmentTransaction.commitAllowingStateLoss();
                }
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.add(R.id.login_frame, chartFragment);
                fragmentTransaction.show(chartFragment);
                fragmentStack.push(chartFragment);
                fragmentTransaction.commitAllowingStateLoss();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Opens the screen for a grid menu position; positions 0 to 16 follow the item order built in
     * ensureGridMenu. Every position except 0 and 16 needs a non-empty stack and does nothing when
     * its screen is already on top. showFragment clears the stack for these positions, so they
     * open as root screens; only position 5 passes 17, which keeps the stack.
     */
    public final void switchTab(int position) {
        final Fragment fragment;
        Fragment currentFragment;
        switch (position) {
            case 0:
                // The dashboard can open on an empty stack too. It returns early when the
                // dashboard is already on top.
                if (fragmentStack != null) {
                    if (fragmentStack.size() > 0) {
                        currentFragment = fragmentStack.lastElement();
                        if (currentFragment instanceof DashboardFragment) {
                            return;
                        }
                        fragment = new DashboardFragment();
                    } else {
                        fragment = new DashboardFragment();
                    }
                    showFragment(fragment, 0, false);
                }
                break;
            case 1:
                if (fragmentStack != null && fragmentStack.size() > 0) {
                    currentFragment = fragmentStack.lastElement();
                    if (!(currentFragment instanceof TopListFragment)) {
                        fragment = new TopListFragment();
                        showFragment(fragment, 1, false);
                    }
                }
                break;
            case 2:
                if (fragmentStack != null && fragmentStack.size() > 0) {
                    currentFragment = fragmentStack.lastElement();
                    if (!(currentFragment instanceof FavoriteFragment)) {
                        fragment = new FavoriteFragment();
                        showFragment(fragment, 2, false);
                    }
                }
                break;
            case 3:
                if (fragmentStack != null && fragmentStack.size() > 0) {
                    currentFragment = fragmentStack.lastElement();
                    if (!(currentFragment instanceof MarketSummaryFragment)) {
                        fragment = new MarketSummaryFragment();
                        showFragment(fragment, 3, false);
                    }
                }
                break;
            case 4:
                if (fragmentStack != null && fragmentStack.size() > 0) {
                    currentFragment = fragmentStack.lastElement();
                    if (!(currentFragment instanceof IndicesListingFragment)) {
                        fragment = new IndicesListingFragment();
                        showFragment(fragment, 4, false);
                    }
                }
                break;
            case 5:
                if (fragmentStack != null && fragmentStack.size() > 0) {
                    currentFragment = fragmentStack.lastElement();
                    if (!(currentFragment instanceof SearchFragment)) {
                        SearchFragment searchFragment = new SearchFragment();
                        // Search is shown with position 17, which showFragment does not treat as a
                        // root, so it opens above the current screen. Commits are asynchronous, so
                        // setting the listener right after this still comes before the fragment's
                        // lifecycle callbacks.
                        showFragment(searchFragment, 17, false);
                        setSearchMode(true);
                        searchFragment.listener = new SearchResultListener(this);
                    }
                }
                break;
            case 6:
                if (fragmentStack != null && fragmentStack.size() > 0) {
                    currentFragment = fragmentStack.lastElement();
                    if (!(currentFragment instanceof OrderStatusFragment)) {
                        fragment = new OrderStatusFragment();
                        showFragment(fragment, 6, false);
                    }
                }
                break;
            case 7:
                if (fragmentStack != null && fragmentStack.size() > 0) {
                    currentFragment = fragmentStack.lastElement();
                    if (!(currentFragment instanceof PortfoliosFragment)) {
                        fragment = new PortfoliosFragment();
                        showFragment(fragment, 7, false);
                    }
                }
                break;
            case 8:
                if (fragmentStack != null && fragmentStack.size() > 0) {
                    currentFragment = fragmentStack.lastElement();
                    if (!(currentFragment instanceof AccSummaryFragment)) {
                        fragment = new AccSummaryFragment();
                        showFragment(fragment, 8, false);
                    }
                }
                break;
            case 9:
                if (fragmentStack != null && fragmentStack.size() > 0) {
                    currentFragment = fragmentStack.lastElement();
                    if (!(currentFragment instanceof NewsFragment)) {
                        fragment = new NewsFragment();
                        showFragment(fragment, 9, false);
                    }
                }
                break;
            case 10:
                if (fragmentStack != null && fragmentStack.size() > 0) {
                    currentFragment = fragmentStack.lastElement();
                    if (!(currentFragment instanceof ClientSettlementFragment)) {
                        fragment = new ClientSettlementFragment();
                        showFragment(fragment, 10, false);
                    }
                }
                break;
            case 11:
                if (fragmentStack != null && fragmentStack.size() > 0) {
                    currentFragment = fragmentStack.lastElement();
                    if (!(currentFragment instanceof ContractNoteFragment)) {
                        fragment = new ContractNoteFragment();
                        showFragment(fragment, 11, false);
                    }
                }
                break;
            case 12:
                if (fragmentStack != null && fragmentStack.size() > 0) {
                    currentFragment = fragmentStack.lastElement();
                    if (!(currentFragment instanceof MessageFragment)) {
                        fragment = new MessageFragment();
                        showFragment(fragment, 12, false);
                    }
                }
                break;
            case 13:
                if (fragmentStack != null && fragmentStack.size() > 0) {
                    currentFragment = fragmentStack.lastElement();
                    if (!(currentFragment instanceof PaymentFragment)) {
                        fragment = PaymentFragment.newInstance(null, 1);
                        showFragment(fragment, 13, false);
                    }
                }
                break;
            case 14:
                if (fragmentStack != null && fragmentStack.size() > 0) {
                    currentFragment = fragmentStack.lastElement();
                    if (!(currentFragment instanceof WithdrawalFragment)) {
                        fragment = new WithdrawalFragment();
                        showFragment(fragment, 14, false);
                    }
                }
                break;
            case 15:
                if (fragmentStack != null && fragmentStack.size() > 0) {
                    currentFragment = fragmentStack.lastElement();
                    if (!(currentFragment instanceof SettingsFragment)) {
                        // The settings screen reports changes back to this activity through
                        // SettingsListener.
                        fragment = new SettingsFragment();
                        ((SettingsFragment) fragment).settingsListener = this;
                        showFragment(fragment, 15, false);
                    }
                }
                break;
            case 16:
                // Logout happens only after confirmation. The menu is closed first if it is open,
                // then logout(false) performs the full local logout once the server answers.
                confirmDialog = new ConfirmationDialog(this, new ConfirmationDialog.ConfirmationListener() {

                    @Override
                    public void onConfirm() {
                        if (gridMenuOpen) {
                            closeGridMenu();
                        }
                        logout(false);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                confirmDialog.title = getString(R.string.logout);
                confirmDialog.message = getString(R.string.logout_request);
                confirmDialog.show();
                break;
        }
    }

    /**
     * Replaces any showing notice with a new one that back and outside touches cannot cancel.
     */
    public void showNotice(String message) {
        try {
            if (noticeDialog != null && noticeDialog.isShowing()) {
                noticeDialog.dismiss();
            }
            noticeDialog = new NoticeDialog(this);
            noticeDialog.setCancelable(false);
            noticeDialog.setCanceledOnTouchOutside(false);
            noticeDialog.message = message;
            noticeDialog.listener = new NoticeDialog.NoticeListener() {

                @Override
                public void onOk() {
                    // OK on every notice from showNotice calls resetToLogin, which ends the
                    // session: locally when offline, through logout when online.
                    resetToLogin();
                }
            };
            noticeDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts polling only when logged in and the interval preference is a real interval, neither
     * streaming nor streaming off. The watcher is created once with the interval in effect at that
     * moment, and later calls only resume it; setRefreshMode is what changes its interval.
     */
    public final void startStreaming() {
        if (prefs == null) {
            prefs = SessionPrefs.getInstance(MainActivity.this);
        }
        if (!loggedOut && !prefs.getIntervals().equals(getString(R.string.streaming)) &&
                !prefs.getIntervals().equals(getString(R.string.streaming_off))) {
            if (streamWatcher == null) {
                followExchangeTime = true;
                // followExchangeTime is switched back on when polling starts, so MS messages again
                // update lastUpdateMillis.
                streamWatcher = new InactivityWatcher(this, this);
                streamWatcher.interval = prefs.getIntervals();
                streamWatcher.start();
            } else {
                streamWatcher.resumeWatcher();
            }
        }
    }

    /**
     * The minute5 watcher is created once per activity and resumed on later calls while logged in.
     * It is paused in onPause, onDestroy and resetToLogin.
     */
    public final void startMinuteTimer() {
        if (!loggedOut) {
            if (minuteWatcher == null) {
                minuteWatcher = new InactivityWatcher(this, this);
                minuteWatcher.interval = getString(R.string.minute5);
                minuteWatcher.start();
            } else {
                minuteWatcher.resumeWatcher();
            }
        }
    }

    /**
     * Connects the socket to the smisWs address in LoginData. With no login data or an empty
     * address, the session is treated as expired. Does nothing when the socket is already
     * connected.
     */
    public final void autoLogin() {
        if (!WebSocketManager.getInstance(MainActivity.this).connected) {
            if (ResponseParser.getInstance(this).getLoginData() != null && ResponseParser.getInstance(this).getLoginData().smisWs != null &&
                    ResponseParser.getInstance(this).getLoginData().smisWs.length() > 0) {
                WebSocketManager.getInstance(this).connect(ResponseParser.getInstance(this).getLoginData().smisWs);
            } else {
                showSessionExpired();
            }
        }
    }

    public final void stopStreaming() {
        if (WebSocketManager.getInstance(this).connected) {
            WebSocketManager.getInstance(MainActivity.this).close();
        }
    }

    /**
     * The header bar is shown when either part is requested and hidden only when neither is. The
     * account tab appears only when an account is selected; if none is, it keeps its previous
     * visibility. Example: (true, false) with an account shows the header and account tab and
     * hides the exchanges tab.
     */
    public void setHeaderVisibility(boolean accountVisible, boolean exchangesVisible) {
        if (accountVisible) {
            headerTab.setVisibility(View.VISIBLE);
            if (getSelectedAccount() != null) {
                accountTab.setVisibility(View.VISIBLE);
            }
        } else {
            accountTab.setVisibility(View.GONE);
        }

        if (exchangesVisible) {
            headerTab.setVisibility(View.VISIBLE);
            exchangesTab.setVisibility(View.VISIBLE);
        } else {
            exchangesTab.setVisibility(View.GONE);
        }

        if (!accountVisible && !exchangesVisible) {
            headerTab.setVisibility(View.GONE);
        }

        // The click listener that opens the account dialog is set again on every call with
        // accountVisible true.
        if (accountVisible) {
            accountTab.setOnClickListener(new DialogClickListener(this));
        }
    }

    @Override
    public void toggleGridMenu() {
        // elapsedRealtime is monotonic and ignores wall-clock changes. A second toggle within 1000
        // ms of the last accepted one is dropped; for example, taps at 5000 ms and 5800 ms leave
        // only the first.
        if (SystemClock.elapsedRealtime() - lastMenuToggle < 1000) return;
        lastMenuToggle = SystemClock.elapsedRealtime();
        // gridMenuOpen set means close, clear means
        // open.
        if (gridMenuOpen) {
            gridMenuOpen = false;
            closeGridMenu();
        } else {
            gridMenuOpen = true;
            try {
                if (gridMenuFragment == null) {
                    ensureGridMenu();
                }
                // The menu is added to menu_frame only when not already added, after the floating
                // menu and keyboard are hidden. getCurrentFocus returns null when no view has
                // focus; the resulting exception is caught and only logged.
                if (!gridMenuFragment.isAdded()) {
                    gridMenuOpen = true;
                    setFloatingVisible(false);
                    try {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                        if (imm != null)
                            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.add(R.id.menu_frame, gridMenuFragment);
                    fragmentTransaction.show(gridMenuFragment);
                    fragmentTransaction.commitAllowingStateLoss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String base64 = "";
        OfflineDepositFragment fragment;

        // Gallery pick: needs RESULT_OK and a data intent. The image is encoded and handed to the
        // deposit screen only when that screen is on top.
        if (requestCode == galleryRequestCode) {
            if (resultCode != RESULT_OK || data == null)
                return;
            if (fragmentStack.lastElement() instanceof OfflineDepositFragment) {
                fragment = (OfflineDepositFragment) fragmentStack.lastElement();
                base64 = encodeImage(data, galleryRequestCode);
                fragment.onImageUploaded(base64);
            }
        } else if (requestCode == cameraRequestCode) {
            // A camera capture is read from cameraImageUri, not from data, so only that uri has to
            // be set.
            if (resultCode != RESULT_OK || cameraImageUri == null)
                return;
            if (fragmentStack.lastElement() instanceof OfflineDepositFragment) {
                fragment = (OfflineDepositFragment) fragmentStack.lastElement();
                base64 = encodeImage(data, cameraRequestCode);
                fragment.onImageUploaded(base64);
            }
        } else if (requestCode == 321) {
            if (fragmentStack.lastElement() != null && fragmentStack.lastElement() instanceof OnlineDepositFragment && data != null) {
                OnlineDepositFragment onlineDepositFragment = (OnlineDepositFragment) fragmentStack.lastElement();
                if (resultCode == 0) {
                    String fromFragment = "";
                    if (onlineDepositFragment.settlementItems != null) {
                        fromFragment = "SETTLEMENT";
                        onlineDepositFragment.activity.onBackPressed();
                        onlineDepositFragment.activity.onBackPressed();
                        onlineDepositFragment.activity.onBackPressed();
                    } else {
                        fromFragment = "DEPOSIT";
                        onlineDepositFragment.activity.onBackPressed();
                        onlineDepositFragment.activity.onBackPressed();
                    }
                    PaymentStatusListingFragment fragment1 = PaymentStatusListingFragment.newInstance(fromFragment);
                    onlineDepositFragment.activity.showFragment(fragment1, -1, false);
                }
            }
            String message;
            // The toast is shown for result 0 or 1 whichever screen is on top; any other result
            // shows nothing.
            switch (resultCode) {
                case 0:
                    message = "Payment successful";
                    break;
                case 1:
                    message = "Payment Failed";
                    break;
                default:
                    return;
            }

            Toast.makeText(MainActivity.this, message, Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Back handling, in priority order: an open grid menu closes. Dashboard on top, or logged out,
     * exits the app only when the login fragment is added and otherwise does nothing. Full-screen
     * mode ignores back. A single screen goes back to the dashboard, and deeper stacks pop one
     * screen.
     */
    @Override
    public void onBackPressed() {
        if (gridMenuOpen) {
            closeGridMenu();
            setFloatingVisible(true);
            return;
        }
        // && binds tighter than ||, so this reads as (non-empty stack with the dashboard on top)
        // or loggedOut.
        if (fragmentStack != null && fragmentStack.size() > 0 && fragmentStack.lastElement() instanceof DashboardFragment || loggedOut) {
            LoginFragment loginFragment = (LoginFragment) getSupportFragmentManager().findFragmentByTag("LoginTag");
            if (loginFragment == null || !loginFragment.isAdded()) {
                return;
            }
            // System.exit(0) ends the whole process after finish, so static state such as
            // loggedOut starts fresh on the next launch.
            finish();
            System.exit(0);
        } else if (fullScreenMode) {
            return;
        } else if (fragmentStack != null && fragmentStack.size() <= 1) {
            setFloatingVisible(true);
            if (fragmentStack.size() != 0) {
                Fragment currentFragment = fragmentStack.lastElement();

                // Payment keeps a submenu inside one screen. When its first item is not "Deposit",
                // back rebuilds the top-level items and title instead of leaving; from the top
                // level it goes to the dashboard.
                if (currentFragment instanceof PaymentFragment) {
                    PaymentFragment defaultFragment = (PaymentFragment) currentFragment;
                    if (!defaultFragment.menuItems.get(0).equals("Deposit")) {

                        defaultFragment.menuItems.clear();
                        defaultFragment.addMenuItems();
                        if (defaultFragment.paymentAdapter != null)
                            defaultFragment.paymentAdapter.notifyDataSetChanged();
                        defaultFragment.activity.titleView.setText("Payment");
                    } else {
                        defaultFragment.activity.switchTab(0);
                    }
                } else {
                    // Leaving search from the root clears the text and leaves search mode before
                    // the dashboard opens.
                    if (currentFragment instanceof SearchFragment) {
                        searchInput.setText("");
                        setSearchMode(false);
                    }
                    switchTab(0);
                }
            }
        } else if (fragmentStack != null && fragmentStack.size() > 1) {
            // The top screen is the one popped. After the pop, the new top decides whether the
            // search bar stays.
            Fragment fragment = fragmentStack.lastElement();
            if (fragment instanceof SearchFragment) {
                searchInput.setText("");
            }
            popFragment(false);
            boolean isSearch = false;
            Fragment currentFragment = fragmentStack.lastElement();
            if (currentFragment instanceof SearchFragment) {
                isSearch = true;
                ((SearchFragment) currentFragment).hideResults();
            }
            final boolean finalIsSearch = isSearch;
            // Posted, so the search bar and floating menu change in a later main-thread message,
            // after this back press and its fragment transactions were queued.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    if (finalIsSearch) {
                        searchInput.setText("");
                        setFloatingVisible(false);
                        setSearchMode(true);
                    } else {
                        setFloatingVisible(true);
                        setSearchMode(false);
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancelSearch:
                onBackPressed();
                break;
            // Clearing on the search screen also hides the results and toggles the keyboard when
            // the field is focusable. It cancels a pending hideKeyboardRunnable, so no search runs
            // for the emptied text.
            case R.id.btnClear:
                searchInput.setText("");

                if (fragmentStack != null && fragmentStack.size() > 0 && fragmentStack.lastElement() instanceof SearchFragment) {
                    ((SearchFragment) fragmentStack.lastElement()).hideResults();
                    if (searchInput.isFocusable()) {
                        UiHelper.toggleKeyboard(this);
                        if (uiHandler != null)
                            uiHandler.removeCallbacks(hideKeyboardRunnable);
                        return;
                    }
                    return;
                }
                break;
            // The label uses minute precision ("hh:mm a") from exchangeTimeMillis, and the last
            // four characters, e.g. "0 pm", are uppercased. Only with followExchangeTime set does
            // the icon spin and the top screen reload through onTabSelected(2). The cast requires
            // the top screen to extend BaseFragment.
            case R.id.btnRefresh:
                SimpleDateFormat[] sdf = new SimpleDateFormat[]{new SimpleDateFormat("dd/MM/yyyy, hh:mm a")};
                String[] exchangeDateTimeStr = new String[]{sdf[0].format(exchangeTimeMillis)};
                String[] exchangeTimeStr = new String[]{exchangeDateTimeStr[0].substring(0, exchangeDateTimeStr[0].length() - 4)};
                String[] amPmStr = new String[]{exchangeDateTimeStr[0].substring(exchangeDateTimeStr[0].length() - 4, exchangeDateTimeStr[0].length())};
                String exchangeDateTimeText = exchangeTimeStr[0] + amPmStr[0].toUpperCase();
                if (exchangeTimeView != null) {
                    exchangeTimeView.setText(exchangeDateTimeText);
                }
                if (followExchangeTime) {
                    if (fragmentStack != null && fragmentStack.size() > 0) {
                        if (refreshIcon != null) {
                            refreshIcon.startAnimation(rotateAnim);
                        }
                        BaseFragment baseFragment = (BaseFragment) fragmentStack.lastElement();
                        baseFragment.onTabSelected(2);
                    }
                }
                break;
            // With no SearchFragment anywhere in the stack, a new one opens on top. When one is
            // already stacked, a stock screen directly above it goes back once and a trade screen
            // two above it goes back twice; other screens stay.
            case R.id.btnSearch:
                setFloatingVisible(false);
                boolean isSearch = false;
                if (fragmentStack != null) {
                    for (int i = 0; i < fragmentStack.size(); i++) {
                        Fragment fragment = fragmentStack.get(i);
                        if (fragment instanceof SearchFragment) {
                            isSearch = true;
                            break;
                        }
                    }
                }

                if (!isSearch) {
                    setSearchMode(true);

                    if (fragmentStack != null && fragmentStack.size() > 0 && !(fragmentStack.lastElement() instanceof SearchFragment)) {
                        SearchFragment searchFragment = new SearchFragment();
                        showFragment(searchFragment, 17, false);
                        setSearchMode(true);
                        searchFragment.listener = new SearchResultListener(MainActivity.this);
                        return;
                    }
                    return;
                }
                if (fragmentStack != null && fragmentStack.size() > 0) {
                    Fragment fragment = fragmentStack.lastElement();
                    if (fragment instanceof StockFragment) {
                        // A stock screen on top with a search below means the stack has at least
                        // two entries, so size - 2 is a valid index here.
                        if (fragmentStack.get(fragmentStack.size() - 2) instanceof SearchFragment) {
                            onBackPressed();
                        }
                    } else if (fragment instanceof TradeFragment) {
                        if (fragmentStack.get(fragmentStack.size() - 3) instanceof SearchFragment) {
                            for (int j = 0; j < 2; j++) {
                                onBackPressed();
                            }
                        }
                    }
                }
                break;
            case R.id.iconMenu:
                toggleGridMenu();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        noNetworkShown = false;

        // The refresh animation is set to repeat until clearAnimation is called on the icon.
        rotateAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_refresh);
        rotateAnim.setRepeatCount(Animation.INFINITE);

        titleView = (TextView) findViewById(R.id.title);
        toolbar = (RelativeLayout) findViewById(R.id.toolbar);
        exchangeTimeView = (TextView) findViewById(R.id.exchange_time);
        menuIcon = (ImageView) findViewById(R.id.iconMenu);
        refreshIcon = (ImageView) findViewById(R.id.btnRefresh);
        searchIcon = (ImageView) findViewById(R.id.btnSearch);
        cancelSearchIcon = (ImageView) findViewById(R.id.btnCancelSearch);
        toolbarLayout = (RelativeLayout) findViewById(R.id.toolbarLayout);
        searchLayout = (RelativeLayout) findViewById(R.id.searchLayout);
        searchInput = (EditText) findViewById(R.id.txt_search);
        searchInput.setTypeface(UiHelper.getInstance().getFont(this, "font/Roboto-Medium.ttf"));
        accountLabel = (TextView) findViewById(R.id.header_account_txt);
        clearButton = (TextView) findViewById(R.id.btnClear);
        loadingLayout = (RelativeLayout) findViewById(R.id.loadingLayout);

        // prefs is used here without a null check, so it must already be set when onCreate runs.
        // The stored interval decides between streaming and polling and whether the refresh icon
        // shows.
        final String refreshStyle = prefs.getIntervals();
        if (refreshStyle.equals(getString(R.string.streaming))) {
            streamingMode = true;
            setRefreshVisible(false);
        } else {
            streamingMode = false;
            setRefreshVisible(true);
        }

        headerTab = (RelativeLayout) findViewById(R.id.header_tab);
        exchangesTab = (RelativeLayout) findViewById(R.id.header_exchanges_tab);
        accountTab = (RelativeLayout) findViewById(R.id.header_account_tab);

        // Closes this instance when it was started by a launcher MAIN intent in a task that
        // already has another root activity, so a launcher tap does not stack a second copy.
        if (!isTaskRoot() && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER) && getIntent().getAction() != null &&
                getIntent().getAction().equals(Intent.ACTION_MAIN)) {
            finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Tears down what onResume set up: receivers, listeners, watchers, clock, timers and the
        // socket. The socket is closed on every pause, so a logged-in session reconnects on resume
        // through requestSocketSession, which calls autoLogin.
        inBackground = true;

        if (gridMenuOpen) {
            closeGridMenu();
            setFloatingVisible(true);
        }
        // Both receivers are unregistered together under the networkReceiver check, matching how
        // onResume registers them.
        if (networkReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(networkReceiver);
            unregisterReceiver(connectivityReceiver);
        }
        // mainState is dropped here and fetched again from MainState.getInstance in onResume.
        if (mainState != null) {
            mainState.listener = null;
            mainState = null;
        }
        WebSocketManager.getInstance(this).callback = null;
        if (streamWatcher != null) {
            streamWatcher.pause();
        }
        if (minuteWatcher != null) {
            minuteWatcher.pause();
        }
        if (clockTimer != null) {
            clockTimer.cancel();
            clockTimer = null;
        }
        TimerHolder.getInstance(this).cancelTimer();
        stopStreaming();
        // The top screen gets onRefresh on pause, settings excluded; clearFragments makes the same
        // call before removing a screen.
        if (fragmentStack != null && fragmentStack.size() > 0) {
            Fragment fragment = fragmentStack.lastElement();
            if (!(fragment instanceof SettingsFragment)) {
                ((BaseFragment) fragment).onRefresh();
            }
        }
        if (uiHandler != null) {
            uiHandler.removeCallbacks(hideKeyboardRunnable);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (fragmentStack == null) {
            fragmentStack = new Stack<>();
        }
        if (mainState == null) {
            mainState = MainState.getInstance(this);
        }
        // The socket message listener and callback point at this instance again after onPause
        // cleared the callback.
        WebSocketManager.getInstance(this).messageListener = new MainActivityHolder(this);
        WebSocketManager.getInstance(this).callback = this;
        searchInput.setOnTouchListener(new SearchTouchListener(this));
        searchInput.setOnEditorActionListener(new SearchEditorActionListener(this));
        if (searchTextWatcher == null) {
            searchTextWatcher = new SearchTextWatcher(this);
            searchInput.addTextChangedListener(searchTextWatcher);
        }
        menuIcon.setOnClickListener(this);
        searchIcon.setOnClickListener(this);
        cancelSearchIcon.setOnClickListener(this);
        refreshIcon.setOnClickListener(this);
        clearButton.setOnClickListener(this);

        inBackground = false;
        startStreaming();
        startMinuteTimer();

        if (networkReceiver != null) {
            // Register the receiver with the local broadcast manager
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
            BroadcastReceiver receiver = networkReceiver;
            IntentFilter filter = new IntentFilter("network_event");
            // Each registration adds a record for the receiver and for each filter action, so a
            // receiver has one record for every resume.
            broadcastManager.registerReceiver(receiver, filter);
            // The system connectivity broadcast goes to connectivityReceiver, which re-sends an
            // outage as the local "network_event".
            registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        if (mainState == null) {
            mainState = MainState.getInstance(this);
        }
        mainState.listener = this;
        WebSocketManager.getInstance(this).callback = this;
        // Full-screen mode locks the orientation to sensor landscape on resume; otherwise it is
        // portrait.
        if (fullScreenMode) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Offline: a logged-in user sees the notice once per outage, while a logged-out user sees
        // it on every resume along with the login screen.
        if (NetworkHelper.getNetworkStatus(this) == 0) {
            if (!loggedOut) {
                if (!noNetworkShown) {
                    noNetworkShown = true;
                    showNotice(getString(R.string.no_network));
                }
            } else {
                showNotice(getString(R.string.no_network));
                showLogin();
            }
        } else {
            // Online again: the no-network notice is dismissed, so it can be shown again on the
            // next outage.
            if (noNetworkShown) {
                noNetworkShown = false;
                noticeDialog.dismiss();
            }
            // Logged in without LoginData, the session cannot be used, so the app logs out.
            // Otherwise a session check starts unless one is already running, and the grid menu is
            // rebuilt or re-wired to this instance.
            if (!loggedOut) {
                if (ResponseParser.getInstance(this).getLoginData() == null) {
                    logout(false);
                    return;
                } else if (fragmentStack != null && fragmentStack.size() > 0) {
                    if (!inBackground && !loggedOut && !sessionChecking) {
                        sessionChecking = true;
                        requestSocketSession();
                    }
                    ensureGridMenu();
                } else {
                    showLogin();
                }
            } else {
                // Logged out: an existing login fragment is kept and only the floating menu is
                // hidden; otherwise the login screen is created.
                Fragment loginFragment = getSupportFragmentManager().findFragmentByTag("LoginTag");
                if (loginFragment != null) {
                    setFloatingVisible(false);
                } else {
                    showLogin();
                }
            }
        }
    }

    /**
     * Compress and encode image file
     *
     * @param data        picker result
     * @param requestCode camera / gallery capture
     * @return base64 encoded image string
     */
    public final String encodeImage(Intent data, int requestCode) {
        Bitmap bitmap;
        String imageStr = "";

        try {
            // The camera branch decodes from cameraImageUri; the gallery branch decodes from the
            // uri in the result intent.
            if (requestCode == cameraRequestCode) {
                if (cameraImageUri != null) {
                    bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), cameraImageUri);
                } else {
                    bitmap = null;
                }
            } else {
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
            }

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            long fileSize = 1024 * 1024 * 4; // 4MB
            int pixelCount = 1024 * 1024; // 1MP
            Bitmap resizedBitmap = bitmap;

            // Scaling happens only when the bitmap takes more than 4 MiB and has more than
            // 1,048,576 pixels. Each side is multiplied by sqrt(pixelCount / area), which keeps
            // the aspect ratio. Example: 4000x3000 at 4 bytes per pixel is 48,000,000 bytes;
            // factor 1,048,576 / 12,000,000 ≈ 0.0874, sqrt ≈ 0.2956, giving 1182x886 = 1,047,252
            // pixels.
            if (bitmap.getByteCount() > fileSize) {
                int oWidth = bitmap.getWidth(),
                        oHeight = bitmap.getHeight();
                if (oWidth * oHeight > pixelCount) {
                    double factor = (double) pixelCount / (double) (oWidth * oHeight);
                    int nWidth = (int) Math.floor(oWidth * Math.sqrt(factor)),
                            nHeight = (int) Math.floor(oHeight * Math.sqrt(factor));
                    resizedBitmap = Bitmap.createScaledBitmap(bitmap, nWidth, nHeight, true);
                }
            }

            // The original is recycled only when a scaled copy has replaced it, so the bitmap that
            // is still compressed next is never recycled.
            if (resizedBitmap != bitmap) {
                bitmap.recycle();
            }

            resizedBitmap.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, byteArrayOutputStream);
            byte[] bytes = byteArrayOutputStream.toByteArray();
            // NO_WRAP gives a single base64 line with no line breaks. An IOException yields the
            // empty string instead.
            imageStr = Base64.encodeToString(bytes, Base64.NO_WRAP);
            return imageStr;
        } catch (IOException e) {
            e.printStackTrace();
            return imageStr;
        }
    }

    /**
     * Builds the header account label and the account picker from LoginData. Each row is {"code -
     * name", code, "1" or "0"}, with "1" marking selectedAccountIndex; for example, index 1 of two
     * accounts gives rows ending in "0" then "1". With no accounts the account tab is hidden, and
     * with no LoginData nothing changes.
     */
    public final void loadAccounts() {
        LoginData loginData = ResponseParser.getInstance(this).getLoginData();
        if (loginData != null) {
            accounts = loginData.getAccounts();
            ArrayList<String[]> accountStr = new ArrayList<>();
            if (accounts != null && accounts.size() > 0) {
                for (int i = 0; i < accounts.size(); i++) {
                    AccountInfo accountInfo = accounts.get(i);
                    String isSelected = i == selectedAccountIndex ? "1" : "0";
                    accountStr.add(new String[]{accountInfo.clientCode + " - " +
                            accountInfo.clientName, accountInfo.clientCode, isSelected});
                }
                accountLabel.setText(accounts.get(selectedAccountIndex).clientCode);
                accountDialog = new OptionListDialog(3, this, accountStr, new OptionListDialog.OptionListener() {
                    @Override
                    public void onItemSelected(int position, String[] data) {
                        accountDialog.dismiss();
                        if (fragmentStack != null && fragmentStack.size() > 0) {
                            Fragment curFragment = fragmentStack.lastElement();
                            // On the settlement listing and deposit screens, an account is
                            // accepted only when marginAccount and depositAllowed are both "Y", in
                            // any case. Otherwise a notice is shown and the previous selection
                            // stays.
                            if ((curFragment instanceof SettlementListingFragment || curFragment instanceof OnlineDepositFragment ||
                                    curFragment instanceof OfflineDepositFragment) && (
                                    !accounts.get(position).marginAccount.equalsIgnoreCase("Y") ||
                                            !accounts.get(position).depositAllowed.equalsIgnoreCase("Y"))) {
                                try {
                                    NoticeDialog marginNotice = new NoticeDialog(MainActivity.this);
                                    marginNotice.setCancelable(false);
                                    marginNotice.setCanceledOnTouchOutside(false);
                                    marginNotice.message = "External Margin Account is not allow for deposit & settlement.";
                                    marginNotice.listener = new NoOpFocusListener(MainActivity.this);
                                    marginNotice.show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                return;
                            }
                            // After the switch, the top screen reloads its data for the new
                            // account; screens not listed here keep what they show.
                            accountLabel.setText(accounts.get(position).clientCode);
                            selectedAccountIndex = position;
                            if (curFragment instanceof OrderStatusFragment) {
                                OrderStatusFragment orderFragment = (OrderStatusFragment) curFragment;
                                // A running refresh thread is paused before loadOrders(0) reloads
                                // the list.
                                if (orderFragment.refreshThread != null) {
                                    orderFragment.refreshThread.pause();
                                    orderFragment.reloading = false;
                                }
                                orderFragment.reloading = true;
                                orderFragment.loadOrders(0);
                            } else if (curFragment instanceof TradeFragment) {
                                TradeFragment orderFragment = (TradeFragment) curFragment;
                                if (orderFragment.activity.getSelectedAccount() != null) {
                                    orderFragment.accountInfo = orderFragment.activity.getSelectedAccount();
                                    orderFragment.requestTradingLimit();
                                }
                            } else if (curFragment instanceof PortfoliosFragment) {
                                PortfoliosFragment portfoliosFragment = (PortfoliosFragment) curFragment;
                                portfoliosFragment.showPortfolio();
                            } else if (curFragment instanceof DashboardFragment) {
                                // The dashboard reloads indices only when its favorite store has
                                // the view-orders type. It reloads its portfolio data, after
                                // pausing its streaming, only when it has a portfolio widget.
                                DashboardFragment dashboardFragment = (DashboardFragment) curFragment;
                                boolean hasVoPerm = dashboardFragment.favoriteStore != null &&
                                        dashboardFragment.favoriteStore.hasType(dashboardFragment.getString(R.string.type_vieworders));
                                if (hasVoPerm) {
                                    dashboardFragment.requestIndices();
                                }
                                boolean hasHdPerm = dashboardFragment.hasPortfolioWidget();
                                if (hasHdPerm) {
                                    dashboardFragment.pauseStreaming();
                                    dashboardFragment.requestPortfolioData();
                                }
                            } else if (curFragment instanceof ContractNoteFragment) {
                                ContractNoteFragment fragment = (ContractNoteFragment) curFragment;
                                // The lists are emptied before reloading, so rows from the
                                // previous account do not remain.
                                if (fragment.contractNotes != null && fragment.contractNotes.size() > 0) {
                                    fragment.contractNotes.clear();
                                }
                                fragment.loadContractNotes();
                            } else if (curFragment instanceof ClientSettlementFragment) {
                                ClientSettlementFragment fragment = (ClientSettlementFragment) curFragment;
                                if (fragment.statements != null && fragment.statements.size() > 0) {
                                    fragment.statements.clear();
                                }
                                fragment.loadStatements();
                            } else if (curFragment instanceof SettlementListingFragment) {
                                SettlementListingFragment fragment = (SettlementListingFragment) curFragment;
                                fragment.loadSettlements();
                            } else if (curFragment instanceof PaymentStatusListingFragment) {
                                PaymentStatusListingFragment fragment = (PaymentStatusListingFragment) curFragment;
                                fragment.loadStatusList();
                            } else if (curFragment instanceof CashWithdrawalFragment) {
                                CashWithdrawalFragment fragment = (CashWithdrawalFragment) curFragment;
                                fragment.loadClientInfo();
                            } else if (curFragment instanceof OnlineDepositFragment) {
                                OnlineDepositFragment fragment = (OnlineDepositFragment) curFragment;
                                fragment.loadAvailableLimit();
                            } else if (curFragment instanceof CashWithdrawStatusListingFragment) {
                                CashWithdrawStatusListingFragment fragment = (CashWithdrawStatusListingFragment) curFragment;
                                fragment.loadWithdrawStatusList();
                            } else if (curFragment instanceof PaymentFragment) {
                                PaymentFragment fragment = (PaymentFragment) curFragment;
                                fragment.addMenuItems();
                            }
                        } else {
                            // With no screen on the stack, only the label and index change.
                            accountLabel.setText(accounts.get(position).clientCode);
                            selectedAccountIndex = position;
                        }
                    }

                    @Override
                    public void onInputSubmitted(String name) {

                    }
                });
                accountDialog.title = getResources().getString(R.string.account);
            } else {
                accountTab.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The menu fragment is a shared static instance. Its items are built only when gridMenuFragment is
     * null, and their order must match the positions handled in switchTab.
     */
    public final void ensureGridMenu() {
        // Items are built only on the first call after gridMenuFragment was set to null (by
        // logout, resetToLogin or onDestroy). The static instance itself survives and keeps its
        // items.
        if (gridMenuFragment == null) {
            if (GridMenuFragment.instance == null) {
                GridMenuFragment.instance = new GridMenuFragment();
            }
            gridMenuFragment = GridMenuFragment.instance;
            ArrayList<GridMenuItem> items = new ArrayList<>();
            items.add(new GridMenuItem(getString(R.string.dashboard), UiHelper.resolveThemeResource(this, R.attr.menu_dashboard)));
            items.add(new GridMenuItem(getString(R.string.toplists), UiHelper.resolveThemeResource(this, R.attr.menu_toplist)));
            items.add(new GridMenuItem(getString(R.string.favorites), UiHelper.resolveThemeResource(this, R.attr.menu_favourite)));
            items.add(new GridMenuItem(getString(R.string.market), UiHelper.resolveThemeResource(this, R.attr.menu_market)));
            items.add(new GridMenuItem(getString(R.string.indices), UiHelper.resolveThemeResource(this, R.attr.menu_indicies)));
            items.add(new GridMenuItem(getString(R.string.stock), UiHelper.resolveThemeResource(this, R.attr.menu_stock)));
            items.add(new GridMenuItem(getString(R.string.order_status), UiHelper.resolveThemeResource(this, R.attr.menu_orderstatus)));
            items.add(new GridMenuItem(getString(R.string.portfolio), UiHelper.resolveThemeResource(this, R.attr.menu_portfolio)));
            items.add(new GridMenuItem(getString(R.string.acc_summary), UiHelper.resolveThemeResource(this, R.attr.menu_accsumary)));
            items.add(new GridMenuItem(getString(R.string.news), UiHelper.resolveThemeResource(this, R.attr.menu_news)));
            items.add(new GridMenuItem(getString(R.string.client_statement), UiHelper.resolveThemeResource(this, R.attr.menu_csettlement)));
            items.add(new GridMenuItem(getString(R.string.contract_note), UiHelper.resolveThemeResource(this, R.attr.menu_contract_note)));
            items.add(new GridMenuItem(getString(R.string.message), UiHelper.resolveThemeResource(this, R.attr.menu_message)));
            items.add(new GridMenuItem(getString(R.string.payment), UiHelper.resolveThemeResource(this, R.attr.menu_payment)));
            items.add(new GridMenuItem(getString(R.string.withdrawal), UiHelper.resolveThemeResource(this, R.attr.menu_withdrawl)));
            items.add(new GridMenuItem(getString(R.string.settings), UiHelper.resolveThemeResource(this, R.attr.menu_setting)));
            items.add(new GridMenuItem(getString(R.string.logout), UiHelper.resolveThemeResource(this, R.attr.menu_logout)));
            gridMenuFragment.menuItems = items;
        }
        // The listeners are set on every call, so the shared instance calls back into the current
        // activity. Each grid position maps to the switchTab position with the same number.
        gridMenuFragment.gridMenuListener = new GridMenuFragment.GridMenuListener() {
            @Override
            public void onGridMenuListener(int position) {
                switch (position) {
                    case 0:
                        switchTab(0);
                        break;
                    case 1:
                        switchTab(1);
                        break;
                    case 2:
                        switchTab(2);
                        break;
                    case 3:
                        switchTab(3);
                        break;
                    case 4:
                        switchTab(4);
                        break;
                    case 5:
                        switchTab(5);
                        break;
                    case 6:
                        switchTab(6);
                        break;
                    case 7:
                        switchTab(7);
                        break;
                    case 8:
                        switchTab(8);
                        break;
                    case 9:
                        switchTab(9);
                        break;
                    case 10:
                        switchTab(10);
                        break;
                    case 11:
                        switchTab(11);
                        break;
                    case 12:
                        switchTab(12);
                        break;
                    case 13:
                        switchTab(13);
                        break;
                    case 14:
                        switchTab(14);
                        break;
                    case 15:
                        switchTab(15);
                        break;
                    case 16:
                        switchTab(16);
                        break;
                }
            }
        };
        // Dismissal from inside the menu removes it and restores the floating menu unless search
        // is on top. It reads the top of fragmentStack, so it expects a non-empty stack.
        gridMenuFragment.dismissListener = new GridMenuFragment.DismissListener() {
            @Override
            public void onDismissListener() {
                gridMenuOpen = false;
                if (gridMenuFragment != null && gridMenuFragment.isAdded()) {
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    if (gridMenuFragment.isVisible()) {
                        fragmentTransaction.hide(gridMenuFragment);
                    }
                    fragmentTransaction.remove(gridMenuFragment);
                    fragmentTransaction.commitAllowingStateLoss();
                    Fragment fragment = fragmentStack.get(fragmentStack.size() - 1);
                    if (fragment instanceof SearchFragment) {
                        setFloatingVisible(false);
                    } else {
                        setFloatingVisible(true);
                    }
                }
            }
        };
    }

    /**
     * Shows the login screen in login_frame under the tag "LoginTag", reusing an existing fragment
     * so only one login fragment exists. It is never pushed on fragmentStack. It also resets the
     * account index and hides the toolbar, the header and the floating menu.
     */
    public final void showLogin() {

        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.GONE);
        }
        selectedAccountIndex = 0;
        LoginFragment loginFragment = (LoginFragment) getSupportFragmentManager().findFragmentByTag("LoginTag");
        if (loginFragment == null) {
            loginFragment = new LoginFragment();
        }
        // The callback is set on a reused fragment too, so it points at this instance.
        loginFragment.loginCallback = this;
        showFragment(loginFragment, -1, true);
        setFloatingVisible(false);
        applyStatusBar(true);
        if (toolbar != null && toolbar.getVisibility() == View.VISIBLE) {
            toolbar.setVisibility(View.GONE);
        }
        if (headerTab != null && headerTab.getVisibility() == View.VISIBLE) {
            headerTab.setVisibility(View.GONE);
        }
    }

    /**
     * Show change password dialog
     */
    public void showChangePasswordDialog(final String userId, final boolean firstLogin) {
        changePasswordDialog = new ChangePasswordDialog(this, new ChangePasswordDialog.ChangePasswordListener() {
            @Override
            public void onPasswordChanged(String oldPassword, String newPassword) {
                // Progress shows first. Replies are handled by ChangePasswordRetryCallback for the
                // first-login path and by ChangePasswordCallback otherwise.
                changePasswordDialog.setProgressVisible(true);
                // On first login, the forgot-password change request is sent with the user id and
                // the new password passed through DateFormatter.encrypt with R.string.EN_KEY; the old password is
                // not sent.
                if (firstLogin) {
                    TradingApi api = new TradingApi(MainActivity.this, 1);
                    ChangePasswordRetryCallback retryCallback = new ChangePasswordRetryCallback(MainActivity.this);
                    HashMap fields = new HashMap();
                    fields.put("u", userId);
                    fields.put("p", DateFormatter.encrypt(newPassword, api.context.getString(R.string.EN_KEY)));
                    api.callback = retryCallback;
                    api.enqueue(api.service.requestForgotChangePassword(fields));
                } else {
                    new TradingApi(MainActivity.this, 1).changePassword(userId, oldPassword, newPassword, new ChangePasswordCallback(MainActivity.this));
                }
            }
        });
        changePasswordDialog.show();

        // On first login, the current-password field is reused to show the user id as read-only
        // text with its label changed. This is done after show(), and only when noteView is
        // non-null.
        if (firstLogin) {
            ChangePasswordDialog dialog = changePasswordDialog;
            if (dialog.noteView != null) {
                dialog.noteView.setVisibility(View.VISIBLE);
                dialog.passwordLabel.setText("User ID");
                dialog.currentPassword.setInputType(InputType.TYPE_CLASS_TEXT);
                dialog.currentPassword.setText(userId);
                dialog.currentPassword.setEnabled(false);
            }
        }
    }

    /**
     * Returns the account at selectedAccountIndex, or null when there are no accounts. The index
     * is not range-checked, so it must stay below accounts.size().
     */
    public AccountInfo getSelectedAccount() {
        if (accounts != null && accounts.size() > 0) {
            return accounts.get(selectedAccountIndex);
        }
        return null;
    }

    /**
     * Classic style hides the floating menu and shows the toolbar menu icon. Any other style
     * enables the floating menu, shows it when enabled and hides the icon. The last call makes the
     * floating menu visible in every style except classic.
     */
    public void applyMenuStyle() {
        if (prefs == null) {
            prefs = SessionPrefs.getInstance(MainActivity.this);
        }
        boolean enableHover = true;
        if (prefs.getMenuStyle().equals(getString(R.string.classic_opt))) {
            releaseFloating();
            setFloatingEnabled(false);
            menuIcon.setVisibility(View.VISIBLE);
            enableHover = false;
        } else {
            setFloatingEnabled(true);
            if (floatingEnabled) {
                AppHelper.showFloatingMenu(MainActivity.this);
                AppHelper.floatingMenuListener = new DateFormatCallback(MainActivity.this);
            }
            menuIcon.setVisibility(View.GONE);
        }
        setFloatingVisible(enableHover);
    }

    /**
     * Applies a new refresh preference. Streaming runs the clock from the exchange time, and
     * streaming_off stops both the clock and the watcher. Any other value is a polling interval
     * for streamWatcher, which is created on first use or gets the new interval and resumes. The
     * refresh icon is hidden in all three cases.
     */
    public void setRefreshMode(String style) {
        if (style.equals(getString(R.string.streaming))) {
            // startClock runs before clockMillis is set; the first tick comes one second later, so
            // it already counts from the new exchange time.
            startClock();
            streamingMode = true;
            followExchangeTime = false;
            synchronized (this) {
                clockMillis = exchangeTimeMillis;
            }
            // The watcher is paused, not discarded, so choosing a polling interval later resumes
            // it.
            if (streamWatcher != null) {
                streamWatcher.pause();
            }
        } else if (style.equals(getString(R.string.streaming_off))) {
            // With followExchangeTime off, MS messages no longer move lastUpdateMillis and the
            // refresh button only rewrites the label.
            streamingMode = false;
            followExchangeTime = false;
            if (clockTimer != null) {
                clockTimer.cancel();
                clockTimer.purge();
                clockTimer = null;
            }
            if (streamWatcher != null) {
                streamWatcher.pause();
            }
        } else {
            streamingMode = false;
            if (clockTimer != null) {
                clockTimer.cancel();
                clockTimer.purge();
                clockTimer = null;
            }
            if (streamWatcher == null) {
                streamWatcher = new InactivityWatcher(this, this);
                streamWatcher.interval = style;
                streamWatcher.start();
                // A newly created watcher also shows the latest exchange time as the last update
                // time.
                lastUpdateMillis = exchangeTimeMillis;
                followExchangeTime = true;
                updateExchangeLabel();
            } else {
                streamWatcher.interval = style;
                streamWatcher.resumeWatcher();
            }
        }
        setRefreshVisible(false);
    }

    /**
     * Show target fragment
     */
    public void showFragment(Fragment fragment, int position, boolean isLoginFragment) {
        try {
            if (!isFinishing()) {
                Fragment currentFragment;

                if (fragmentStack != null && fragmentStack.size() > 0) {
                    // Positions -1 and 17 stack the new screen on top. Any other position is a
                    // root screen and clears the stack first, after which the hide below finds
                    // nothing to hide.
                    if (position != -1 && position != 17) {
                        clearFragments();
                    }
                    if (fragmentStack.size() > 0) {
                        currentFragment = fragmentStack.lastElement();
                        if (currentFragment != null) {
                            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                            fragmentTransaction.hide(currentFragment);
                            fragmentTransaction.commitAllowingStateLoss();
                        }
                    }
                }

                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                // The login fragment goes into login_frame with its tag and is added only once. It
                // is not pushed and does not change the title.
                if (isLoginFragment) {
                    if (!fragment.isAdded()) {
                        fragmentTransaction.add(R.id.login_frame, fragment, "LoginTag");
                    }
                } else {
                    fragmentTransaction.add(R.id.main_frame, fragment);
                }
                fragmentTransaction.show(fragment);
                fragmentTransaction.commitAllowingStateLoss();
                // Regular screens go into main_frame and are pushed, then the toolbar is updated
                // from the new top.
                if (!isLoginFragment) {
                    fragmentStack.push(fragment);
                    updateTitle();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The toast is posted to the main looper, so this can be called from the worker thread in
     * requestSocketSession. resetToLogin then runs on the UI thread.
     */
    public void showSessionExpired() {
        new Handler(Looper.getMainLooper()).post(new SessionExpiredToast(this));
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                resetToLogin();
            }
        });
    }

    /**
     * Shows or hides the refresh icon and moves the search icon. When shown, the search icon sits
     * left of the refresh icon at 25sdp square with a 5sdp right margin; when hidden, it aligns to
     * the parent's right edge. Showing starts the spin and hiding stops it. Nothing changes when
     * refreshIcon is null.
     */
    public void setRefreshVisible(boolean visible) {
        RelativeLayout.LayoutParams layoutParams;
        if (visible) {
            if (refreshIcon != null) {
                refreshIcon.startAnimation(rotateAnim);
            } else {
                return;
            }
            refreshIcon.setVisibility(View.VISIBLE);
            layoutParams = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen._25sdp),
                    (int) getResources().getDimension(R.dimen._25sdp));
            layoutParams.rightMargin = (int) getResources().getDimension(R.dimen._5sdp);
            layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.btnRefresh);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        } else {
            if (refreshIcon != null) {
                refreshIcon.clearAnimation();
            } else {
                return;
            }
            refreshIcon.setVisibility(View.GONE);
            layoutParams = (RelativeLayout.LayoutParams) searchIcon.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        searchIcon.setLayoutParams(layoutParams);

    }

    /**
     * Writes lastUpdateMillis to the header at minute precision, uppercasing the last four
     * characters, so "0 pm" reads "0 PM".
     */
    public final void updateExchangeLabel() {
        SimpleDateFormat[] sdf = new SimpleDateFormat[]{new SimpleDateFormat("dd/MM/yyyy, hh:mm a")};
        String exchangeDateTimeStr = sdf[0].format(lastUpdateMillis);
        String exchangeTimeStr = exchangeDateTimeStr.substring(0, exchangeDateTimeStr.length() - 4);
        String amPmStr = exchangeDateTimeStr.substring(exchangeDateTimeStr.length() - 4, exchangeDateTimeStr.length());
        String exchangeDateTimeText = exchangeTimeStr + amPmStr.toUpperCase();
        if (exchangeTimeView != null) {
            exchangeTimeView.setText(exchangeDateTimeText);
        }
    }

    /**
     * inSearchMode marks search mode here. Each branch runs only on a real change, so repeated
     * calls do nothing.
     */
    public final void setSearchMode(boolean searchMode) {
        if (searchMode) {
            if (!inSearchMode) {
                inSearchMode = true;
                searchInput.requestFocus();
                setHeaderVisibility(false, false);
                searchLayout.setVisibility(View.VISIBLE);
                toolbarLayout.setVisibility(View.GONE);
                UiHelper.toggleKeyboard(this);
            }
        } else {
            if (inSearchMode) {
                inSearchMode = false;
                searchLayout.setVisibility(View.GONE);
                toolbarLayout.setVisibility(View.VISIBLE);
                UiHelper.hideKeyboard(this, searchInput);
            }
        }
    }

    /**
     * Sets the toolbar for the top screen: title, search icon, refresh icon and header account
     * tab. Screens with live prices show the refresh icon only when the interval is not streaming,
     * and screens that depend on one account show the account tab. Some screens set no title and
     * keep the previous one.
     */
    public final void updateTitle() {

        if (prefs == null) {
            prefs = SessionPrefs.getInstance(MainActivity.this);
        }

        if (fragmentStack != null && fragmentStack.size() > 0) {
            Fragment currentFragment = fragmentStack.lastElement();
            if (currentFragment instanceof IndicesListingFragment) {
                titleView.setText(getString(R.string.indices));
                searchIcon.setVisibility(View.VISIBLE);
                if (prefs.getIntervals().equals(getString(R.string.streaming))) {
                    setRefreshVisible(false);
                } else {
                    setRefreshVisible(true);
                }
                setHeaderVisibility(false, false);
            } else if (currentFragment instanceof DashboardFragment) {
                titleView.setText(getString(R.string.dashboard));
                searchIcon.setVisibility(View.VISIBLE);
                if (prefs.getIntervals().equals(getString(R.string.streaming))) {
                    setRefreshVisible(false);
                } else {
                    setRefreshVisible(true);
                }
                setHeaderVisibility(true, false);
            } else if (currentFragment instanceof IndicesFragment) {
                titleView.setText(getString(R.string.indices));
                searchIcon.setVisibility(View.VISIBLE);
                if (prefs.getIntervals().equals(getString(R.string.streaming))) {
                    setRefreshVisible(false);
                } else {
                    setRefreshVisible(true);
                }
                setHeaderVisibility(false, false);
            } else if (currentFragment instanceof TopListFragment) {
                titleView.setText(getString(R.string.toplists));
                searchIcon.setVisibility(View.VISIBLE);
                if (prefs.getIntervals().equals(getString(R.string.streaming))) {
                    setRefreshVisible(false);
                } else {
                    setRefreshVisible(true);
                }
                setHeaderVisibility(false, false);
            } else if (currentFragment instanceof MarketSummaryFragment) {
                titleView.setText(getString(R.string.market_summary));
                searchIcon.setVisibility(View.VISIBLE);
                setRefreshVisible(false);
                setHeaderVisibility(false, false);
            } else if (currentFragment instanceof MarketSummaryListingFragment || currentFragment instanceof MktSummaryDetailFragment) {
                searchIcon.setVisibility(View.VISIBLE);
                setRefreshVisible(false);
                setHeaderVisibility(false, false);
            } else if (currentFragment instanceof SettingsFragment) {
                titleView.setText(getString(R.string.settings));
                searchIcon.setVisibility(View.VISIBLE);
                setRefreshVisible(false);
                setHeaderVisibility(false, false);
            } else if (currentFragment instanceof StockFragment) {
                titleView.setText(getString(R.string.stock));
                searchIcon.setVisibility(View.VISIBLE);
                if (prefs.getIntervals().equals(getString(R.string.streaming))) {
                    setRefreshVisible(false);
                } else {
                    setRefreshVisible(true);
                }
                setHeaderVisibility(false, false);
            } else if (currentFragment instanceof NewsFragment) {
                titleView.setText(getString(R.string.news));
                searchIcon.setVisibility(View.VISIBLE);
                setRefreshVisible(false);
                setHeaderVisibility(false, false);
            } else if (currentFragment instanceof NewsDetailFragment) {
                titleView.setText(getString(R.string.news));
                searchIcon.setVisibility(View.INVISIBLE);
                setRefreshVisible(false);
                setHeaderVisibility(false, false);
            } else if (currentFragment instanceof FavoriteFragment) {
                titleView.setText(getString(R.string.favorites));
                searchIcon.setVisibility(View.VISIBLE);
                if (prefs.getIntervals().equals(getString(R.string.streaming))) {
                    setRefreshVisible(false);
                } else {
                    setRefreshVisible(true);
                }
                setHeaderVisibility(false, false);
            } else if (currentFragment instanceof TradeFragment) {
                titleView.setText(getString(R.string.trade));
                searchIcon.setVisibility(View.VISIBLE);
                if (prefs.getIntervals().equals(getString(R.string.streaming))) {
                    setRefreshVisible(false);
                } else {
                    setRefreshVisible(true);
                }
                setHeaderVisibility(true, false);
            } else if (currentFragment instanceof OrderPreviewFragment) {
                titleView.setText(getString(R.string.order_preview));
                setRefreshVisible(false);
                searchIcon.setVisibility(View.INVISIBLE);
                setHeaderVisibility(false, false);
            } else if (currentFragment instanceof OrderStatusFragment) {
                titleView.setText(getString(R.string.order_status));
                searchIcon.setVisibility(View.VISIBLE);
                if (prefs.getIntervals().equals(getString(R.string.streaming))) {
                    setRefreshVisible(false);
                } else {
                    setRefreshVisible(true);
                }
                setHeaderVisibility(true, false);
            } else if (currentFragment instanceof AccSummaryFragment) {
                titleView.setText(getString(R.string.account_summary));
                searchIcon.setVisibility(View.VISIBLE);
                setRefreshVisible(false);
                setHeaderVisibility(false, false);
            } else if (currentFragment instanceof PortfoliosFragment) {
                titleView.setText(getString(R.string.portfolio));
                searchIcon.setVisibility(View.VISIBLE);
                if (prefs.getIntervals().equals(getString(R.string.streaming))) {
                    setRefreshVisible(false);
                } else {
                    setRefreshVisible(true);
                }
                setHeaderVisibility(true, false);
            } else if (currentFragment instanceof PortfoliosDetailFragment) {
                titleView.setText(getString(R.string.portfolio));
                searchIcon.setVisibility(View.VISIBLE);
                if (prefs.getIntervals().equals(getString(R.string.streaming))) {
                    setRefreshVisible(false);
                } else {
                    setRefreshVisible(true);
                }
                setHeaderVisibility(false, false);
            } else if (currentFragment instanceof OrderStatusListingFragment) {
                searchIcon.setVisibility(View.VISIBLE);
                setRefreshVisible(false);
                setHeaderVisibility(false, false);
            } else if (currentFragment instanceof SearchFragment) {
                // The search screen returns early and leaves the title as it was.
                searchIcon.setVisibility(View.VISIBLE);
                setHeaderVisibility(false, false);
                setRefreshVisible(false);
                return;
            } else if (currentFragment instanceof OrderStatusDetailFragment) {
                searchIcon.setVisibility(View.VISIBLE);
                if (prefs.getIntervals().equals(getString(R.string.streaming))) {
                    setRefreshVisible(false);
                } else {
                    setRefreshVisible(true);
                }
                setHeaderVisibility(false, false);
            } else if (currentFragment instanceof AboutUsFragment) {
                searchIcon.setVisibility(View.VISIBLE);
                setRefreshVisible(false);
                setHeaderVisibility(false, false);
            } else if (currentFragment instanceof ContractNoteFragment) {
                titleView.setText(getString(R.string.contract_note));
                searchIcon.setVisibility(View.VISIBLE);
                setRefreshVisible(false);
                setHeaderVisibility(true, false);
            } else if (currentFragment instanceof ClientSettlementFragment) {
                titleView.setText(getString(R.string.client_statement));
                searchIcon.setVisibility(View.VISIBLE);
                setRefreshVisible(false);
                setHeaderVisibility(true, false);
            } else if (currentFragment instanceof ClientSettlementDetailFragment) {
                titleView.setText(getString(R.string.client_statement));
                searchIcon.setVisibility(View.VISIBLE);
                setRefreshVisible(false);
                setHeaderVisibility(false, false);
            } else if (currentFragment instanceof ContractNoteDetailFragment) {
                titleView.setText(getString(R.string.contract_note));
                searchIcon.setVisibility(View.VISIBLE);
                setRefreshVisible(false);
                setHeaderVisibility(false, false);
            } else if (currentFragment instanceof MessageFragment) {
                titleView.setText(getString(R.string.message));
                searchIcon.setVisibility(View.VISIBLE);
                setRefreshVisible(false);
                setHeaderVisibility(false, false);
            } else if (currentFragment instanceof PaymentStatusInfoFragment) {
                titleView.setText(getString(R.string.payment_status_info));
                searchIcon.setVisibility(View.VISIBLE);
                setRefreshVisible(false);
                setHeaderVisibility(true, false);
            } else if (currentFragment instanceof PaymentStatusListingFragment) {
                titleView.setText(getString(R.string.payment_status));
                searchIcon.setVisibility(View.VISIBLE);
                setRefreshVisible(false);
                setHeaderVisibility(true, false);
            } else if (currentFragment instanceof SettlementListingFragment) {
                titleView.setText(getString(R.string.settlement));
                searchIcon.setVisibility(View.VISIBLE);
                setRefreshVisible(false);
                setHeaderVisibility(true, false);
            } else if (currentFragment instanceof SettlementInfoFragment) {
                titleView.setText(getString(R.string.settlement_info));
                searchIcon.setVisibility(View.VISIBLE);
                setRefreshVisible(false);
                setHeaderVisibility(false, false);
            } else if (currentFragment instanceof OfflineDepositInfoFragment) {
                searchIcon.setVisibility(View.VISIBLE);
                setRefreshVisible(false);
                setHeaderVisibility(true, false);
            } else if (currentFragment instanceof CashWithdrawalFragment) {
                titleView.setText("Cash Withdrawal");
                searchIcon.setVisibility(View.VISIBLE);
                setRefreshVisible(false);
                setHeaderVisibility(true, false);
            } else if (currentFragment instanceof PaymentFragment) {
                titleView.setText(getString(R.string.payment));
                searchIcon.setVisibility(View.VISIBLE);
                setRefreshVisible(false);
                setHeaderVisibility(false, false);
            } else if (currentFragment instanceof OnlineDepositFragment) {
                titleView.setText("Online FPX Deposit");
                searchIcon.setVisibility(View.VISIBLE);
                setRefreshVisible(false);
                setHeaderVisibility(true, false);
            } else if (currentFragment instanceof WithdrawalFragment) {
                titleView.setText("Withdrawal");
                searchIcon.setVisibility(View.VISIBLE);
                setRefreshVisible(false);
                setHeaderVisibility(false, false);
            } else if (currentFragment instanceof CashWithdrawalStatusInfoFragment) {
                titleView.setText("Cash Withdrawal Status");
                searchIcon.setVisibility(View.VISIBLE);
                setRefreshVisible(false);
                setHeaderVisibility(true, false);
            } else if (currentFragment instanceof OfflineDepositFragment) {
                searchIcon.setVisibility(View.VISIBLE);
                setRefreshVisible(false);
                setHeaderVisibility(true, false);
            } else if (currentFragment instanceof CashWithdrawStatusListingFragment) {
                titleView.setText("Cash Withdrawal Status");
                searchIcon.setVisibility(View.VISIBLE);
                setRefreshVisible(false);
                setHeaderVisibility(true, false);
            } else if (currentFragment instanceof OfflineDepositListingFragment) {
                searchIcon.setVisibility(View.VISIBLE);
                setRefreshVisible(false);
                setHeaderVisibility(true, false);
            }
        }
    }

    /**
     * Start clock with current market timestamp
     */
    public final void startClock() {
        // Any running timer is cancelled first, so only one clock ticks at a time.
        if (clockTimer != null) {
            clockTimer.cancel();
            clockTimer.purge();
            clockTimer = null;
        }
        clockTimer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                final long tickMillis;
                // The increment runs under the activity lock shared with the MS handler and
                // setRefreshMode, which reset clockMillis from the main thread.
                synchronized (MainActivity.this) {
                    clockMillis += 1000;
                    tickMillis = clockMillis;
                }
                SimpleDateFormat[] sdf = new SimpleDateFormat[]{new SimpleDateFormat("dd/MM/yyyy, hh:mm:ss a")};
                String[] exchangeDateTimeStr = new String[]{sdf[0].format(tickMillis)};
                final String[] exchangeTimeStr = new String[]{exchangeDateTimeStr[0].substring(0, exchangeDateTimeStr[0].length() - 4)};
                final String[] amPmStr = new String[]{exchangeDateTimeStr[0].substring(exchangeDateTimeStr[0].length() - 4, exchangeDateTimeStr[0].length())};
                // Formatting happens on the Timer thread; only the setText is posted to the UI
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String exchangeDateTimeText = exchangeTimeStr[0] + amPmStr[0].toUpperCase();
                        exchangeTimeView.setText(exchangeDateTimeText);
                    }
                });
            }
        };

        // First tick after 1000 ms, then every 1000 ms. Each tick adds exactly one second, so a
        // clockMillis of T shows T + 1 s after the first tick and T + 2 s after the second.
        clockTimer.schedule(timerTask, 1000, 1000);
    }

    /**
     * Reset to login
     */
    public void resetToLogin() {
        // Closes the menu and dialogs and pauses the minute5 watcher first. Offline, the session
        // ends locally with the same steps as a successful logout. Online, logout(false) asks the
        // server and does the local cleanup in its success callback.
        if (gridMenuOpen) {
            closeGridMenu();
        }

        if (accountDialog != null && accountDialog.isShowing()) {
            accountDialog.dismiss();
        }

        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }

        if (noticeDialog != null && noticeDialog.isShowing()) {
            noticeDialog.dismiss();
        }

        if (minuteWatcher != null) {
            minuteWatcher.pause();
        }

        if (NetworkHelper.getNetworkStatus(this) == 0) {
            releaseFloating();
            loggedOut = true;
            gridMenuFragment = null;
            if (prefs == null) {
                prefs = SessionPrefs.getInstance(MainActivity.this);
            }
            prefs.setLoginSession("");
            prefs.setPassword("");
            prefs.setUserId("");
            prefs.setNextTradeDate("");
            prefs.saveLogin(null);
            stopStreaming();

            clearFragments();
            showLogin();

            if (clockTimer != null) {
                clockTimer.cancel();
                clockTimer.purge();
                clockTimer = null;
            }

            titleView.setText("");
            searchInput.setText("");
            exchangeTimeView.setText("");

            searchLayout.setVisibility(View.GONE);
            toolbarLayout.setVisibility(View.VISIBLE);
            inSearchMode = false;
            TimerHolder.getInstance(this).cancelTimer();
        } else {
            logout(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // loggedOut is static, so it is set here for any later instance in the same process. The
        // stored session, password, user id and next trade date are blanked on every destroy.
        loggedOut = true;
        if (accountDialog != null && accountDialog.isShowing()) {
            accountDialog.dismiss();
        }

        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }

        if (noticeDialog != null && noticeDialog.isShowing()) {
            noticeDialog.dismiss();
        }

        if (rotateAnim != null) {
            rotateAnim.cancel();
        }

        stopStreaming();

        if (streamWatcher != null) {
            streamWatcher.pause();
        }

        if (minuteWatcher != null) {
            minuteWatcher.pause();
        }

        if (clockTimer != null) {
            clockTimer.cancel();
            clockTimer.purge();
            clockTimer = null;
        }

        if (networkReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(networkReceiver);
        }

        TimerHolder.getInstance(this).cancelTimer();
        if (prefs == null) {
            prefs = SessionPrefs.getInstance(MainActivity.this);
        }
        prefs.setLoginSession("");
        prefs.setPassword("");
        prefs.setUserId("");
        prefs.setNextTradeDate("");
        prefs.saveLogin(null);

        prefs = null;
        gridMenuFragment = null;
        orientationSensor = null;
        if (uiHandler != null) {
            uiHandler.removeCallbacks(hideKeyboardRunnable);
        }
    }

    @Override
    public void onResumeFragments() {
        super.onResumeFragments();
    }

    @Override
    public void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Leaving the app, for example with Home, while the stack is empty and the login screen is
        // added ends the process.
        if (fragmentStack == null || fragmentStack.size() == 0) {
            Fragment loginFragment = getSupportFragmentManager().findFragmentByTag("LoginTag");
            if (loginFragment != null && loginFragment.isAdded()) {
                finish();
                System.exit(0);
            }
        }
    }

    public void closeGridMenu() {
        try {
            // The flag is cleared at once, while the removal is posted to run after the current
            // message. The floating menu comes back unless search is on top.
            gridMenuOpen = false;
            if (fragmentStack != null && fragmentStack.size() > 0 && !(fragmentStack.lastElement() instanceof SearchFragment)) {
                setFloatingVisible(true);
            }
            if (gridMenuFragment != null && gridMenuFragment.isAdded()) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (gridMenuFragment != null) {
                            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                            if (gridMenuFragment.isVisible()) {
                                fragmentTransaction.hide(gridMenuFragment);
                            }
                            fragmentTransaction.remove(gridMenuFragment);
                            fragmentTransaction.commitAllowingStateLoss();
                        }
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Entry point for socket data. The store is wrapped in a Message and sent to messageHandler,
     * so it is handled on the main thread whichever thread calls this. Only the type and store are
     * set, and nothing is sent while the activity is finishing.
     */
    public void onMessage(String type, ObservableStore value) {
        if (!isFinishing()) {
            Bundle bundle = new Bundle();
            bundle.putString("type", type);
            Message msg = new Message();
            msg.obj = value;
            msg.setData(bundle);
            if (messageHandler != null) {
                messageHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Removes every added screen in its own transaction, first calling onRefresh on each one that
     * is not the settings screen. Entries that are null or not added are dropped when the stack is
     * cleared.
     */
    public final void clearFragments() {
        if (!isFinishing()) {
            try {
                if (fragmentStack != null) {
                    for (int i = 0; i < fragmentStack.size(); i++) {
                        if (fragmentStack.get(i) != null && fragmentStack.get(i).isAdded()) {
                            if (!(fragmentStack.get(i) instanceof SettingsFragment)) {
                                ((BaseFragment) fragmentStack.get(i)).onRefresh();
                            }
                            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                            if (fragmentStack.get(i).isVisible()) {
                                fragmentTransaction.hide(fragmentStack.get(i));
                            }
                            fragmentTransaction.remove(fragmentStack.get(i));
                            fragmentTransaction.commitAllowingStateLoss();
                        }
                    }
                    fragmentStack.clear();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Pop fragment to previous fragment
     *
     * @param isLoginScreen Is Current Fragment Login
     */
    public void popFragment(boolean isLoginScreen) {
        try {
            if (!isFinishing()) {
                // For the login screen, only the tagged fragment is removed, and only when
                // visible; the stack is not touched. Otherwise the top is removed and popped only
                // if it is added, so an entry that was never added stays on the stack.
                Fragment currentFragment = null;
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                if (isLoginScreen) {
                    currentFragment = (LoginFragment) getSupportFragmentManager().findFragmentByTag
                            ("LoginTag");
                    if (currentFragment != null && currentFragment.isAdded() && currentFragment.isVisible()) {
                        fragmentTransaction.hide(currentFragment);
                        fragmentTransaction.remove(currentFragment);
                        fragmentTransaction.commitAllowingStateLoss();
                    }
                } else {
                    if (fragmentStack != null && fragmentStack.size() > 0) {
                        currentFragment = fragmentStack.lastElement();
                        if (currentFragment != null && currentFragment.isAdded()) {
                            if (currentFragment.isVisible()) {
                                fragmentTransaction.hide(currentFragment);
                            }
                            fragmentTransaction.remove(currentFragment);
                            fragmentTransaction.commitAllowingStateLoss();
                            fragmentStack.pop();
                        }
                    }
                }
                // The new top is shown and the toolbar updated for it.
                if (fragmentStack != null && fragmentStack.size() > 0) {
                    Fragment fragment = fragmentStack.lastElement();
                    if (fragment != null && fragment.isAdded()) {
                        fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.show(fragment);
                        fragmentTransaction.commitAllowingStateLoss();
                    }
                }
                updateTitle();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private static String toJsStringLiteral(String value) {
        StringBuilder sb = new StringBuilder(value.length() + 16);
        sb.append('\'');
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9')
                    || ch == ',' || ch == ':' || ch == '.' || ch == '_' || ch == '-' || ch == ' ') {
                sb.append(ch);
            } else {
                sb.append("\\u").append(Integer.toHexString(ch | 0x10000).substring(1));
            }
        }
        sb.append('\'');
        return sb.toString();
    }

    // Entry points used by helper classes outside this activity
    public static void callLogout(MainActivity activity, boolean isSocketExpired) {
        activity.logout(isSocketExpired);
    }

    public static void callSwitchTab(MainActivity activity, int position) {
        activity.switchTab(position);
    }

    public static void callSetSearchMode(MainActivity activity, boolean searchMode) {
        activity.setSearchMode(searchMode);
    }

    public static void callLoadAccounts(MainActivity activity) {
        activity.loadAccounts();
    }

    public static void callAutoLogin(MainActivity activity) {
        activity.autoLogin();
    }

}
