/*
 * Binds rows of the app's list adapters under Robolectric and checks the text and colours each row
 * gets from its data. TopListAdapter rows are built by top() as maps of string arrays, and
 * PortfolioListAdapter rows are twelve-field string arrays. The dashboard test runs
 * PortfolioUpdater against a WidgetListAdapter whose pf_id slot holds a StockListAdapter. Expected
 * colours are resolved from the themed context, so tests compare against the colour resources
 * rather than fixed numbers.
 */
package app.ui.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.briletia.msebroker.activities.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.*;

/** The colours and fall-backs the top list and portfolio adapters give a row from its data; the dashboard's portfolio rows. */
@RunWith(RobolectricTestRunner.class)
public class AdapterRulesTest {
    /**
     * Wrapping the application in AppTheme gives the inflated row layouts a themed context to
     * resolve against.
     */
    final Context ctx = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);

    /**
     * Resolves a colour resource to the int that getCurrentTextColor reports, so expected and
     * actual values compare directly.
     */
    int c(int color) { return ctx.getColor(color); }

    static TextView tv(View row, int id) { return (TextView) row.findViewById(id); }

    /**
     * H1I and H2I are wrapped in one-element arrays. Because hm is varargs, the last three
     * arguments of each top() call in the test form HM, for example {"0", "6050", "1155"} for row
     * 0.
     */
    static Map<String, String[]> top(String[] h1, String h1i, String[] h2, String h2i, String[] h3, String... hm) {
        Map<String, String[]> m = new HashMap<>();
        m.put("H1", h1); m.put("H1I", new String[]{h1i}); m.put("H2", h2);
        m.put("H2I", new String[]{h2i}); m.put("H3", h3); m.put("HM", hm);
        return m;
    }

    /**
     * Passing null as convertView asks for a newly built row rather than a recycled one. The
     * FrameLayout only serves as the parent.
     */
    View bind(TopListAdapter a, int pos) { return a.getView(pos, null, new FrameLayout(ctx)); }

    @Test
    public void topListColoursByChangeSideBuyRateTierAndSuspension() {
        TopListAdapter a = new TopListAdapter(ctx);
        a.setData(Arrays.asList(
                top(new String[]{"RIVERBANK", "1155", "S"}, "1", new String[]{"6.100", "+0.050"}, "1", new String[]{"100", "60%", "B"}, "0", "6050", "1155"),
                top(new String[]{"GREENFARM", "900", "A"}, "2", new String[]{"1.000", "-0.050"}, "1", new String[]{"5", "50%", "S"}, "450", "1050", "2"),
                top(new String[]{"TINYCO", "3"}, "1", new String[]{"1.000", "-"}, "1", new String[]{"5", "0%", null}, "700", "1000", "3"),
                top(new String[]{"BUYSELL", "4", "A"}, "1", new String[]{"1.050", "0.950"}, "2", new String[]{"7", "8"}, "0", "1000", "4"),
                top(new String[]{"NOBIDS", "5", "A"}, "1", new String[]{"0", "1.000"}, "2", new String[]{"7", "8"}, "0", "1000", "5")));
        // Row 0 has S as its third H1 field, a +0.050 change and side B. The test expects the
        // suspended colour on the second name line and the up colour on the change and on both H3
        // lines.
        View r = bind(a, 0);
        // The position is shown one-based with a trailing dot, so position 0 reads "1.".
        assertEquals("1.", tv(r, R.id.no).getText().toString());
        assertEquals(c(R.color.mkt_suspended), tv(r, R.id.h1row2).getCurrentTextColor());
        assertEquals(c(R.color.mkt_up), tv(r, R.id.h2row1).getCurrentTextColor());
        assertEquals(c(R.color.mkt_up), tv(r, R.id.h3row1).getCurrentTextColor());
        assertEquals(c(R.color.mkt_up), tv(r, R.id.h3row2).getCurrentTextColor());

        r = bind(a, 1); // ace tier, volume column, down, sell, buy rate 50%
        assertEquals(c(R.color.mkt_ace), tv(r, R.id.h1row1).getCurrentTextColor());
        assertEquals(c(R.color.mkt_volume), tv(r, R.id.h1row2).getCurrentTextColor());
        assertEquals(c(R.color.mkt_down), tv(r, R.id.h2row2).getCurrentTextColor());
        assertEquals(c(R.color.mkt_down), tv(r, R.id.h3row1).getCurrentTextColor());
        assertEquals(c(R.color.mkt_down), tv(r, R.id.h3row2).getCurrentTextColor());

        r = bind(a, 2); // leap tier, a bare "-" is unchanged, no side, no buys
        assertEquals(c(R.color.mkt_leap), tv(r, R.id.h1row1).getCurrentTextColor());
        assertEquals(c(R.color.mkt_unchanged), tv(r, R.id.h2row1).getCurrentTextColor());
        assertEquals(c(R.color.mkt_ace), tv(r, R.id.h3row1).getCurrentTextColor());
        assertEquals(c(R.color.mkt_inactive), tv(r, R.id.h3row2).getCurrentTextColor());

        r = bind(a, 3); // buy/sell mode against the reference price 1.000
        // The first HM value 0 is expected to give the plain text colour on the name, while 450
        // and 700 in rows 1 and 2 gave the ace and leap colours.
        assertEquals(c(R.color.mkt_text), tv(r, R.id.h1row1).getCurrentTextColor());
        // 1.050 is above the 1.000 reference and 0.950 is below it, so the first H2 line is
        // expected up and the second down.
        assertEquals(c(R.color.mkt_up), tv(r, R.id.h2row1).getCurrentTextColor());
        assertEquals(c(R.color.mkt_down), tv(r, R.id.h2row2).getCurrentTextColor());
        assertEquals(c(R.color.mkt_volume), tv(r, R.id.h3row2).getCurrentTextColor());
        r = bind(a, 4); // no bid (0) and a price at the reference stay unchanged
        assertEquals(c(R.color.mkt_unchanged), tv(r, R.id.h2row1).getCurrentTextColor());
        assertEquals(c(R.color.mkt_unchanged), tv(r, R.id.h2row2).getCurrentTextColor());
    }

    @Test
    public void portfolioRowShowsNameTierGainAndLastAgainstReference() {
        // Each row is name, cost, quantity, last price, gain, gain rate, tier, an id, code,
        // reference price, status and one more price; rows 3 and 4 leave the quote fields empty.
        PortfolioListAdapter a = new PortfolioListAdapter(ctx);
        // rows as PortfoliosFragment builds them: on fetch, then after a quote update
        a.setItems(Arrays.asList(
                new String[]{"RIVERBANK", "6.000", "1200", "6.100", "120.00", "+1.67%", "0", "42", "1155", "6.050", "A", "6.050"},
                new String[]{"GREENFARM", "2.000", "300", "1.900", "-30.00", "-5.00%", "450", "43", "2001", "2.000", "S", "1.950"},
                new String[]{"TINYCO", "1.000", "0", "", "0", "0.00%", "700", "44", "3003", "0.990", "A", "1.000"},
                new String[]{"NEWCO", "1.500", "100", "", "", "", "", "", "4004", "", "", ""}));
        FrameLayout parent = new FrameLayout(ctx);
        // Row 0 has last 6.100 against reference 6.050, a +1.67% gain, tier 0 and status A. The
        // test expects the plain name colour and the up colour on the gain rate and last price.
        View r = a.getView(0, null, parent);
        assertEquals("RIVERBANK", tv(r, R.id.portfolios_list_item_name).getText().toString());
        assertEquals(c(R.color.mkt_text), tv(r, R.id.portfolios_list_item_name).getCurrentTextColor());
        assertEquals(c(R.color.mkt_up), tv(r, R.id.portfolio_list_item_upl_rate).getCurrentTextColor());
        assertEquals(c(R.color.mkt_up), tv(r, R.id.last_price).getCurrentTextColor());

        r = a.getView(1, null, parent); // suspended, loss, below reference
        // Status S is expected to win over tier 450 for the name colour.
        assertEquals(c(R.color.mkt_suspended), tv(r, R.id.portfolios_list_item_name).getCurrentTextColor());
        assertEquals(c(R.color.mkt_down), tv(r, R.id.portfolio_list_item_upl_price).getCurrentTextColor());
        assertEquals(c(R.color.mkt_down), tv(r, R.id.last_price).getCurrentTextColor());

        r = a.getView(2, null, parent); // no last price: reference shown; zero quantity
        assertEquals(c(R.color.mkt_leap), tv(r, R.id.portfolios_list_item_name).getCurrentTextColor());
        // With an empty last price, the reference 0.990 from the tenth field is shown, and the
        // test expects it in the unchanged colour.
        assertEquals("0.990", tv(r, R.id.last_price).getText().toString());
        assertEquals(c(R.color.mkt_unchanged), tv(r, R.id.last_price).getCurrentTextColor());
        // A gain field of "0" is expected to be shown with two decimals, as 0.00.
        assertEquals("0.00", tv(r, R.id.portfolio_list_item_upl_price).getText().toString());
        assertEquals(c(R.color.mkt_unchanged), tv(r, R.id.portfolio_list_item_upl_rate).getCurrentTextColor());

        r = a.getView(3, null, parent); // before any quote: no tier yet
        assertEquals("NEWCO", tv(r, R.id.portfolios_list_item_name).getText().toString());
        // Empty tier and status fields are expected to give the suspended colour, the same as row
        // 1's S.
        assertEquals(c(R.color.mkt_suspended), tv(r, R.id.portfolios_list_item_name).getCurrentTextColor());
    }

    /**
     * Builds a holding with only name, cost, quantity and the code in the ninth field; the five
     * quote fields between them stay empty.
     */
    static String[] holding(String name, String cost, String qty, String code) {
        return new String[]{name, cost, qty, "", "", "", "", "", code};
    }

    @Test
    public void dashboardPortfolioFollowsBoughtAndSoldHoldings() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LayoutInflater inflater = LayoutInflater.from(activity);
        WidgetListAdapter widgets = new WidgetListAdapter(activity, inflater, new ArrayList<Map<String, String>>());
        StockListAdapter rows = new StockListAdapter(inflater, activity, null);
        // The pf_id entry ties the portfolio widget to the StockListAdapter whose row count the
        // test reads.
        widgets.adapters.put("pf_id", rows);
        // a price message for two stocks, as the feed sends it for the subscribed holdings
        app.model.ObservableStore quotes = new app.model.ObservableStore();
        // Each key maps to a list with one entry per stock in the same order, so index 0 is
        // RIVERBANK (code 1155) and index 1 is GREENFARM (code 2001).
        quotes.values.put("87", new ArrayList<Object>(Arrays.asList(6050, 1000)));
        quotes.values.put("3", new ArrayList<Object>(Arrays.asList("RIVERBANK", "GREENFARM")));
        quotes.values.put("6", new ArrayList<Object>(Arrays.asList(6100, 1900)));
        quotes.values.put("1", new ArrayList<Object>(Arrays.asList(6100, 1900)));
        quotes.values.put("2", new ArrayList<Object>(Arrays.asList("1155", "2001")));
        quotes.values.put("250", new ArrayList<Object>(Arrays.asList("RB.KL", "GF.KL")));
        quotes.values.put("153", new ArrayList<Object>(Arrays.asList(6050, 1000)));

        // Each run is given the whole current holdings list. The widget is expected to follow it,
        // gaining a row for a new code and dropping the row for a code no longer held.
        new PortfolioUpdater(widgets, quotes, Arrays.asList((Object) holding("RIVERBANK", "6.000", "1200", "1155"))).run();
        // stockLists holds the widget's row data by widget id, while rows.getCount reads the
        // adapter itself; the test checks both.
        assertEquals(1, widgets.stockLists.get("pf_id").size());
        // GREENFARM bought: it joins the widget
        new PortfolioUpdater(widgets, quotes, Arrays.asList((Object) holding("RIVERBANK", "6.000", "1200", "1155"),
                holding("GREENFARM", "2.000", "300", "2001"))).run();
        assertEquals(2, rows.getCount());
        // RIVERBANK sold: it leaves the widget
        new PortfolioUpdater(widgets, quotes, Arrays.asList((Object) holding("GREENFARM", "2.000", "300", "2001"))).run();
        assertEquals(1, rows.getCount());
        // After the sale only GREENFARM is left, and its code 2001 is expected at index 5 of the
        // widget's row data.
        assertEquals("2001", widgets.stockLists.get("pf_id").get(0)[5]);
    }

    @Test
    public void newsGivenItsOwnListKeepsItsRowsAndAContractNoteWithoutTitleBinds() {
        app.model.ObservableStore item = new app.model.ObservableStore();
        item.values.put("title", "Results");
        List<app.model.ObservableStore> news = new ArrayList<>(Arrays.asList(item));
        NewsListAdapter a = new NewsListAdapter(LayoutInflater.from(ctx), news, ctx);
        // Passing the adapter's own list back in must not empty it. The caller's list is also
        // expected to keep its single item.
        a.setNewsItems(a.newsItems);
        assertEquals(1, a.getCount());
        assertEquals(1, news.size());

        ContractNoteAdapter notes = new ContractNoteAdapter(ctx);
        notes.notes = new ArrayList<>(Arrays.asList("January 05,"));
        View r = notes.getView(0, null, new FrameLayout(ctx));
        // The day is expected to come from the second word, without its comma or leading zero, so
        // "January 05," shows 5.
        assertEquals("5", tv(r, R.id.day).getText().toString());
    }
}
