package app.ui.adapter;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.briletia.msebroker.activities.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.*;

/** The colours and fall-backs the top list and portfolio adapters give a row from its data. */
@RunWith(RobolectricTestRunner.class)
public class AdapterRulesTest {
    final Context ctx = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);

    int c(int color) { return ctx.getColor(color); }

    static TextView tv(View row, int id) { return (TextView) row.findViewById(id); }

    static Map<String, String[]> top(String[] h1, String h1i, String[] h2, String h2i, String[] h3, String... hm) {
        Map<String, String[]> m = new HashMap<>();
        m.put("H1", h1); m.put("H1I", new String[]{h1i}); m.put("H2", h2);
        m.put("H2I", new String[]{h2i}); m.put("H3", h3); m.put("HM", hm);
        return m;
    }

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
        View r = bind(a, 0);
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
        assertEquals(c(R.color.mkt_text), tv(r, R.id.h1row1).getCurrentTextColor());
        assertEquals(c(R.color.mkt_up), tv(r, R.id.h2row1).getCurrentTextColor());
        assertEquals(c(R.color.mkt_down), tv(r, R.id.h2row2).getCurrentTextColor());
        assertEquals(c(R.color.mkt_volume), tv(r, R.id.h3row2).getCurrentTextColor());
        r = bind(a, 4); // no bid (0) and a price at the reference stay unchanged
        assertEquals(c(R.color.mkt_unchanged), tv(r, R.id.h2row1).getCurrentTextColor());
        assertEquals(c(R.color.mkt_unchanged), tv(r, R.id.h2row2).getCurrentTextColor());
    }

    @Test
    public void portfolioRowShowsNameTierGainAndLastAgainstReference() {
        PortfolioListAdapter a = new PortfolioListAdapter(ctx);
        // rows as PortfoliosFragment builds them: on fetch, then after a quote update
        a.setItems(Arrays.asList(
                new String[]{"RIVERBANK", "6.000", "1200", "6.100", "120.00", "+1.67%", "0", "42", "1155", "6.050", "A", "6.050"},
                new String[]{"GREENFARM", "2.000", "300", "1.900", "-30.00", "-5.00%", "450", "43", "2001", "2.000", "S", "1.950"},
                new String[]{"TINYCO", "1.000", "0", "", "0", "0.00%", "700", "44", "3003", "0.990", "A", "1.000"},
                new String[]{"NEWCO", "1.500", "100", "", "", "", "", "", "4004", "", "", ""}));
        FrameLayout parent = new FrameLayout(ctx);
        View r = a.getView(0, null, parent);
        assertEquals("RIVERBANK", tv(r, R.id.portfolios_list_item_name).getText().toString());
        assertEquals(c(R.color.mkt_text), tv(r, R.id.portfolios_list_item_name).getCurrentTextColor());
        assertEquals(c(R.color.mkt_up), tv(r, R.id.portfolio_list_item_upl_rate).getCurrentTextColor());
        assertEquals(c(R.color.mkt_up), tv(r, R.id.last_price).getCurrentTextColor());

        r = a.getView(1, null, parent); // suspended, loss, below reference
        assertEquals(c(R.color.mkt_suspended), tv(r, R.id.portfolios_list_item_name).getCurrentTextColor());
        assertEquals(c(R.color.mkt_down), tv(r, R.id.portfolio_list_item_upl_price).getCurrentTextColor());
        assertEquals(c(R.color.mkt_down), tv(r, R.id.last_price).getCurrentTextColor());

        r = a.getView(2, null, parent); // no last price: reference shown; zero quantity
        assertEquals(c(R.color.mkt_leap), tv(r, R.id.portfolios_list_item_name).getCurrentTextColor());
        assertEquals("0.990", tv(r, R.id.last_price).getText().toString());
        assertEquals(c(R.color.mkt_unchanged), tv(r, R.id.last_price).getCurrentTextColor());
        assertEquals("0.00", tv(r, R.id.portfolio_list_item_upl_price).getText().toString());
        assertEquals(c(R.color.mkt_unchanged), tv(r, R.id.portfolio_list_item_upl_rate).getCurrentTextColor());

        r = a.getView(3, null, parent); // before any quote: no tier yet
        assertEquals("NEWCO", tv(r, R.id.portfolios_list_item_name).getText().toString());
        assertEquals(c(R.color.mkt_suspended), tv(r, R.id.portfolios_list_item_name).getCurrentTextColor());
    }
}
