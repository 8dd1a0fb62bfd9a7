/*
 * Handles the server reply to deleting a favourite group from the favourites screen. Every outcome
 * first checks that the fragment is attached and hides the progress bar, and a session-expiry
 * reply goes to the session parser and the expiry screen. A normal reply is parsed into a DOM
 * tree. The text of ErrMsg under the DeleteFavouriteGroup elements then decides between showing
 * that error and clearing local state for groupId before reloading the group list.
 */
package app.ui.listeners;

import android.view.View;

import app.net.TradingApi;
import app.search.favorites.FavoritesManager;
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

public class FavoriteGroupDeleteCallback implements TradingApi.TradingCallback {
    public final FavoriteFragment fragment;
    /**
     * Id of the group being deleted, kept so the local favourites store can drop the same group
     * once the server reports no error.
     */
    public final String groupId;

    public FavoriteGroupDeleteCallback(FavoriteFragment fragment, String groupId) {
        this.fragment = fragment;
        this.groupId = groupId;
    }

    @Override
    public void onServerError(String msg) {
        if (fragment.isAdded()) {
            if (null != fragment.progressBar) {
                fragment.progressBar.setVisibility(View.GONE);
            }
            fragment.showLoading(msg);
        }
    }

    @Override
    public void onError(Throwable err) {
        if (fragment.isAdded()) {
            if (null != fragment.progressBar) {
                fragment.progressBar.setVisibility(View.GONE);
            }
            // Only a socket timeout gets the timeout text; any other failure is shown as no
            // network through the activity.
            if (err instanceof SocketTimeoutException) {
                fragment.showLoading(fragment.getString(R.string.connection_timeout));
            } else {
                fragment.activity.showNotice(fragment.getString(R.string.no_network));
            }
        }
    }

    @Override
    public void onSuccess(String resp) {
        if (fragment.isAdded()) {
            if (null != fragment.progressBar) {
                fragment.progressBar.setVisibility(View.GONE);
            }
            if (!resp.trim().equals("")) {
                if (resp.contains("SESSEXPD")) {
                    ResponseParser.getInstance(fragment.activity).parseSessionExpiry(resp);
                    fragment.activity.showSessionExpired();
                } else {
                    // The reply is parsed here with a DOM builder rather than XmlResponseParser;
                    // any parse exception leaves doc null.
                    DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
                    // With entity expansion off, entity references stay as their own nodes in the
                    // tree instead of being replaced by their text.
                    domFactory.setExpandEntityReferences(false);
                    DocumentBuilder builder;
                    Document doc = null;
                    try {
                        builder = domFactory.newDocumentBuilder();
                        InputSource is = new InputSource();
                        is.setCharacterStream(new StringReader(resp));
                        doc = builder.parse(is);
                    } catch (ParserConfigurationException e) {
                        String str = e.getMessage();
                    } catch (SAXException e) {
                        String str = e.getMessage();
                    } catch (IOException e) {
                        String str = e.getMessage();
                    }
                    if (null == doc) {
                        // A reply that cannot be parsed is ignored, like a blank one.
                        return;
                    }
                    String errMsg = null;
                    NodeList nl = doc.getElementsByTagName("DeleteFavouriteGroup");
                    // errMsg is reset to empty for each element, so the ErrMsg of the last
                    // DeleteFavouriteGroup element decides the outcome.
                    for (int i = 0; i < nl.getLength(); i++) {
                        Element itemElement = (Element) nl.item(i);
                        Node errNode = itemElement.getElementsByTagName("ErrMsg").item(0);
                        // First text node of ErrMsg, or empty when there is none
                        errMsg = "";
                        if (null != errNode && errNode.hasChildNodes()) {
                            Node cond = errNode.getFirstChild();
                            while (cond != null) {
                                int type = cond.getNodeType();
                                // Node type 3 is the DOM text node type, so comment or element
                                // children ahead of the text are skipped.
                                if (type == 3) {
                                    errMsg = cond.getNodeValue();
                                    break;
                                }
                                cond = cond.getNextSibling();
                            }
                        }
                    }
                    // errMsg stays null only when no DeleteFavouriteGroup element came back; null
                    // and empty both count as success.
                    if (null != errMsg && errMsg.length() > 0) {
                        fragment.showLoading(errMsg);
                    } else {
                        // On success the pager caches are cleared, the group is removed from the
                        // local favourites store under the favourite type, and pending positions
                        // are emptied, all before the group list reload.
                        fragment.pagerAdapter.clearCaches();
                        FavoritesManager.getInstance(fragment.activity).removeFavorite(fragment.getString(R.string.type_favorite), groupId);
                        if (fragment.pendingPositions != null) {
                            fragment.pendingPositions.clear();
                        }
                        fragment.loadFavoriteGroups(1003);
                    }
                }
            }
        }
    }
}
