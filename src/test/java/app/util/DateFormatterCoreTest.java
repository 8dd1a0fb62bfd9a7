/*
 * Pins the exact text that DateFormatter's static helpers produce for prices, changes, numbers,
 * percentages, dates and push-feed request JSON. The Robolectric runner supplies a working
 * org.json, which the request test uses to parse one reply.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DateFormatterCoreTest {

    /** Prices in thousandths; changes with "+" when up and "0.000" when flat (callers dash it). */
    @Test
    public void pricesAndChanges() {
        assertEquals("1.250", DateFormatter.formatPrice(1250));
        assertEquals("0.000", DateFormatter.formatPrice(0));
        assertEquals("+0.050", DateFormatter.formatChange(1300, 1250));
        assertEquals("-0.050", DateFormatter.formatChange(1250, 1300));
        assertEquals("0.000", DateFormatter.formatChange(1250, 1250));
        // (1300 − 1250) / 1250 = 0.04, shown as "+4.00%"; with a base of 0 the result is "0.00%"
        // rather than a division error.
        assertEquals("+4.00%", DateFormatter.formatChangePercent(1300, 1250));
        assertEquals("0.00%", DateFormatter.formatChangePercent(1300, 0));
        // portfolio: cost 8.50, market 8.925, 1000 shares
        assertEquals("425.00", DateFormatter.formatGainLoss(8.925, 8.5, 1000));
        // In this double form the first argument is the base: (8.925 − 8.5) / 8.5 = 0.05, whereas
        // the int form above takes the base second.
        assertEquals("+5.00%", DateFormatter.formatChangePercent(8.5, 8.925));
    }

    /** The results the callers' comments state. */
    @Test
    public void numbersPercentsAndCodes() {
        assertEquals("1,234,567", DateFormatter.formatNumber("1234567", 0));
        assertEquals("250.00", DateFormatter.formatNumber("250.0", 2)); // 1000 over 4 transactions
        assertEquals("null", DateFormatter.formatNumber("null", 2));   // a null value arrives as "null"
        // Without a decimals argument the one fractional digit is kept as given.
        assertEquals("1,234.5", DateFormatter.formatNumber("1234.5"));
        assertEquals("12,345", DateFormatter.formatCount(12345));
        assertEquals("45%", DateFormatter.formatRate("45"));           // "45%" splits to "45"
        assertEquals("75%", DateFormatter.formatPercent(300, 400));    // 300 bought, 100 sold
        assertEquals("100%", DateFormatter.formatPercent(7, 7));       // a buy trade starts at (q, q)
        assertEquals("0%", DateFormatter.formatPercent(0, 0));
        assertEquals("B", DateFormatter.formatSide('B'));
        assertTrue(DateFormatter.isSuspended("S"));
        assertFalse(DateFormatter.isSuspended("A"));
        // The time part is dropped; text that does not parse comes back unchanged.
        assertEquals("16/12/2026", DateFormatter.formatDate("2026-12-16T09:30:00"));
        assertEquals("soon", DateFormatter.formatDate("soon"));
        // 5000000 / 250 = 20000, printed as 20.00, a thousandth of that.
        assertEquals("20.00", DateFormatter.formatPeRatio(5000000L, 250));
        assertEquals("5.00%", DateFormatter.formatDividendYield(25, 5.0));
    }

    @Test
    public void pushFeedRequests() throws Exception {
        // Comparing the whole string fixes the key order too. The first argument lands under "66"
        // and the third under "1", both as numbers, with 1 under "67" and -1 under "34"; the three
        // "0" arguments add no key.
        assertEquals("{\"data\":{\"1\":1155,\"34\":-1,\"67\":1,\"66\":7003},\"mt\":\"RR\"}",
                DateFormatter.buildRequest("7003", 1, "1155", "0", "0", "0"));
        // This reply is parsed instead, so only its values are checked and key order does not
        // matter; the code list becomes an array of numbers.
        JSONObject quotes = new JSONObject(DateFormatter.buildQuoteRequest(9999999, Arrays.asList("1155", "5347"), 2));
        assertEquals("RR", quotes.getString("mt"));
        assertEquals("[1155,5347]", quotes.getJSONObject("data").getJSONArray("1").toString());
        assertEquals(9999999, quotes.getJSONObject("data").getInt("66"));
        assertEquals(2, quotes.getJSONObject("data").getInt("67"));
        assertEquals("{\"data\":{\"1\":42,\"34\":-1,\"35\":0,\"36\":0,\"66\":1000},\"mt\":\"RT\"}",
                DateFormatter.tradeListRequest(42, -1));
        // The second and third arguments fill "34" and "35" and the fourth fills "66";
        // tradeListRequest above puts 1000 under "66" and 0 under "35".
        assertEquals("{\"data\":{\"1\":42,\"34\":20,\"35\":10,\"36\":0,\"66\":1000},\"mt\":\"RT\"}",
                DateFormatter.streamRequest(42, 20, 10, 1000));
    }
}
