package app.search.news;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import app.net.StubJobTestSupport;
import app.net.TradingApi;
import app.xml.XmlResponseParser;

import com.briletia.msebroker.activities.R;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Element;

import stubs.StubServer;

/** Favourite groups and their stocks, and the news lists, through TradingApi against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesAndNewsStubJobTest {
    static StubServer server;
    Context context;

    @BeforeClass
    public static void startStub() throws Exception {
        server = StubServer.start();
    }

    @AfterClass
    public static void stopStub() throws Exception {
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        context = StubJobTestSupport.freshContext();
        StubJobTestSupport.login(context, "demo", "demo123");
    }

    /** The ErrMsg of the reply's element, as the favourite callbacks read it. */
    static String errMsg(String reply, String element) {
        XmlResponseParser parser = new XmlResponseParser(reply);
        return parser.getTagValue((Element) parser.getDocument().getElementsByTagName(element).item(0), "ErrMsg");
    }

    List<Map<String, String>> groups() throws Exception {
        TradingApi api = new TradingApi(context, 1);
        FavGroupManager manager = FavGroupManager.getInstance();
        manager.parse(StubJobTestSupport.send(api, api.service.requestFavGroupList()));
        return manager.groups;
    }

    @Test
    public void addedGroupAndStockAreListed() throws Exception {
        StubJobTestSupport.Reply created = new StubJobTestSupport.Reply();
        new TradingApi(context, 1).createFavGroup(created, "Growth");
        assertEquals("", errMsg(created.await(), "AddFavouriteGroup"));
        Map<String, String> group = groups().get(2);
        assertEquals("Growth", group.get("Name"));

        StubJobTestSupport.Reply added = new StubJobTestSupport.Reply();
        new TradingApi(context, 1).updateFavStock(added, group.get("ID"), "7084", "a");
        assertEquals("", errMsg(added.await(), "AddFavouriteStock"));
        groups();
        assertEquals(Arrays.asList("7084"), FavGroupManager.getInstance().favoritesByGroup.get(group.get("ID")));

        StubJobTestSupport.Reply again = new StubJobTestSupport.Reply();
        new TradingApi(context, 1).updateFavStock(again, group.get("ID"), "7084", "a");
        assertEquals("GREENFARM is already in Growth.", errMsg(again.await(), "AddFavouriteStock"));
    }

    @Test
    public void newsListsByProviderAndStock() throws Exception {
        StubJobTestSupport.Reply reply = new StubJobTestSupport.Reply();
        new TradingApi(context, 0).getNewsByKey(context.getString(R.string.bursa_key_item), "5347", reply);
        NewsParser parser = new NewsParser(reply.await(), "MasaNews", context);
        parser.parse();
        assertEquals(1, parser.items.size());
        assertEquals("SUNPOWER signs supply contract", parser.items.get(0).values.get(context.getString(R.string.key_title)));
        assertEquals("SUNPOWER", parser.items.get(0).values.get(context.getString(R.string.key_stock_name)));

        reply = new StubJobTestSupport.Reply();
        new TradingApi(context, 0).getNews(context.getString(R.string.research_key_item), reply);
        parser = new NewsParser(reply.await(), "Researches", context);
        parser.parse();
        assertEquals("R1", parser.items.get(0).values.get(context.getString(R.string.key_id)));
    }
}
