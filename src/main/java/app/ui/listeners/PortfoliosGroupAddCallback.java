/*
 * Handles the server reply to creating a favourite group from the portfolio detail screen. Every
 * outcome first hides the loading state of optionDialog and closes it, then acts only while the
 * fragment is attached. Failures show a message, and a session-expiry reply goes to the session
 * parser and the expiry screen. A normal reply is read as XML, where a non-empty ErrMsg is shown
 * and an empty one makes the fragment reload its favourite groups.
 */
package app.ui.listeners;

import app.net.TradingApi;
import app.session.ResponseParser;
import app.xml.XmlResponseParser;

import com.briletia.msebroker.activities.R;
import com.briletia.msebroker.activities.fragment.PortfoliosDetailFragment;

import java.net.SocketTimeoutException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PortfoliosGroupAddCallback implements TradingApi.TradingCallback {
    public final PortfoliosDetailFragment fragment;

    public PortfoliosGroupAddCallback(PortfoliosDetailFragment fragment) {
        this.fragment = fragment;
    }

    public void onError(final Throwable error) {
        if (this.fragment.isAdded()) {
            if (this.fragment.optionDialog != null) {
                // 8 is View.GONE: the dialog's loading indicator is hidden and the dialog is
                // closed before any message appears.
                this.fragment.optionDialog.setLoadingVisible(8);
                this.fragment.optionDialog.dismiss();
            }
            if (error instanceof SocketTimeoutException) {
                this.fragment.showLoading(this.fragment.getString(R.string.connection_timeout));
            } else {
                this.fragment.activity.showNotice(this.fragment.getString(R.string.no_network));
            }
        }
    }

    public void onSuccess(String resp) {
        if (this.fragment.isAdded()) {
            if (this.fragment.optionDialog != null) {
                this.fragment.optionDialog.setLoadingVisible(8);
                this.fragment.optionDialog.dismiss();
            }
            // A blank reply only closes the dialog; nothing else happens.
            if (!resp.trim().equals("")) {
                if (resp.contains("SESSEXPD")) {
                    ResponseParser.getInstance(this.fragment.activity).parseSessionExpiry(resp);
                    this.fragment.activity.showSessionExpired();
                } else {
                    String errMsg = null;
                    XmlResponseParser parser = new XmlResponseParser(resp);
                    Document doc = parser.getDocument();
                    if (doc == null) {
                        return;
                    }
                    NodeList nl = doc.getElementsByTagName("AddFavouriteGroup");
                    // The ErrMsg of the last AddFavouriteGroup element decides the outcome; ID and
                    // Name are read but do not affect it.
                    for (int i = 0; i < nl.getLength(); i++) {
                        Element itemElement = (Element) nl.item(i);
                        errMsg = parser.getTagValue(itemElement, "ErrMsg");
                        String groupId = parser.getTagValue(itemElement, "ID");
                        String groupName = parser.getTagValue(itemElement, "Name");
                    }
                    // Null or empty ErrMsg counts as success.
                    if (null != errMsg && errMsg.length() > 0) {
                        this.fragment.showLoading(errMsg);
                    } else {
                        this.fragment.loadFavGroups();
                    }
                }
            }
        }
    }

    public void onServerError(final String message) {
        if (this.fragment.isAdded()) {
            if (this.fragment.optionDialog != null) {
                this.fragment.optionDialog.setLoadingVisible(8);
                this.fragment.optionDialog.dismiss();
            }
            this.fragment.showLoading(message);
        }
    }
}
