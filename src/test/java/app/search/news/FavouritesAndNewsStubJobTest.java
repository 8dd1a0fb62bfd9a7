/*
 * Logs in as the demo user against the stub server before each test, then sends requests through
 * TradingApi and reads the replies with the app's parsers. One test creates a group and then loads
 * the group list into the FavGroupManager singleton. The other fetches one stock's news and then
 * the research list, and reads both with NewsParser.
 */
package app.search.news;

import static org.junit.Assert.assertEquals;

import app.net.StubJobTestSupport;
import app.net.TradingApi;
import app.xml.XmlResponseParser;

import com.briletia.msebroker.activities.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Element;

/** A new favourite group, a stock's news and the research list (no screen test sends these), through TradingApi against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesAndNewsStubJobTest extends StubJobTestSupport {
    @Before
    public void setUp() throws Exception {
        // JUnit runs the superclass's freshContext before this method, so the login starts from
        // cleared singletons.
        login(context, "demo", "demo123");
    }

    /** The ErrMsg of the reply's element, as the favourite callbacks read it. */
    static String errMsg(String reply, String element) {
        XmlResponseParser parser = new XmlResponseParser(reply);
        // Reads the first element with that tag name; an empty ErrMsg is what the test below takes
        // as success.
        return parser.getTagValue((Element) parser.getDocument().getElementsByTagName(element).item(0), "ErrMsg");
    }

    @Test
    public void addedGroupIsListed() throws Exception {
        Reply created = new Reply();
        // createFavGroup is given the callback directly instead of going through send, so the
        // reply is awaited on the next line.
        new TradingApi(context, 1).createFavGroup(created, "Growth");
        assertEquals("", errMsg(created.await(), "AddFavouriteGroup"));
        TradingApi api = new TradingApi(context, 1);
        FavGroupManager.getInstance().parse(send(api, api.service.requestFavGroupList()));
        // The new group is expected at index 2, after the two groups already in the parsed list.
        assertEquals("Growth", FavGroupManager.getInstance().groups.get(2).get("Name"));
    }

    @Test
    public void newsListsByProviderAndStock() throws Exception {
        Reply reply = new Reply();
        // News is requested by provider key and stock code 5347; the reply is then parsed as the
        // MasaNews feed.
        new TradingApi(context, 0).getNewsByKey(context.getString(R.string.bursa_key_item), "5347", reply);
        NewsParser parser = new NewsParser(reply.await(), "MasaNews", context);
        parser.parse();
        assertEquals(1, parser.items.size());
        assertEquals("SUNPOWER signs supply contract", parser.items.get(0).values.get(context.getString(R.string.key_title)));
        assertEquals("SUNPOWER", parser.items.get(0).values.get(context.getString(R.string.key_stock_name)));

        reply = new Reply();
        new TradingApi(context, 0).getNews(context.getString(R.string.research_key_item), reply);
        parser = new NewsParser(reply.await(), "Researches", context);
        parser.parse();
        assertEquals("R1", parser.items.get(0).values.get(context.getString(R.string.key_id)));
    }
}
