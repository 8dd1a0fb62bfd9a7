/*
 * Exercises the order flow through the stub server: openTrade goes from search to a stock and its
 * buy button, and buy fills quantity and price, enters the trading PIN and confirms the preview,
 * then returns the single order the stub recorded. openDetail and openPortfolioWithQuotes open
 * order status and the portfolio on top of that order, and the tests cancel, amend and check
 * matched prices and holdings, one of them under a German default locale. The static dialog
 * helpers look only at the dialog Robolectric last showed, so every step must leave the expected
 * dialog on top.
 */
package com.briletia.msebroker.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import app.model.ObservableStore;
import app.ui.dialog.AmendOrderDialog;
import app.ui.dialog.ConfirmationDialog;
import app.ui.dialog.LoadingDialog;
import app.ui.dialog.NoticeDialog;

import com.briletia.msebroker.activities.fragment.OrderPreviewFragment;
import com.briletia.msebroker.activities.fragment.OrderStatusDetailFragment;
import com.briletia.msebroker.activities.fragment.OrderStatusFragment;
import com.briletia.msebroker.activities.fragment.OrderStatusListingFragment;
import com.briletia.msebroker.activities.fragment.OrdersMatchedGroupFragment;
import com.briletia.msebroker.activities.fragment.PortfoliosDetailFragment;
import com.briletia.msebroker.activities.fragment.PortfoliosFragment;
import com.briletia.msebroker.activities.fragment.SearchFragment;
import com.briletia.msebroker.activities.fragment.StockFragment;
import com.briletia.msebroker.activities.fragment.TradeFragment;

import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.StubState;

/** Orders from the stock screen's buy button, their status, cancel, and the portfolio they fill. */
@RunWith(RobolectricTestRunner.class)
public class TradeJobsTest extends JobTestSupport {

    /** Searches the code, opens its stock, taps buy, and waits for the trade screen's limits. */
    TradeFragment openTrade(String code) throws Exception {
        openMenu(5);
        final SearchFragment search = waitForScreen(SearchFragment.class);
        // Text goes into the activity's own search field; the search fragment only shows the
        // results.
        activity.searchInput.setText(code);
        waitFor("search results", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll advances the main looper by a second, so search work posted with a
                // delay gets to run between checks.
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                return search.resultAdapter != null && search.resultAdapter.getCount() > 0;
            }
        });
        // Clicks the first result; the null view and zero id are enough for the list's item
        // listener.
        search.resultList.performItemClick(null, 0, 0);
        final StockFragment stock = waitForScreen(StockFragment.class);
        // the quote and the depth's best prices, which the trade screen starts from
        waitFor("the stock's quote and depth", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // "-" is the price text until a quote arrives, and a non-null sell price means the
                // depth has come in too.
                return !"-".equals(stock.priceView.getText().toString()) && stock.pagerAdapter.getSellPrice() != null;
            }
        });
        stock.buyButton.performClick();
        final TradeFragment trade = waitForScreen(TradeFragment.class);
        waitFor("the trade screen's limits and currency", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The trade screen fills its price limits and account detail from replies, and the
                // order checks need both.
                return trade.stockInfo.upperLimit != null && trade.accountDetail != null;
            }
        });
        // a buy starts at the best ask (1155 asks 8.66 in data.json)
        assertEquals("8.660", trade.priceEdit.getText().toString());
        return trade;
    }

    /**
     * Fails with the actual dialog in the message when the latest one is of another type or no
     * longer showing, so a wrong step is named at once.
     */
    static <T extends Dialog> T dialog(Class<T> type) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue("expected a " + type.getSimpleName() + ", got " + d, type.isInstance(d) && d.isShowing());
        return type.cast(d);
    }

    static void typePin(String pin) {
        // The PIN prompt is a LoadingDialog with its own PIN field and OK button.
        LoadingDialog d = dialog(LoadingDialog.class);
        d.pinInput.setText(pin);
        d.okButton.performClick();
    }

    /** Waits for the notice the screen shows and returns its text. */
    static String notice() throws Exception {
        // The notice appears only after a server reply, so both its type and its showing state are
        // polled before the text is read.
        waitFor("a notice", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof NoticeDialog && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        return dialog(NoticeDialog.class).messageView.getText().toString();
    }

    /** Buys 2 lots of 1155 at this price through trade screen, PIN and preview; returns the order the stub took. */
    StubState.Order buy(String price) throws Exception {
        TradeFragment trade = openTrade("1155");
        // The quantity is typed in lots: 2 here reaches the stub as 2 × 100 = 200 shares.
        trade.qtyEdit.setText("2");
        trade.priceEdit.setText(price);
        // Advancing the looper 1.1 s lets delayed work from the typed fields run before the order
        // tap; the preview's confirm gets the same pause.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        trade.orderButton.performClick();
        idle();
        typePin("123456");
        OrderPreviewFragment preview = waitForScreen(OrderPreviewFragment.class);
        assertEquals("Quantity (x100 shares)", preview.rows.get(5)[0]);
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        preview.confirmButton.performClick();
        assertEquals(activity.getString(R.string.order_success), notice());
        dialog(NoticeDialog.class).okButton.performClick();
        idle();
        // The stub holds exactly this one order, so index 0 is the order just placed.
        assertEquals(1, server.state.orders.size());
        StubState.Order o = server.state.orders.get(0);
        assertTrue(o.confirmed);
        assertEquals("1155", o.stockCode);
        assertEquals("B", o.side);
        assertEquals(200, o.qty);
        return o;
    }

    /** Lists the orders in order status (the stub holds one) and opens this one's detail. */
    OrderStatusDetailFragment openDetail(StubState.Order o) throws Exception {
        openMenu(6);
        OrderStatusFragment status = waitForScreen(OrderStatusFragment.class);
        // The first tab of the status pager holds the order listing.
        final OrderStatusListingFragment list = (OrderStatusListingFragment) status.pagerAdapter.fragments.get(0);
        waitFor("the order listed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.adapter != null && list.adapter.getCount() == 1;
            }
        });
        // The listing's status code field carries the order number.
        assertEquals(o.orderNo, list.orderList.get(0).statusCode);
        list.listView.performItemClick(null, 0, 0);
        final OrderStatusDetailFragment detail = waitForScreen(OrderStatusDetailFragment.class);
        // the detail, then the stock's limits it subscribes to end its progress view
        waitFor("the order's detail", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A loaded detail with its progress view gone means the limits subscription has
                // also answered.
                return detail.orderDetail != null && detail.progressLayout.getVisibility() == View.GONE;
            }
        });
        return detail;
    }

    @Test
    public void orderStatusListsTheOrderAndCancelsItOnlyWithTheRightPin() throws Exception {
        login("demo", "demo123");
        final StubState.Order o = buy("8.00");
        OrderStatusDetailFragment detail = openDetail(o);
        assertEquals("1155 - RIVERBANK", detail.headerTitleLabel.getText().toString());
        assertEquals(View.VISIBLE, detail.cancelOrderButton.getVisibility());

        detail.cancelOrderButton.performClick();
        dialog(ConfirmationDialog.class).positiveButton.performClick();
        // A wrong PIN is refused by the stub and the order stays CONFIRMED.
        typePin("000000");
        assertTrue(notice().contains("invalid trading pin"));
        assertEquals(StubState.CONFIRMED, o.status);
        // OK on the refusal asks for the PIN again
        dialog(NoticeDialog.class).okButton.performClick();
        typePin("123456");
        assertEquals(activity.getString(R.string.cancel_order_submitted), notice());
        // The right PIN cancels the order in the stub's state.
        assertEquals(StubState.CANCELLED, o.status);
    }

    @Test
    public void anOrderWithoutAChannelShowsItsDetail() throws Exception {
        login("demo", "demo123");
        StubState.Order o = buy("8.00");
        // the detail reply then carries no channel pair (162)
        o.channel = "";
        OrderStatusDetailFragment detail = openDetail(o);
        // The header still builds from the code and name when the channel is empty.
        assertEquals("1155 - RIVERBANK", detail.headerTitleLabel.getText().toString());
    }

    @Test
    public void anAmendReachesTheStubAndShowsInTheDetail() throws Exception {
        login("demo", "demo123");
        StubState.Order o = buy("8.00");
        final OrderStatusDetailFragment detail = openDetail(o);
        // a cancel given up at the PIN prompt leaves the amend an amend
        detail.cancelOrderButton.performClick();
        dialog(ConfirmationDialog.class).positiveButton.performClick();
        // Cancelling at the PIN prompt abandons the cancel, so the amend button must remain
        // available.
        dialog(LoadingDialog.class).cancelButton.performClick();
        assertEquals(View.VISIBLE, detail.amendButton.getVisibility());
        detail.amendButton.performClick();
        AmendOrderDialog amend = dialog(AmendOrderDialog.class);
        // The amend dialog opens with the order's price at three decimals, 8.00 shown as "8.000".
        assertEquals("8.000", amend.priceInput.getText().toString());
        amend.qtyInput.setText("3");
        amend.priceInput.setText("8.10");
        amend.pinInput.setText("123456");
        amend.okButton.performClick();
        assertEquals(activity.getString(R.string.amend_order_submitted), notice());
        // 3 lots typed become 300 shares, and the price 8.10 is stored as 8.1.
        assertEquals(300, o.qty);
        assertEquals(8.1, o.price, 1e-9);
        // An amend leaves the order CONFIRMED, unlike the cancel test's CANCELLED.
        assertEquals(StubState.CONFIRMED, o.status);
        // the detail's polling brings the new values
        waitFor("the amended detail", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "300".equals(detail.orderDetail.orderQty) && "8.100".equals(detail.orderDetail.entryPrice);
            }
        });
    }

    /** The portfolio screen, once its two holdings' rows have the feed's quote (index 3: the last price). */
    PortfoliosFragment openPortfolioWithQuotes() throws Exception {
        openMenu(7);
        final PortfoliosFragment portfolio = waitForScreen(PortfoliosFragment.class);
        waitFor("the holding with its quote", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Index 3 is empty until the feed's quote arrives, so a non-empty value on the
                // first row shows quotes are flowing.
                return portfolio.stockData != null && portfolio.stockData.size() == 2 && !portfolio.stockData.get(0)[3].isEmpty();
            }
        });
        return portfolio;
    }

    @Test
    public void aMatchedBuyShowsInThePortfolio() throws Exception {
        login("demo", "demo123");
        // A 9.00 limit sits above the 8.660 ask, and the stub reports the order MATCHED.
        StubState.Order o = buy("9.00");
        assertEquals(StubState.MATCHED, o.status);
        // the Matched Orders tab: the average at the matched price (the last price), not the limit
        openMenu(6);
        OrderStatusFragment status = waitForScreen(OrderStatusFragment.class);
        // The matched group is on the third tab, which is selected before its fragment is read.
        status.viewPager.setCurrentItem(2);
        final OrdersMatchedGroupFragment matched = (OrdersMatchedGroupFragment) status.pagerAdapter.fragments.get(2);
        waitFor("the matched group", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return matched.matchedListView.getCount() == 1;
            }
        });
        View matchedRow = matched.matchedAdapter.getView(0, null, matched.matchedListView);
        // The average price is shown with six decimals in the default locale's format.
        assertEquals(String.format("%.6f", o.matchedPrice), ((TextView) matchedRow.findViewById(R.id.order_status_matched_list_item_avg_price)).getText().toString());
        PortfoliosFragment portfolio = openPortfolioWithQuotes();
        // Index 8 holds the stock code, so the 1155 holding is picked whichever of the two rows it
        // is.
        String[] row = portfolio.stockData.get(0)[8].equals("1155") ? portfolio.stockData.get(0) : portfolio.stockData.get(1);
        assertEquals("RIVERBANK", row[0]);
        assertEquals("1200", row[2]);
        // its detail takes a price without a reference price (no "152" or "153")
        int position = portfolio.stockData.indexOf(row);
        portfolio.listData.performItemClick(null, position, position);
        PortfoliosDetailFragment detail = waitForScreen(PortfoliosDetailFragment.class);
        // A hand-built update with only stock id and price: field "87" set to 9050 shows as 9.050,
        // the value divided by 1000.
        ObservableStore price = new ObservableStore();
        price.values.put("1", Integer.valueOf(detail.stockInfo.stockId));
        price.values.put("87", 9050);
        detail.updatePriceDisplay(price);
        assertEquals("9.050", detail.priceView.getText().toString());
    }

    @Test
    public void underACommaDecimalLocaleAnOrderKeepsItsPriceAndItsHoldingTakesQuotes() throws Exception {
        login("demo", "demo123");
        Locale locale = Locale.getDefault();
        // Under the German locale a default-formatted 9.00 reads "9,00", which the order path must
        // not send or parse.
        Locale.setDefault(Locale.GERMANY);
        try {
            // the tick check and the price sent read "9.000", not "9,000"
            StubState.Order o = buy("9.00");
            // The stub got 9.0, so the price was not mangled by the comma decimal separator.
            assertEquals(9.0, o.price, 1e-9);
            assertEquals(StubState.MATCHED, o.status);
            // the holding's stored cost stays parseable, so the feed's quote fills its row
            openPortfolioWithQuotes();
        } finally {
            // The old default is restored in finally, so later tests never run under the German
            // locale even when this one fails.
            Locale.setDefault(locale);
        }
    }
}
