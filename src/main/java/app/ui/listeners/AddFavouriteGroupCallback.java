/*
 * Handles the server reply to a request that adds a favourite group on the dashboard. Each
 * callback first checks that the fragment is still attached. It then shows an error message, ends
 * the session when the reply carries the expiry marker, or parses the XML reply. After a parsed
 * reply it shows the server's ErrMsg, or reloads the favourite groups when there is none.
 */
package app.ui.listeners;

import app.net.TradingApi;
import app.xml.XmlResponseParser;
import app.session.ResponseParser;
import com.briletia.msebroker.activities.R;
import com.briletia.msebroker.activities.fragment.DashboardFragment;

import java.net.SocketTimeoutException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AddFavouriteGroupCallback implements TradingApi.TradingCallback{

    public final DashboardFragment dashboardFragment;

    public AddFavouriteGroupCallback(DashboardFragment dashboardFragment) {
        this.dashboardFragment = dashboardFragment;
    }

    @Override
    public void onServerError(String error) {
        if (dashboardFragment.isAdded()) {
            dashboardFragment.showLoading(error);
        }
    }

    @Override
    public void onError(Throwable t) {
        // Timeouts are shown as an activity notice, while any other failure is shown through
        // showLoading as a no-network message.
        if (dashboardFragment.isAdded()) {
            if (t instanceof SocketTimeoutException) {
                dashboardFragment.activity.showNotice(dashboardFragment.getString(R.string.connection_timeout));
            } else {
                dashboardFragment.showLoading(dashboardFragment.getString(R.string.no_network));
            }
        }
    }

    @Override
    public void onSuccess(String response) {
        if (dashboardFragment.isAdded()) {
            // The group-name dialog closes on every reply that reaches this point, before the
            // response is checked, so an empty reply only closes it.
            if (dashboardFragment.portfolioDialog != null) {
                dashboardFragment.portfolioDialog.dismiss();
            }

            if (!response.trim().equals("")) {
                if (response.contains("SESSEXPD")) {
                    ResponseParser.getInstance(dashboardFragment.activity).parseSessionExpiry(response);
                    dashboardFragment.activity.showSessionExpired();
                } else {
                    String errMsg = null;

                    XmlResponseParser parser = new XmlResponseParser(response);
                    Document doc = parser.getDocument();
                    if (doc == null) {
                        return;
                    }

                    // errMsg ends up holding the ErrMsg of the last AddFavouriteGroup element;
                    // with no such element it stays null and the groups are reloaded.
                    NodeList respList = doc.getElementsByTagName("AddFavouriteGroup");
                    for (int index = 0; index < respList.getLength(); index++) {
                        Element entry = (Element) respList.item(index);
                        errMsg = parser.getTagValue(entry, "ErrMsg");
                        String id = parser.getTagValue(entry, "ID");
                        String name = parser.getTagValue(entry, "Name");
                    }

                    // Example: a reply whose element has a non-empty ErrMsg shows that text and
                    // skips the reload.
                    if (errMsg != null && errMsg.length() > 0) {
                        dashboardFragment.showLoading(errMsg);
                    } else {
                        dashboardFragment.loadFavoriteGroups(false, true);
                    }
                }
            }
        }
    }
}
