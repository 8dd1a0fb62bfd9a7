/*
 * Runs on the plain JUnit runner: builds an XmlResponseParser from a reply string, then reads
 * child tag text from elements of its DOM Document, covering a filled tag, an empty tag, a missing
 * tag and a reply that is not XML.
 */
package app.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XmlResponseParserDataTest {

    @Test
    public void readsTheTagsOfAnAddGroupReply() {
        XmlResponseParser parser = new XmlResponseParser("<Root><AddFavouriteGroup><ErrMsg>Group exists</ErrMsg>"
                + "<ID>7</ID><Name>Banks</Name></AddFavouriteGroup><AddFavouriteStock><ErrMsg></ErrMsg>"
                + "</AddFavouriteStock></Root>");
        Document doc = parser.getDocument();
        // getElementsByTagName searches the whole document, so each reply element is found beneath
        // the shared Root.
        Element group = (Element) doc.getElementsByTagName("AddFavouriteGroup").item(0);
        assertEquals("Group exists", parser.getTagValue(group, "ErrMsg"));
        assertEquals("7", parser.getTagValue(group, "ID"));
        assertEquals("Banks", parser.getTagValue(group, "Name"));
        // an empty ErrMsg reads "" (success), a missing one null
        Element stock = (Element) doc.getElementsByTagName("AddFavouriteStock").item(0);
        assertEquals("", parser.getTagValue(stock, "ErrMsg"));
        assertNull(parser.getTagValue(stock, "ID"));
    }

    @Test
    public void aReplyThatIsNotXmlGivesNoDocument() {
        // The comma-separated reply gives a null document rather than an exception escaping the
        // constructor.
        assertNull(new XmlResponseParser("DC,1*0*").getDocument());
    }
}
