/*
 * Handles the server reply to a request that creates a favourite group from the favourites screen.
 * Each outcome first checks that the fragment is still attached and hides its progress bar.
 * Failures surface as a message, and a session-expiry reply is handed to the session parser and
 * then to the expiry screen. A normal reply is read as XML whose AddFavouriteGroup elements carry
 * an ErrMsg; when that ErrMsg is empty, the group list is reloaded.
 */
package app.ui.listeners;

import android.view.View;

import app.net.TradingApi;
import app.session.ResponseParser;
import app.xml.XmlResponseParser;

import com.briletia.msebroker.activities.R;
import com.briletia.msebroker.activities.fragment.FavoriteFragment;

import java.net.SocketTimeoutException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FavoriteGroupAddCallback implements TradingApi.TradingCallback {
    public final FavoriteFragment fragment;

    public FavoriteGroupAddCallback(FavoriteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onServerError(String msg) {
        // A reply can arrive after the user has left the screen; the isAdded guard keeps getString
        // and view access away from a detached fragment.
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
            // Only a socket timeout gets the timeout text in the fragment; every other failure is
            // reported as no network through the activity.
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
            // A blank reply is ignored: the progress bar is hidden but nothing else changes.
            if (!resp.trim().equals("")) {
                if (resp.contains("SESSEXPD")) {
                    ResponseParser.getInstance(fragment.activity).parseSessionExpiry(resp);
                    fragment.activity.showSessionExpired();
                } else {
                    String errMsg = null;
                    XmlResponseParser parser = new XmlResponseParser(resp);
                    final Document doc = parser.getDocument();
                    if (doc == null) {
                        return;
                    }
                    NodeList nl = doc.getElementsByTagName("AddFavouriteGroup");
                    // When several AddFavouriteGroup elements come back, the ErrMsg of the last
                    // one decides the outcome; ID and Name are read but do not affect it.
                    for (int i = 0; i < nl.getLength(); i++) {
                        Element itemElement = (Element) nl.item(i);
                        errMsg = parser.getTagValue(itemElement, "ErrMsg");
                        String groupId = parser.getTagValue(itemElement, "ID");
                        String groupName = parser.getTagValue(itemElement, "Name");
                    }
                    // A missing or empty ErrMsg counts as success.
                    if (null != errMsg && errMsg.length() > 0) {
                        fragment.showLoading(errMsg);
                    } else {
                        // refresh fav groups
                        fragment.loadFavoriteGroups(1001);
                    }
                }
            }
        }
    }
}
