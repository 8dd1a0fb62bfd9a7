/*
 * Handles the XML reply to moving a favourite stock to another group. Failures and server errors
 * dismiss both optionDialog and groupDialog and show a timeout, no-network or raw server message.
 * A reply containing "SESSEXPD" goes to session-expiry handling. Otherwise the ErrMsg of the
 * MovFavouriteStock entries decides between a success toast with a list refresh and showing the
 * error text.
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

public class FavoriteMoveCallback implements TradingApi.TradingCallback {
    public final FavoriteListFragment fragment;
    /**
     * Read only to build the success toast text.
     */
    public final String stockCode;

    public FavoriteMoveCallback(FavoriteListFragment fragment, String stockCode) {
        this.fragment = fragment;
        this.stockCode = stockCode;
    }

    @Override
    public void onServerError(String response) {
        // Both dialogs are dismissed here without a null check, so both must exist whenever a
        // server error arrives.
        if (fragment.isAdded()) {
            fragment.optionDialog.dismiss();
            fragment.groupDialog.dismiss();
            fragment.showLoading(response);
        }
    }

    @Override
    public void onError(Throwable t) {
        if (fragment.isAdded()) {
            fragment.optionDialog.dismiss();
            fragment.groupDialog.dismiss();
            // A SocketTimeoutException shows the timeout string. Any other Throwable is treated as
            // a lost network and shown through showNotice.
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
            // Dialogs are dismissed here only when present and showing, unlike onServerError and
            // onError, which dismiss them unconditionally.
            if (fragment.optionDialog != null && fragment.optionDialog.isShowing()) {
                fragment.optionDialog.dismiss();
            }
            if (fragment.groupDialog != null && fragment.groupDialog.isShowing()) {
                fragment.groupDialog.dismiss();
            }
            // A blank or whitespace-only reply ends here, after the dialogs are closed, with no
            // message.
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
                                // Any external entity is answered with empty content instead of
                                // being fetched, so only the reply string itself is parsed.
                                return new InputSource(new StringReader(""));
                            }
                        });
                        InputSource is = new InputSource();
                        is.setCharacterStream(new StringReader(response));
                        doc = documentBuilder.parse(is);
                    } catch (ParserConfigurationException e) {
                        // Parse failures are discarded. A null doc makes the method return below,
                        // silently, with the dialogs already closed.
                        e.getMessage();
                    } catch (SAXException e) {
                        e.getMessage();
                    } catch (IOException e) {
                        e.getMessage();
                    }
                    if (doc == null) {
                        return;
                    }

                    NodeList nodes = doc.getElementsByTagName("MovFavouriteStock");
                    // Each entry takes the first text node of its ErrMsg, or "" when there is none
                    nodeLoop:
                    for (int i = 0; i < nodes.getLength(); i++) {
                        Element e = (Element) nodes.item(i);
                        Node child = e.getElementsByTagName("ErrMsg").item(0);
                        if (child != null && child.hasChildNodes()) {
                            // Direct children are walked in order and the first text node is
                            // taken. Child elements inside ErrMsg are skipped.
                            for (child = child.getFirstChild(); child != null; child = child.getNextSibling()) {
                                if (child.getNodeType() == Node.TEXT_NODE) {
                                    errorMsg = child.getNodeValue();
                                    continue nodeLoop;
                                }
                            }
                        }
                        // A missing, empty or text-less ErrMsg sets "", which counts as success. A
                        // text child found above jumps past this line.
                        errorMsg = "";
                    }

                    // The last MovFavouriteStock entry decides, since errorMsg is overwritten for
                    // each entry. For example, ErrMsg "Failed" followed by a missing ErrMsg gives
                    // "" and a success toast. No entries at all leave null, which is also success.
                    if (errorMsg == null || errorMsg.length() == 0) {
                        // The toast names stockCode as given to the constructor. fragment.callback
                        // is then cast to Refreshable, so it must implement that interface.
                        Toast.makeText(fragment.activity, "Stock moved to " + stockCode, Toast.LENGTH_SHORT).show();
                        ((Refreshable) fragment.callback).refresh();
                    } else {
                        fragment.showLoading(errorMsg);
                    }
                }
            }
        }
    }

}
