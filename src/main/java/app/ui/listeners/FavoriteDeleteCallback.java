/*
 * Handles the XML reply to deleting favourite stocks from the favourites list. Network and server
 * failures show a timeout, no-network or raw server message. A reply containing "SESSEXPD" goes to
 * session-expiry handling. Any other reply is parsed into a DOM, and the ErrMsg of its
 * DeleteFavouriteStock entries decides the outcome. Success shows a toast and refreshes the list
 * through fragment.callback.
 */
package app.ui.listeners;

import android.widget.Toast;

import app.net.TradingApi;
import app.session.ResponseParser;
import app.ui.adapter.Refreshable;

import com.briletia.msebroker.activities.R;
import com.briletia.msebroker.activities.fragment.FavoriteListFragment;

import java.io.IOException;
import java.io.StringReader;
import java.net.SocketTimeoutException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Result handler for deleting favourite stocks. Each path checks isAdded first so a detached
 * fragment is left alone. Only optionDialog is dismissed here.
 */
public class FavoriteDeleteCallback implements TradingApi.TradingCallback {
    public final FavoriteListFragment fragment;

    public FavoriteDeleteCallback(FavoriteListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onServerError(String response) {
        if (fragment.isAdded()) {
            fragment.optionDialog.dismiss();
            // The raw server reply text is shown as the message, unparsed.
            fragment.showLoading(response);
        }
    }

    @Override
    public void onError(Throwable t) {
        if (fragment.isAdded()) {
            fragment.optionDialog.dismiss();
            // Only a SocketTimeoutException gets the timeout text. Every other Throwable is
            // reported as no network, through showNotice rather than showLoading.
            if (t instanceof SocketTimeoutException) {
                fragment.showLoading(fragment.getString(R.string.connection_timeout));
            } else {
                fragment.activity.showNotice(fragment.getString(R.string.no_network));
            }
        }
    }

    @Override
    public void onSuccess(String response) {
        if (fragment.isAdded()) {
            // optionDialog is dismissed unconditionally, so it must be non-null whenever a
            // response arrives.
            fragment.optionDialog.dismiss();
            // Because the reply is trimmed, one made only of whitespace is ignored like an empty
            // one, after the dialog has already been dismissed.
            if (!response.trim().equals("")) {
                if (response.contains("SESSEXPD")) {
                    ResponseParser.getInstance(fragment.activity).parseSessionExpiry(response);
                    fragment.activity.showSessionExpired();
                } else {
                    DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder documentBuilder = null;
                    Document doc = null;
                    String errorMsg = null;
                    try {
                        documentBuilder = documentBuilderFactory.newDocumentBuilder();
                        // Never resolve external entities from the server response
                        documentBuilder.setEntityResolver(new EntityResolver() {
                            @Override
                            public InputSource resolveEntity(String publicId, String systemId) {
                                // Each external reference resolves to an empty stream, so a
                                // DOCTYPE that names an outside file parses as if that file were
                                // empty.
                                return new InputSource(new StringReader(""));
                            }
                        });
                        InputSource is = new InputSource();
                        is.setCharacterStream(new StringReader(response));
                        doc = documentBuilder.parse(is);
                    } catch (ParserConfigurationException e) {
                        // All three parse failures are swallowed here. doc then stays null, and
                        // the method returns below without any message.
                        e.getMessage();
                    } catch (SAXException e) {
                        e.getMessage();
                    } catch (IOException e) {
                        e.getMessage();
                    }
                    if (doc == null) {
                        return;
                    }
                    NodeList nodes = doc.getElementsByTagName("DeleteFavouriteStock");
                    // Each entry takes the first text node of its ErrMsg, or "" when there is none
                    nodeLoop:
                    for (int i = 0; i < nodes.getLength(); i++) {
                        Element e = (Element) nodes.item(i);
                        Node child = e.getElementsByTagName("ErrMsg").item(0);
                        if (child != null && child.hasChildNodes()) {
                            // Only direct children of ErrMsg are scanned, and the first TEXT_NODE
                            // wins, so text nested inside a child element is not found.
                            for (child = child.getFirstChild(); child != null; child = child.getNextSibling()) {
                                if (child.getNodeType() == Node.TEXT_NODE) {
                                    errorMsg = child.getNodeValue();
                                    continue nodeLoop;
                                }
                            }
                        }
                        // Reached when ErrMsg is missing, empty or has no text child. The labelled
                        // continue above skips this reset.
                        errorMsg = "";
                    }
                    // errorMsg is overwritten for each entry, so only the last
                    // DeleteFavouriteStock entry decides. Entries whose ErrMsg are "Not found" and
                    // then empty end with errorMsg "", and success is reported. With no entries it
                    // stays null, which is also success.
                    if (errorMsg == null || errorMsg.length() == 0) {
                        // fragment.callback must implement Refreshable, since it is cast to that
                        // type before refresh is called.
                        Toast.makeText(fragment.activity, "Stocks deleted successfully", Toast.LENGTH_SHORT).show();
                        ((Refreshable) fragment.callback).refresh();
                    } else {
                        fragment.showLoading(errorMsg);
                    }
                }
            }
        }
    }

}
