/*
 * Drives each market screen from the grid menu after a demo login and checks what it shows against
 * the stub server's price feed and stored favourites. Feed replies arrive on other threads, so
 * each check polls the main looper through waitFor until the screen holds the expected data. The
 * helpers open a stock through search, turn a pager the way a tab tap does, tap a dialog option
 * through its radio button, and return a favourites page once it lists a given number of stocks.
 * Some tests change the server's state directly, or hand a depth fragment a made-up quote and call
 * its update, to reach cases the feed does not send. One test posts the chart form straight to the
 * chart URL without going through the app.
 */
package com.briletia.msebroker.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import app.model.ObservableStore;
import app.ui.adapter.MarketSummaryAdapter2;
import app.ui.adapter.RadioListAdapter;
import app.ui.adapter.StockPagerAdapter;
import app.ui.adapter.WatchListAdapter;
import app.ui.dialog.RadioListDialog;
import app.ui.listeners.FavoriteListListener;

import com.briletia.msebroker.activities.fragment.DashboardFragment;
import com.briletia.msebroker.activities.fragment.DefaultIndicesFragment;
import com.briletia.msebroker.activities.fragment.DefaultMktSummaryFragment;
import com.briletia.msebroker.activities.fragment.FavoriteFragment;
import com.briletia.msebroker.activities.fragment.FavoriteListFragment;
import com.briletia.msebroker.activities.fragment.IndicesFragment;
import com.briletia.msebroker.activities.fragment.IndicesListingFragment;
import com.briletia.msebroker.activities.fragment.MarketSummaryFragment;
import com.briletia.msebroker.activities.fragment.MarketSummaryListingFragment;
import com.briletia.msebroker.activities.fragment.MktSummaryDetailFragment;
import com.briletia.msebroker.activities.fragment.MktSummaryDetailListingFragment;
import com.briletia.msebroker.activities.fragment.SearchFragment;
import com.briletia.msebroker.activities.fragment.StockFragment;
import com.briletia.msebroker.activities.fragment.StockMktDepthFragment;
import com.briletia.msebroker.activities.fragment.StockTDFragment;
import com.briletia.msebroker.activities.fragment.TopListFragment;
import com.briletia.msebroker.activities.fragment.TopListingFragment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The market screens, run from the menu against the stub's price feed. */
@RunWith(RobolectricTestRunner.class)
public class MarketJobsTest extends JobTestSupport {

    /**
     * Both widgets are polled because their text is filled by feed replies after the dashboard is
     * already on screen.
     */
    @Test
    public void dashboardShowsTheFeedsIndexAndSummary() throws Exception {
        login("demo", "demo123");
        final DashboardFragment dashboard = waitForScreen(DashboardFragment.class);
        waitFor("the index widget", () -> dashboard.pagerAdapter.indicesFragment != null
                && "FBM KLCI".equals(dashboard.pagerAdapter.indicesFragment.nameText.getText().toString()));
        DefaultIndicesFragment index = dashboard.pagerAdapter.indicesFragment;
        // The index prices are compared as formatted text, three decimals each.
        assertEquals("1601.250", index.prevCloseText.getText().toString());
        assertEquals("1602.100", index.openPriceText.getText().toString());
        // The summary is read only after the pager is turned to its second page; its suspended
        // count of 1 marks that the summary data has arrived.
        dashboard.pager.setCurrentItem(1);
        waitFor("the summary widget", () -> dashboard.pagerAdapter.mktSummaryFragment != null
                && "1".equals(dashboard.pagerAdapter.mktSummaryFragment.suspendValueView.getText().toString()));
        DefaultMktSummaryFragment summary = dashboard.pagerAdapter.mktSummaryFragment;
        // the whole market's counts are the stub's stocks: one suspended, four traded
        assertEquals(4, Integer.parseInt(summary.upValueView.getText().toString())
                + Integer.parseInt(summary.downValueView.getText().toString()) + Integer.parseInt(summary.unchangeValueView.getText().toString()));
    }

    @Test
    public void topListShowsTheFeedsStocks() throws Exception {
        login("demo", "demo123");
        waitForScreen(DashboardFragment.class);
        // Menu position 1 opens the top list, as the wait for TopListFragment confirms.
        openMenu(1);
        final TopListFragment top = waitForScreen(TopListFragment.class);
        // The first tab's listing fragment, and then its rows, can each still be null, so every
        // link is checked before the count of five is compared.
        waitFor("the top list", () -> top.adapter.fragments.get(0) != null
                && ((TopListingFragment) top.adapter.fragments.get(0)).stockRows != null
                && ((TopListingFragment) top.adapter.fragments.get(0)).stockRows.size() == 5);
        TopListingFragment list = (TopListingFragment) top.adapter.fragments.get(0);
        // Rows are maps keyed by "NAME"; with the stub's data GREENFARM comes first on this tab.
        assertEquals("GREENFARM", list.stockRows.get(0).get("NAME"));
        assertEquals(5, list.listAdapter.getCount());
    }

    @Test
    public void favouritesListTheGroupsStocksAndOneAddedFromTheStockScreen() throws Exception {
        login("demo", "demo123");
        waitForScreen(DashboardFragment.class);
        openMenu(2);
        // Waiting for two stocks on the first group's page fixes the starting count before
        // anything is added or removed.
        FavoriteListFragment banks = favouriteGroup(0, 2);
        assertEquals("[Banks, Utilities]", waitForScreen(FavoriteFragment.class).tabTitles.toString());
        // Field "3" of a favourites row carries the stock's name, as the GREENFARM and RIVERBANK
        // checks here show.
        assertEquals("RIVERBANK", banks.rows.get(0).get("3"));

        // the stock screen's favourite button offers the groups; picking Banks adds the stock to it
        final StockFragment stock = openStock("7084");
        stock.favButton.performClick();
        waitFor("the group choice", () -> stock.favGroupDialog != null && stock.favGroupDialog.isShowing());
        RadioListDialog groups = stock.favGroupDialog;
        // Option 0 is the first group, Banks, the first of the tab titles checked above.
        tapOption(groups.adapter, groups.listView, 0);
        // The add is checked on the server's own record; the menu is then reopened so the
        // favourites page reloads and lists three stocks.
        waitFor("the stock in the group", () -> server.state.user("demo").favGroups.get(0).stocks.contains("7084"));
        openMenu(2);
        final FavoriteListFragment page = favouriteGroup(0, 3);
        assertTrue(page.rows.toString().contains("GREENFARM"));

        // a long press on RIVERBANK offers Delete; once confirmed the open page lists the group without it
        int riverbank = 0;
        while (!"RIVERBANK".equals(page.adapter.items.get(riverbank).get("3"))) riverbank++;
        // The index found among the adapter's items is used as the child index, which holds only
        // while the list is unscrolled and every row is laid out.
        page.listView.getChildAt(riverbank).performLongClick();
        // Option 1 of the long-press menu is Delete; the confirmation dialog's positive button
        // then sends the removal.
        tapOption(page.optionDialog.adapter, page.optionDialog.listView, 1);
        page.confirmationDialog.positiveButton.performClick();
        // the main looper runs as on a device, not every 100 ms, so no quote of the old list slips in
        // between the page's clearing and its new list's request
        for (int i = 0; i < 5000 && page.adapter.getCount() != 2; i++) {
            // At most 5000 rounds of 2 ms, about ten seconds plus looper time, until the open page
            // lists two stocks.
            idle();
            Thread.sleep(2);
        }
        // The server keeps the two codes left in Banks in this order after RIVERBANK is removed.
        assertEquals("[1295, 7084]", server.state.user("demo").favGroups.get(0).stocks.toString());
        assertEquals(2, page.adapter.getCount());
        assertFalse(page.rows.toString().contains("RIVERBANK"));
    }

    @Test
    public void favouritesShownAgainAfterTheOpenGroupWasRemovedElsewhere() throws Exception {
        login("demo", "demo123");
        waitForScreen(DashboardFragment.class);
        openMenu(2);
        favouriteGroup(0, 2);
        final FavoriteFragment fav = waitForScreen(FavoriteFragment.class);
        // showPage scrolls the pager as a tab tap does, so the favourites screen's currentIndex
        // follows the page change to 1.
        showPage(fav.viewPager, 1);
        FavoriteListFragment utilities = favouriteGroup(1, 1);
        assertEquals(1, fav.currentIndex);
        // the stock screen from the Utilities page; meanwhile the group is removed on another device
        ((FavoriteListListener) utilities.adapter.listener).onItemAction(0, WatchListAdapter.ItemAction.QUOTES_BTN);
        waitForScreen(StockFragment.class);
        // The group is removed on the server's state only, with nothing sent to the app while the
        // stock screen is on top.
        server.state.user("demo").favGroups.remove(1);
        // back on the favourites, the remaining group's page is shown
        activity.onBackPressed();
        waitFor("the remaining group", () -> fav.tabTitles.toString().equals("[Banks]") && fav.selectedItem != null);
        // After going back, the favourites screen reloads its groups and currentIndex is 0, the
        // only page left.
        assertEquals(0, fav.currentIndex);
        assertEquals("Banks", fav.selectedItem.get("Name"));
    }

    /** Taps the option at this position in a dialog's list of options. */
    static void tapOption(RadioListAdapter options, ListView list, int position) {
        // The row is built fresh from the adapter instead of taken from the list, so the option
        // can be tapped whether or not the dialog's list has laid out; the row's tag holds its
        // radio button.
        View row = options.getView(position, null, list);
        ((RadioListAdapter.RadioHolder) row.getTag()).radioButton.performClick();
    }

    /** The favourites screen's group page at this position, once it lists this many stocks. */
    FavoriteListFragment favouriteGroup(final int position, final int stocks) throws Exception {
        // The favourites screen is looked up again on every call, so the helper also works after
        // the menu has reopened it.
        final FavoriteFragment fav = waitForScreen(FavoriteFragment.class);
        // The pager adapter, the page fragment and its list adapter can each still be null while
        // the screen loads, so all are checked before the stock count.
        waitFor("the group's stocks", () -> fav.pagerAdapter != null && fav.pagerAdapter.fragments.get(position) != null
                && ((FavoriteListFragment) fav.pagerAdapter.fragments.get(position)).adapter != null
                && ((FavoriteListFragment) fav.pagerAdapter.fragments.get(position)).adapter.getCount() == stocks);
        return (FavoriteListFragment) fav.pagerAdapter.fragments.get(position);
    }

    @Test
    public void marketSummaryListsTheBoardsAndABoardsSectors() throws Exception {
        login("demo", "demo123");
        waitForScreen(DashboardFragment.class);
        openMenu(3);
        final MarketSummaryFragment summary = waitForScreen(MarketSummaryFragment.class);
        // Four boards are listed: row 0 is the whole market and row 1 is named Main Market under
        // field "265".
        waitFor("the boards", () -> summary.summaryModel != null && summary.summaryModel.getCount() == 4);
        assertEquals("Main Market", summary.summaryModel.items.get(1).getString("265"));
        // a tap on the whole market's suspended count lists the suspended stocks
        View wholeMarket = summary.summaryModel.getView(0, null, summary.marketList);
        wholeMarket.findViewById(R.id.marketSuspend).performClick();
        final MktSummaryDetailFragment detail = waitForScreen(MktSummaryDetailFragment.class);
        // Tab 4 of the detail screen is the list the suspended count opens, and its summaries are
        // filled by a later reply.
        waitFor("the suspended stocks", () -> detail.tabAdapter.fragments.get(4) != null
                && ((MktSummaryDetailListingFragment) detail.tabAdapter.fragments.get(4)).summaries != null);
        MktSummaryDetailListingFragment suspended = (MktSummaryDetailListingFragment) detail.tabAdapter.fragments.get(4);
        assertEquals("[PORTLINE]", names(suspended.summaries, "3")); // the name
        // a tap on its code opens its stock screen, marked suspended
        ((MarketSummaryAdapter2.SummaryViewHolder) suspended.stocksRecycler.findViewHolderForAdapterPosition(0)).codeContainer.performClick();
        final StockFragment stock = waitForScreen(StockFragment.class);
        waitFor("the stock's header", () -> "PORTLINE".equals(stock.stockNameView.getText().toString()));
        assertEquals("3182", stock.stockCodeView.getText().toString());
        // The type text of a suspended stock ends with (S).
        assertTrue(stock.stockTypeView.getText().toString().endsWith("(S)"));
        // from the summary again, a tap on the main market lists its sectors
        openMenu(3);
        final MarketSummaryFragment again = waitForScreen(MarketSummaryFragment.class);
        waitFor("the boards", () -> again.summaryModel != null && again.summaryModel.getCount() == 4);
        // Row 1 is Main Market; a click opens that board's sectors, one row named Finance.
        again.marketList.performItemClick(null, 1, 1);
        final MarketSummaryListingFragment sectors = waitForScreen(MarketSummaryListingFragment.class);
        waitFor("the board's sectors", () -> sectors.rows != null && sectors.rows.size() == 1);
        assertEquals("[Finance]", names(sectors.rows, "265"));
    }

    static String names(List<ObservableStore> rows, String key) {
        // Collects one field from each row in order and renders the list with toString, giving
        // text such as [Finance] to compare whole.
        List<String> names = new ArrayList<>();
        for (ObservableStore row : rows) names.add(row.getString(key));
        return names.toString();
    }

    @Test
    public void indicesListAndOneIndexScreen() throws Exception {
        login("demo", "demo123");
        waitForScreen(DashboardFragment.class);
        openMenu(4);
        final IndicesListingFragment indices = waitForScreen(IndicesListingFragment.class);
        // Two indices are listed; position 1 opens the one named FINANCE INDEX.
        waitFor("the indices", () -> indices.adapter.getCount() == 2);
        indices.listView.performItemClick(null, 1, 1);
        final IndicesFragment index = waitForScreen(IndicesFragment.class);
        waitFor("the index", () -> "FINANCE INDEX".equals(index.nameText.getText().toString()));
        // Only the leading "17" of the price is checked, which fixes its size without tying the
        // test to its decimals.
        assertTrue(index.priceText.getText().toString().startsWith("17"));
    }

    /** A depth change as the feed sends one ("71" 0): one level on one side. */
    static ObservableStore depthChange(Object stockId, boolean bid, int price) {
        // The stock id goes under "1"; the bid flag sets "79" to 1 and "80" to 0, and the reverse
        // for the ask side; the price, 500 and 2 each go in a one-element list under "209", "210"
        // and "91".
        ObservableStore d = new ObservableStore();
        d.values.put("1", stockId);
        d.values.put("71", 0);
        d.values.put("79", bid ? 1 : 0);
        d.values.put("80", bid ? 0 : 1);
        d.values.put("209", new ArrayList<>(Arrays.asList(price)));
        d.values.put("210", new ArrayList<>(Arrays.asList(500)));
        d.values.put("91", new ArrayList<>(Arrays.asList(2)));
        return d;
    }

    @Test
    public void searchOpensTheStockScreenWithTheFeedsQuote() throws Exception {
        login("demo", "demo123");
        waitForScreen(DashboardFragment.class);
        final StockFragment stock = openStock("1295");
        waitFor("the quote", () -> "HILLCREDIT".equals(stock.stockNameView.getText().toString())
                && stock.priceView.getText().toString().startsWith("6."));
        final StockPagerAdapter pages = stock.pagerAdapter;
        // The market depth comes in after the quote, so its buy levels are polled separately; the
        // first bid level's price is held as the integer 6140.
        waitFor("the market depth", () -> pages.depthFragment.buyDepth != null && pages.depthFragment.buyDepth.size() > 0);
        assertEquals(6140, (int) pages.depthFragment.buyDepth.get(0).get("price"));
        // a change to one side only (flush 0) keeps the other side's totals
        StockMktDepthFragment depth = pages.depthFragment;
        String buys = depth.buyVolumeLabel.getText().toString();
        // The fragment's quote is replaced with a sell-side change at 6200, with bid false, and
        // the update is run on the main thread at once; the buy volume label must read as before.
        depth.quoteResponse = depthChange(depth.quoteResponse.values.get("1"), false, 6200);
        depth.updateDepth();
        assertEquals(buys, depth.buyVolumeLabel.getText().toString());
        String sells = depth.sellVolumeLabel.getText().toString();
        // Then the mirror case: a bid change at 6130 must leave the sell volume label as it was.
        depth.quoteResponse = depthChange(depth.quoteResponse.values.get("1"), true, 6130);
        depth.updateDepth();
        assertEquals(sells, depth.sellVolumeLabel.getText().toString());
        showPage(stock.pager, 1);
        waitFor("the quote page", () -> pages.quoteFragment != null && pages.quoteFragment.rows != null);
        // The quote page keeps each row as a string array; row 3's second column holds the open
        // price.
        assertEquals("6.100", pages.quoteFragment.rows.get(3)[1]); // open
        showPage(stock.pager, 2);
        waitFor("the info page", () -> pages.infoFragment != null && "Finance".equals(pages.infoFragment.sectorLabel.getText().toString()));
        showPage(stock.pager, 3);
        waitFor("the trades page", () -> pages.timeSalesFragment != null && pages.timeSalesFragment.timeRows != null
                && pages.timeSalesFragment.timeRows.size() >= 3);
        // Row 0's second column is a trade's price, which starts with 6. like the quote.
        assertTrue(pages.timeSalesFragment.timeRows.get(0)[1].startsWith("6."));
        // Group by Price lists the trades' prices
        final StockTDFragment trades = pages.timeSalesFragment;
        // A click on the layout shows the grouping options, and option 1 is Group by Price.
        trades.tdLayout.performClick();
        tapOption(trades.optionDialog.adapter, trades.optionDialog.listView, 1);
        waitFor("the price groups", () -> trades.priceRows.size() > 0 && trades.listView.getVisibility() == View.VISIBLE);
        // Once the trades are grouped by price, the list adapter shows one row for each price row,
        // and the first group's price begins with 6.
        assertEquals(trades.priceRows.size(), trades.adapter.getCount());
        assertTrue(trades.priceRows.get(0)[0].startsWith("6."));
        showPage(stock.pager, 4);
        // The chart page is only checked for being added; its drawing is covered by the
        // full-screen chart test.
        waitFor("the chart page", () -> pages.chartFragment != null && pages.chartFragment.isAdded());
    }

    @Test
    public void fullScreenChartPageDrawsTheStocksTrades() throws Exception {
        // the form FullScreenChartFragment posts to chart_url + mchart + /history_stock_land.asp
        HttpURLConnection post = (HttpURLConnection) new URL(activity.getString(R.string.chart_url)
                + activity.getString(R.string.mchart) + "/history_stock_land.asp").openConnection();
        // Turning on output makes HttpURLConnection send the request as a POST with the form body
        // written below.
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        post.getOutputStream().write("stock_code=1155&stock_name=RIVERBANK&price=8.650&change=+0.050&change_per=+0.58&market=main&theme=dark&bank=macs".getBytes("UTF-8"));
        // Scanner with the \A delimiter returns the whole reply as a single token.
        String page = new Scanner(post.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        // its trades open with the open and the low, over the previous close
        assertTrue(page, page.contains("RIVERBANK (1155)") && page.contains("prices = [8.620,8.550,") && page.contains("base = 8.6;"));
    }

    @Test
    public void searchForAnUnknownCodeSaysThereIsNone() throws Exception {
        login("demo", "demo123");
        waitForScreen(DashboardFragment.class);
        openMenu(5);
        final SearchFragment search = waitForScreen(SearchFragment.class);
        // The unknown code 9999 is typed into the activity's search field, which the search screen
        // reads.
        activity.searchInput.setText("9999");
        // Moving the looper on 1.1 s passes the one-second pause after the last key that starts
        // the search.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        waitFor("the answer", () -> search.noResultText.getVisibility() == View.VISIBLE);
        // With no match the result list is hidden and the message is shown in its place.
        assertEquals(View.GONE, search.resultList.getVisibility());
        assertEquals("No stock found.", search.noResultText.getText().toString());
    }

    /** Types the code into the search field, waits for it in the results and taps it: its stock screen. */
    StockFragment openStock(String code) throws Exception {
        openMenu(5);
        final SearchFragment search = waitForScreen(SearchFragment.class);
        activity.searchInput.setText(code);
        // the search waits a second after the last key
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        // Exactly one result is needed, so the code must match a single stock before row 0 is
        // tapped.
        waitFor("the search result", () -> search.searchResults != null && search.searchResults.size() == 1);
        search.resultList.performItemClick(null, 0, 0);
        return waitForScreen(StockFragment.class);
    }

    /** Turns the pager to the page as a tap on its tab does: it scrolls there over a few frames, then settles. */
    static void showPage(ViewPager pager, int page) {
        // The pager's scroll is stepped by hand: three 400 ms looper runs, each followed by
        // computeScroll, then 300 ms for the page and its fragment to settle.
        pager.setCurrentItem(page);
        for (int frame = 0; frame < 3; frame++) {
            ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
            pager.computeScroll();
        }
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }
}
