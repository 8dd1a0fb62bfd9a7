/*
 * Checks FavGroupManager.parse on favourite-group XML. Each group becomes a map of its ID, Name
 * and Stocks text, and favoritesByGroup maps each ID to its comma-split stock codes. An empty
 * Stocks element gives an empty list. A second parse with a single group is expected to replace
 * both structures rather than add to them.
 */
package app.search.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class FavGroupManagerDataTest {

    @Test
    public void parsesTheGroupListAndReplacesItOnTheNextReply() {
        FavGroupManager manager = new FavGroupManager();
        manager.parse("<FavouriteGroups><FavouriteGroup><ID>1</ID><Name>Banks</Name><Stocks>1155,1023</Stocks>"
                + "</FavouriteGroup><FavouriteGroup><ID>2</ID><Name>Empty</Name><Stocks></Stocks></FavouriteGroup>"
                + "</FavouriteGroups>");
        assertEquals(2, manager.groups.size());
        assertEquals("Banks", manager.groups.get(0).get("Name"));
        assertEquals("1155,1023", manager.groups.get(0).get("Stocks"));
        assertEquals(Arrays.asList("1155", "1023"), manager.favoritesByGroup.get("1"));
        assertTrue(manager.favoritesByGroup.get("2").isEmpty());

        manager.parse("<FavouriteGroups><FavouriteGroup><ID>3</ID><Name>Tech</Name><Stocks>0166</Stocks>"
                + "</FavouriteGroup></FavouriteGroups>");
        assertEquals(1, manager.groups.size());
        assertEquals("3", manager.groups.get(0).get("ID"));
        assertEquals(1, manager.favoritesByGroup.size());
    }
}
