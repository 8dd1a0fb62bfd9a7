package app.search.news;

import app.xml.XmlResponseParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The user's favourite groups from the group list reply, one FavouriteGroup element per group:
 * {@code <FavouriteGroups><FavouriteGroup><ID>1</ID><Name>Banks</Name><Stocks>1155,1023</Stocks>
 * </FavouriteGroup></FavouriteGroups>}. Each group is a map with the keys "ID", "Name" and
 * "Stocks" (comma separated stock codes). One instance is shared by the screens.
 */
public class FavGroupManager {
    public static FavGroupManager instance;

    public List<Map<String, String>> groups = new ArrayList<>();
    /** The stock codes of each group, by group id. */
    public Map<String, List<String>> favoritesByGroup = new HashMap<>();

    public static synchronized FavGroupManager getInstance() {
        if (instance == null) instance = new FavGroupManager();
        return instance;
    }

    /**
     * Each call replaces the previous groups; a reply that is not XML leaves them empty.
     */
    public void parse(String response) {
        groups = new ArrayList<>();
        favoritesByGroup = new HashMap<>();
        XmlResponseParser parser = new XmlResponseParser(response);
        Document doc = parser.getDocument();
        if (doc == null) return;
        NodeList nodes = doc.getElementsByTagName("FavouriteGroup");
        for (int i = 0; i < nodes.getLength(); i++) {
            Element element = (Element) nodes.item(i);
            Map<String, String> group = new HashMap<>();
            String id = parser.getTagValue(element, "ID");
            String stocks = parser.getTagValue(element, "Stocks");
            if (stocks == null) stocks = "";
            group.put("ID", id);
            group.put("Name", parser.getTagValue(element, "Name"));
            group.put("Stocks", stocks);
            groups.add(group);
            favoritesByGroup.put(id, stocks.length() > 0
                    ? new ArrayList<>(Arrays.asList(stocks.split(","))) : new ArrayList<String>());
        }
    }
}
