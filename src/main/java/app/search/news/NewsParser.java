/*
 * Turns a news feed XML string into a list of ObservableStore items, one per id element. The
 * constructor derives a display provider name from the source code, which also names the XML
 * element to search. Parse builds a DOM, walks every such element and pairs the id, title and date
 * elements inside it by position, adding stock name, sector code and status for the bursa_my
 * provider. Results land in the public items field, which parse replaces on each call and which
 * callers read afterwards; after an error, items may be empty or partial.
 */
package app.search.news;

import android.content.Context;

import app.model.ObservableStore;

import com.briletia.msebroker.activities.R;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class NewsParser {
    public String xml;
    public Context context;
    public String provider;
    public String feedType;
    public List<ObservableStore> items;

    public NewsParser(String xml, String sourceCode, Context context) {
        this.xml = xml;
        this.provider = "";
        this.feedType = "";
        this.context = context;
        this.feedType = sourceCode;
        // An unrecognised source code leaves provider as the empty string, so parse still reads
        // id, title and date but never the extra fields.
        switch (feedType) {
            case "MasaNews":
                provider = context.getString(R.string.bursa_my);
                break;
            case "DJNews":
                provider = context.getString(R.string.down_jones);
                break;
            case "Researches":
                provider = context.getString(R.string.news_research);
                break;

        }

    }

    /**
     * Parses the XML into items, one per id element inside each feed type element.
     */
    public void parse() {
        try {
            Document doc = null;
            String xmlValue = xml;
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            // Refuse external entities where the parser supports it
            try {
                documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException e) {
                // If a feature is unsupported, the factory is used as it is; the exception is only
                // read, not reported.
                e.getMessage();
            }
            DocumentBuilder documentBuilder = null;
            try {
                documentBuilder = documentBuilderFactory.newDocumentBuilder();
                InputSource inputSource = new InputSource();
                // Supplying a character stream means the parser reads the string's characters
                // directly instead of decoding bytes.
                inputSource.setCharacterStream(new StringReader(xmlValue));
                doc = documentBuilder.parse(inputSource);
            } catch (ParserConfigurationException e) {
                e.getMessage();
            } catch (SAXException e) {
                e.getMessage();
            } catch (IOException e) {
                e.getMessage();
            }

            items = new ArrayList<ObservableStore>();
            // getElementsByTagName searches all descendants, so feed elements at any depth are
            // found, in document order.
            NodeList tallerStoreNodeList = doc.getElementsByTagName(feedType);
            for (int j = 0; j < tallerStoreNodeList.getLength(); j++) {
                Element storeElement = (Element) tallerStoreNodeList.item(j);

                // These lists are scoped to one feed element, so an id is matched only with the
                // title and date of the same element.
                NodeList nodeIdList = storeElement.getElementsByTagName(context.getString(R.string.key_id));
                NodeList nodeTitleList = storeElement.getElementsByTagName(context.getString(R.string.key_title));
                NodeList nodeDateList = storeElement.getElementsByTagName(context.getString(R.string.key_date));
                NodeList nodeSecodeList = null, nodeNameList = null, nodeStatusList = null;
                // The extra lists stay null for other providers and are read only under the same
                // provider test below.
                if (provider.equals(context.getString(R.string.bursa_my))){
                    nodeNameList = storeElement.getElementsByTagName(context.getString(R.string.key_stock_name));
                    nodeSecodeList = storeElement.getElementsByTagName(context.getString(R.string.key_sector_code));
                    nodeStatusList = storeElement.getElementsByTagName(context.getString(R.string.key_status));
                }

                // Fields are paired by index. Example: ids A,B and titles T1,T2 give items (A,T1)
                // and (B,T2). If B has no title, item(i) returns null, and the resulting exception
                // ends parsing with only A added.
                for (int i = 0; i < nodeIdList.getLength(); i++) {
                    ObservableStore storeItem = new ObservableStore();
                    String id = nodeIdList.item(i).getTextContent();
                    String title = nodeTitleList.item(i).getTextContent();
                    String date = nodeDateList.item(i).getTextContent();
                    if (provider.equals(context.getString(R.string.bursa_my))) {
                        String code = nodeSecodeList.item(i).getTextContent();
                        String name = nodeNameList.item(i).getTextContent();
                        String status = nodeStatusList.item(i).getTextContent();
                        storeItem.set(context.getString(R.string.key_stock_name), name);
                        storeItem.set(context.getString(R.string.key_sector_code), code);
                        storeItem.set(context.getString(R.string.key_status), status);
                    }
                    storeItem.set(context.getString(R.string.key_id), id);
                    storeItem.set(context.getString(R.string.key_title), title);
                    storeItem.set(context.getString(R.string.key_date), date);

                    // Every item carries the provider name, which is empty when the source code
                    // was unrecognised.
                    storeItem.set(context.getString(R.string.key_provider), provider);
                    items.add(storeItem);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
