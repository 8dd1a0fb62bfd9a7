/*
 * Parses inline news XML with NewsParser and checks the ObservableStore items it builds. The Bursa
 * sample holds two records under one MasaNews element, and the test expects one item per record.
 * Each item also gets a provider name chosen from the feed name given to the constructor: MasaNews
 * gives Bursa and DJNews gives Dow Jones.
 */
package app.search.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import app.model.ObservableStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NewsParserDataTest {

    @Test
    public void readsEachFeedItemWithItsProvider() {
        Context context = RuntimeEnvironment.getApplication();
        // The records have no wrapper element each; they follow one another inside MasaNews, and
        // the test expects them split into two items.
        NewsParser bursa = new NewsParser("<News><MasaNews><id>11</id><title>Results</title><date>16/12/2026</date>"
                + "<stockname>MAYBANK</stockname><sectorcode>1155</sectorcode><status>A</status>"
                + "<id>12</id><title>Dividend</title><date>15/12/2026</date><stockname>CIMB</stockname>"
                + "<sectorcode>1023</sectorcode><status>A</status></MasaNews></News>", "MasaNews", context);
        bursa.parse();
        assertEquals(2, bursa.items.size());
        ObservableStore item = bursa.items.get(1);
        assertEquals("12", item.getString("id"));
        assertEquals("Dividend", item.getString("title"));
        assertEquals("CIMB", item.getString("stockname"));
        // The provider does not appear in the XML; it is expected to come from the feed name
        // passed in.
        assertEquals("Bursa", item.getString("provider"));

        // the stock fields are read for the Bursa feed only
        NewsParser dj = new NewsParser("<News><DJNews><id>5</id><title>Oil</title><date>16/12/2026</date>"
                + "<stockname>X</stockname></DJNews></News>", "DJNews", context);
        dj.parse();
        assertEquals(1, dj.items.size());
        assertFalse(dj.items.get(0).values.containsKey("stockname"));
        assertEquals("Dow Jones", dj.items.get(0).getString("provider"));
    }
}
