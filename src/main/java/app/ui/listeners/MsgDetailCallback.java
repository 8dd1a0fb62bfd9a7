/*
 * Fills a message detail screen from an XML reply. A reply containing "SESSEXPD" goes to
 * session-expiry handling. Otherwise the reply is parsed, and the Title, Message and Date under TD
 * elements are copied into the fragment's three labels. Server and network failures are ignored
 * and leave the labels as they were.
 */
package app.ui.listeners;

import com.briletia.msebroker.activities.fragment.MsgDetailFragment;

import app.net.TradingApi;
import app.session.ResponseParser;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class MsgDetailCallback implements TradingApi.TradingCallback {
    public final MsgDetailFragment fragment;

    public MsgDetailCallback(MsgDetailFragment f) {
        this.fragment = f;
    }

    @Override
    public void onServerError(String response) {

    }

    @Override
    public void onError(Throwable t) {

    }

    @Override
    public void onSuccess(String response) {
        // A null or empty reply is ignored.
        if (response != null && response.length() > 0) {
            if (response.contains("SESSEXPD")) {
                ResponseParser.getInstance(fragment.activity).parseSessionExpiry(response);
                fragment.activity.showSessionExpired();
            } else {
                // These hold the last complete Title, Message and Date found. They stay null if
                // nothing is read.
                String tempTitle = null;
                String tempMesage = null;
                String tempDate = null;
                try {
                    DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder documentBuilder = null;
                    Document doc = null;
                    try {
                        documentBuilder = documentBuilderFactory.newDocumentBuilder();
                        // Never resolve external entities from the server response
                        documentBuilder.setEntityResolver(new EntityResolver() {
                            @Override
                            public InputSource resolveEntity(String publicId, String systemId) {
                                return new InputSource(new StringReader(""));
                            }
                        });
                        InputSource is = new InputSource();
                        is.setCharacterStream(new StringReader(response));
                        doc = documentBuilder.parse(is);
                    } catch (ParserConfigurationException e) {
                        // Parse failures are swallowed, leaving doc null. The getElementsByTagName
                        // call below then throws, the outer catch absorbs it, and the labels are
                        // left untouched.
                        e.getMessage();
                    } catch (SAXException e) {
                        e.getMessage();
                    } catch (IOException e) {
                        e.getMessage();
                    }

                    List listall = new ArrayList();

                    NodeList nodes = doc.getElementsByTagName("TD");
                    for (int i = 0; i < nodes.getLength(); i++) {
                        Element e = (Element) nodes.item(i);

                        NodeList Titles = e.getElementsByTagName("Title");
                        NodeList Messages = e.getElementsByTagName("Message");
                        NodeList Dates = e.getElementsByTagName("Date");
                        // The three lists are matched by index j. If a TD has two Titles but one
                        // Message, Messages.item(1) is null and getTextContent throws before the
                        // temps are set, so the values from the earlier triple remain.
                        for (int j = 0; j < Titles.getLength(); j++) {
                            HashMap map = new HashMap();

                            String title = Titles.item(j).getTextContent();
                            String message = Messages.item(j).getTextContent();
                            String date = Dates.item(j).getTextContent();

                            // Each triple overwrites the previous one, so only the final Title,
                            // Message and Date in document order reach the labels.
                            tempTitle = title;
                            tempMesage = message;
                            tempDate = date;

                        }
                    }
                } catch (Exception e) {
                    // Any exception from the DOM walk is caught here, so the method still reaches
                    // the label update with whatever was read before the failure.
                    e.printStackTrace();
                }
                // The labels change only when a Message was read, and then the title and date are
                // set together with it.
                if (tempMesage != null) {
                    fragment.titleLabel.setText(tempTitle);
                    fragment.messageLabel.setText(tempMesage);
                    fragment.dateLabel.setText(tempDate);
                }
            }
        }
    }
}
