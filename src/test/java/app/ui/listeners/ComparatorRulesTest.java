/*
 * Sorts small hand-built rows with the list comparators and the fragments' own sort methods, then
 * compares the resulting order. Three helpers build a depth row, render rows as compact text and
 * sort a copy of any items. One test switches the default locale around date parsing and restores
 * it. The last test checks that tapping an order group opens a detail list holding only that
 * group's side.
 */
package app.ui.listeners;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;

import app.model.ObservableStore;
import app.network.parser.MatchedOrder;
import app.request.model.StockInfo;
import app.ui.adapter.QuoteComparator;

import com.briletia.msebroker.activities.MainActivity;
import com.briletia.msebroker.activities.api.parser.data.OrderStatusModel;
import com.briletia.msebroker.activities.api.parser.gson.CashWithdrawalListingObject;
import com.briletia.msebroker.activities.api.parser.gson.PaymentStatusListObject;
import com.briletia.msebroker.activities.fragment.MarketSummaryListingFragment;
import com.briletia.msebroker.activities.fragment.OrderStatusListingFragment;
import com.briletia.msebroker.activities.fragment.OrdersMatchedGroupFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.*;

/** The sort and filter rules of the trade, depth, portfolio, order, summary and money lists. */
@RunWith(RobolectricTestRunner.class)
public class ComparatorRulesTest {

    /**
     * Values are boxed Integers; only price and qty show up in the rendered text, so total_trx
     * affects a result only through the comparator.
     */
    static Map<String, Integer> lvl(int price, int qty, int trx) {
        Map<String, Integer> m = new HashMap<>();
        m.put("price", price); m.put("qty", qty); m.put("total_trx", trx);
        return m;
    }

    /**
     * Sorts a copy, leaving the caller's array in its original order for the next assertion. Each
     * row renders as price then qty with no gap, so lvl(0, 5, 2) reads "05" and lvl(105, 1, 1)
     * reads "1051".
     */
    static String prices(Comparator c, Map... levels) {
        List<Map> l = new ArrayList<>(Arrays.asList(levels));
        Collections.sort(l, c);
        StringBuilder b = new StringBuilder();
        for (Map m : l) b.append(m.get("price")).append(m.get("qty")).append(' ');
        return b.toString().trim();
    }

    static <T> List<T> sorted(Comparator c, T... items) {
        List<T> l = new ArrayList<>(Arrays.asList(items));
        Collections.sort(l, c);
        return l;
    }

    @Test
    public void priceLevelsSortHighestFirstWithTradedZeroPriceOnTopOrLowestFirst() {
        // Descending trace: only (0, 5, 2) has both quantity and trades, so its "05" leads, then
        // 105 and 100; (0, 0, 3) lacks quantity and (0, 5, 0) lacks trades, so they end the list
        // as "00 05". Ascending puts all three zero prices first.
        Map[] levels = {lvl(100, 1, 1), lvl(0, 0, 3), lvl(105, 1, 1), lvl(0, 5, 2), lvl(0, 5, 0)};
        // a zero price counts as top only with both quantity and trades
        assertEquals("05 1051 1001 00 05", prices(new PriceComparator(null), levels));
        assertEquals("05 1051 1001 00 05", prices(new DepthPriceComparator(null), levels));
        assertEquals("00 05 05 1001 1051", prices(new AscendingPriceComparator(null), levels));
        // Despite its name, PriceComparator2 gives the ascending order.
        assertEquals("00 05 05 1001 1051", prices(new PriceComparator2(null), levels));
    }

    @Test
    public void namesCodesNumbersAndDatesSortInTheirDirection() {
        StockInfo a = new StockInfo(), b = new StockInfo();
        a.stockName = "beta"; b.stockName = "Alpha";
        assertEquals(Arrays.asList(b, a), sorted(new StockNameComparator(null), a, b));
        String[] x = {"bank"}, y = {"Agro"};
        // With 8888 "Agro" comes before "bank" and with 9999 the reverse;
        // StockTradeDetailComparator puts "bank" first.
        assertEquals(Arrays.asList(y, x), sorted(new PortfolioComparator(null, 8888), x, y));
        assertEquals(Arrays.asList(x, y), sorted(new PortfolioComparator(null, 9999), y, x));
        assertEquals(Arrays.asList(x, y), sorted(new StockTradeDetailComparator(null), y, x));
        Map<String, String> q1 = new HashMap<>(), q2 = new HashMap<>(), q3 = new HashMap<>();
        q1.put("3", "beta"); q3.put("3", "Alpha");
        // q2 has no value under "3" yet still sorts, landing after both named rows.
        assertEquals(Arrays.asList(q3, q1, q2), sorted(new QuoteComparator(null), q2, q1, q3));

        ObservableStore s9 = new ObservableStore(), s10 = new ObservableStore();
        // As text "10" sorts before "9", so a descending text sort would put s9 first; s10 coming
        // first shows the values are compared as numbers.
        s9.set("211", "9"); s10.set("211", "10");
        assertEquals(Arrays.asList(s10, s9), sorted(new DescendingTimestampComparator(null), s9, s10));
        s9.set("265", "energy"); s10.set("265", "Banks");
        MarketSummaryListingFragment sectors = new MarketSummaryListingFragment();
        sectors.rows = new ArrayList<>(Arrays.asList(s9, s10));
        // Mode 1001 puts s10 ("Banks") before s9 ("energy"); the following call with 7 reverses
        // that and leaves sortOrder at 1002.
        sectors.sortRows(1001);
        assertEquals(Arrays.asList(s10, s9), sectors.rows);
        sectors.sortRows(7);
        assertEquals(Arrays.asList(s9, s10), sectors.rows);
        assertEquals(1002, sectors.sortOrder);

        CashWithdrawalListingObject o = new CashWithdrawalListingObject();
        CashWithdrawalListingObject.WithDrawalStatusInfo w1 = o.new WithDrawalStatusInfo(), w2 = o.new WithDrawalStatusInfo();
        w1.requestNum = "A00123"; w1.requestDate = "31122019";
        w2.requestNum = "B00045"; w2.requestDate = "01012020";
        assertEquals(Arrays.asList(w1, w2), sorted(new CashWithdrawalNumComparator(null), w2, w1));
        // Read day-month-year, w2 falls in the later year, so newest first gives w2, w1; as text
        // w2's value is the smaller, so a descending text sort would put w1 first.
        assertEquals(Arrays.asList(w2, w1), sorted(new CashWithdrawalDateComparator(null), w1, w2));
        w1.requestDate = "x"; // unparseable: reversed text order
        assertEquals(Arrays.asList(w1, w2), sorted(new CashWithdrawalDateComparator(null), w2, w1));

        PaymentStatusListObject p = new PaymentStatusListObject();
        PaymentStatusListObject.DepositInfoItem d1 = p.new DepositInfoItem(), d2 = p.new DepositInfoItem(), d3 = p.new DepositInfoItem();
        d1.CreateDate = "12/31/2019 10:00:00 PM"; d2.CreateDate = "01/01/2020 01:00:00 PM"; d3.CreateDate = "01/01/2020 11:00:00 AM";
        // d2's 01:00 PM is later than d3's 11:00 AM on the same day, so the AM/PM marker must
        // count; d1 is on the earlier day and comes last.
        assertEquals(Arrays.asList(d2, d3, d1), sorted(new DepositDateComparator(null), d1, d3, d2));
        PaymentStatusListObject.SettlementInfoItem t1 = p.new SettlementInfoItem(), t2 = p.new SettlementInfoItem();
        t1.CreateDate = "12/31/2019 10:00:00 AM"; t2.CreateDate = "01/01/2020 09:00:00 AM";
        assertEquals(Arrays.asList(t2, t1), sorted(new SettlementDateComparator(null), t1, t2));
        // the server's English AM/PM also parses on a device set to another language (Malay says
        // "PG" and "PTG")
        Locale device = Locale.getDefault();
        // The default locale is JVM-wide, so the finally block restores it even when an assertion
        // fails, keeping later tests off the Malay setting.
        Locale.setDefault(new Locale("ms", "MY"));
        try {
            assertEquals(Arrays.asList(d2, d3, d1), sorted(new DepositDateComparator(null), d1, d3, d2));
            assertEquals(Arrays.asList(t2, t1), sorted(new SettlementDateComparator(null), t1, t2));
        } finally {
            Locale.setDefault(device);
        }
        d3.CreateDate = null;
        // A missing date compares greater than a set one, which is what puts the undated deposit
        // after the dated ones.
        assertEquals(1, new DepositDateComparator(null).compare(d3, d1));
        // an undated deposit is listed last
        assertEquals(Arrays.asList(d2, d1, d3), sorted(new DepositDateComparator(null), d3, d1, d2));
    }

    /**
     * status copies the code, so sortByStatus on these rows sorts on the same text as sortByStock.
     */
    static OrderStatusModel order(String code, String side) {
        OrderStatusModel m = new OrderStatusModel();
        m.stockCode = code; m.side = side; m.status = code;
        return m;
    }

    /**
     * Renders code then side; any item that is neither a MatchedOrder nor an OrderStatusModel
     * fails the cast.
     */
    static String codes(List<?> l) {
        StringBuilder b = new StringBuilder();
        for (Object o : l) {
            if (o instanceof MatchedOrder) b.append(((MatchedOrder) o).stockCode).append(((MatchedOrder) o).side);
            else b.append(((OrderStatusModel) o).stockCode).append(((OrderStatusModel) o).side);
            b.append(' ');
        }
        return b.toString().trim();
    }

    @Test
    public void orderListsSortByCodeWithBuysFirstAndATapKeepsTheGroupsSide() {
        OrdersMatchedGroupFragment groups = new OrdersMatchedGroupFragment();
        for (String cs : new String[]{"aa S", "BB S", "AA B", "BB B"}) {
            MatchedOrder g = new MatchedOrder();
            g.stockCode = cs.substring(0, 2); g.side = cs.substring(3);
            groups.orders.add(g);
        }
        groups.sortOrders();
        // The BB rows put the buy first, while the "aa" sell stays ahead of the "AA" buy.
        assertEquals("aaS AAB BBB BBS", codes(groups.orders));
        groups.sortMode = 1002;
        groups.sortOrders();
        // Mode 1002 reverses the codes, but the BB buy still precedes the BB sell.
        assertEquals("BBB BBS aaS AAB", codes(groups.orders));

        OrderStatusListingFragment listing = new OrderStatusListingFragment();
        List<OrderStatusModel> os = new ArrayList<>(Arrays.asList(order("B2", "S"), order("A1", "S"), order("B2", "B")));
        listing.sortByStock(os, 8888);
        assertEquals("A1S B2B B2S", codes(os));
        listing.sortByStock(os, 9999);
        assertEquals("B2B B2S A1S", codes(os));
        listing.sortByStatus(os, 8888);
        assertEquals("A1S B2B B2S", codes(os));
        // one stock's buys keep their order
        List<OrderStatusModel> buys = new ArrayList<>(Arrays.asList(order("C3", "B"), order("C3", "B"), order("C3", "B")));
        // A copy is taken first because sortByStock rearranges the list it is given.
        List<OrderStatusModel> before = new ArrayList<>(buys);
        listing.sortByStock(buys, 8888);
        assertEquals(before, buys);

        // After the mode-1002 sort the first group is the BB buy; of the two buys and one sell
        // added to it, only the two buys are expected in the detail.
        MatchedOrder g = groups.orders.get(0);
        g.orders.addAll(Arrays.asList(order("BB", "B"), order("BB", "S"), order("BB", "B")));
        final Fragment[] shown = new Fragment[1];
        // The override captures the fragment instead of navigating; a one-element array is used
        // because the anonymous class can only capture effectively final locals.
        groups.activity = new MainActivity() {
            @Override
            public void showFragment(Fragment f, int position, boolean isLogin) { shown[0] = f; }
        };
        new MatchedGroupItemClickListener(groups).onItemClick(null, null, 0, 0);
        OrderStatusListingFragment detail = (OrderStatusListingFragment) shown[0];
        assertEquals("BBB BBB", codes(detail.orderList));
    }
}
