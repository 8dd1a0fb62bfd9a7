/*
 * Handles the reply to a favourite-group rename. Each of the three outcomes first checks that the
 * fragment is still attached and hides the progress bar. A reply containing SESSEXPD is passed to
 * session-expiry handling. Any other reply is parsed as XML, and its ErrMsg text is either shown
 * to the user or, when empty, triggers a reload of the groups. Timeouts and other failures each
 * show a different message.
 */
package app.ui.listeners;

import android.view.View;

import app.net.TradingApi;
import app.session.ResponseParser;
import com.briletia.msebroker.activities.R;
import com.briletia.msebroker.activities.fragment.FavoriteFragment;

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
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class FavoriteUpdateCallback implements TradingApi.TradingCallback {
    public final FavoriteFragment fragment;

    public FavoriteUpdateCallback(FavoriteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(String responseData) {
        // Every handler checks isAdded, so no views are touched once the fragment is detached.
        if (fragment.isAdded()) {
            if (fragment.progressBar != null) {
                fragment.progressBar.setVisibility(View.GONE);
            }
            // A blank reply returns here with no other change.
            if (responseData.trim().equals("")) {
                return;
            }
            if (responseData.contains("SESSEXPD")) {
                ResponseParser responseParser = ResponseParser.getInstance(fragment.activity);
                responseParser.parseSessionExpiry(responseData);
                fragment.activity.showSessionExpired();
            } else {
                // A DOM parser reads the whole reply from memory through a StringReader.
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                Document doc;
                try {
                    DocumentBuilder db = dbf.newDocumentBuilder();
                    InputSource is = new InputSource();
                    is.setCharacterStream(new StringReader(responseData));

                    doc = db.parse(is);

                } catch (ParserConfigurationException e) {
                    e.getMessage();
                    doc = null;
                } catch (SAXException e) {
                    e.getMessage();
                    doc = null;
                } catch (IOException e) {
                    e.getMessage();
                    doc = null;
                }
                // If any of the three parse exceptions occurred, doc is null and the method
                // returns with no message and no reload.
                if (doc == null) {
                    return;
                }
                // The value stays null when the reply has no UpdateFavouriteGroup element, and in
                // that case the groups are reloaded.
                String errChildMsg = null;
                NodeList nl = doc.getElementsByTagName("UpdateFavouriteGroup");
                // Each loop pass overwrites errChildMsg, so only the last element counts. For
                // example, if the first element has error text and the second has an empty ErrMsg,
                // the result is a reload.
                for (int temp = 0; temp < nl.getLength(); temp++) {
                    Element element = (Element) nl.item(temp);
                    NodeList nodelist1 = element.getElementsByTagName("ErrMsg");
                    Node errChild = nodelist1.item(0);
                    // Empty unless the ErrMsg element has a text child
                    errChildMsg = "";
                    if (errChild != null && errChild.hasChildNodes()) {
                        // The first TEXT_NODE child is taken, so <ErrMsg>Failed</ErrMsg> gives
                        // "Failed".
                        for (Node c = errChild.getFirstChild(); c != null; c = c
                                .getNextSibling()) {
                            if (c.getNodeType() == Node.TEXT_NODE) {
                                errChildMsg = c.getNodeValue();
                                break;
                            }
                        }
                    }
                }
                // A non-empty message is shown through showLoading. A null or empty one counts as
                // success.
                if (errChildMsg != null && errChildMsg.length() > 0) {
                    fragment.showLoading(errChildMsg);
                } else {
                    fragment.loadFavoriteGroups(1002);
                }
            }
        }
    }

    @Override
    public void onServerError(String message) {
        if (fragment.isAdded()) {
            if (fragment.progressBar != null) {
                fragment.progressBar.setVisibility(View.GONE);
            }
            fragment.showLoading(message);
        }
    }

    @Override
    public void onError(Throwable t) {
        if (fragment.isAdded()) {
            if (fragment.progressBar != null) {
                fragment.progressBar.setVisibility(View.GONE);
            }
            // A timeout is shown by the fragment itself. Any other error is shown as a no-network
            // notice on the activity.
            if (t instanceof SocketTimeoutException) {
                fragment.showLoading(fragment.getString(R.string.connection_timeout));
            } else {
                fragment.activity.showNotice(fragment.getString(R.string.no_network));
            }
        }
    }
}
