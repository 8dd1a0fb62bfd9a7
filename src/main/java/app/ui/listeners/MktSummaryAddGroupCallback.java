/*
 * Handles the reply to an add-favourite-group request from the market summary listing. Each
 * callback hides the wait dialog's loading indicator, and success also dismisses the dialog. The
 * XML reply is then read, and either the fragment's favourite groups are reloaded or the server's
 * error text is shown.
 */
package app.ui.listeners;

import android.view.View;

import com.briletia.msebroker.activities.R;
import com.briletia.msebroker.activities.fragment.MktSummaryDetailListingFragment;

import app.net.TradingApi;
import app.session.ResponseParser;
import app.xml.XmlResponseParser;

import java.net.SocketTimeoutException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MktSummaryAddGroupCallback implements TradingApi.TradingCallback {
    public final MktSummaryDetailListingFragment fragment;

    public MktSummaryAddGroupCallback(MktSummaryDetailListingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onServerError(String message) {
        if (!fragment.isAdded()) return;

        fragment.waitDialog.setLoadingVisible(View.GONE);
        fragment.showLoading(message);
    }

    @Override
    public void onError(Throwable throwable) {
        if (!fragment.isAdded()) return;

        fragment.waitDialog.setLoadingVisible(View.GONE);

        if (throwable instanceof SocketTimeoutException)
            fragment.showLoading(fragment.getString(R.string.connection_timeout));
        else
            fragment.activity.showNotice(fragment.getString(R.string.no_network));
    }

    @Override
    public void onSuccess(String response) {
        if (!fragment.isAdded()) return;

        // The wait dialog closes before the reply is read, so it is gone even when the reply
        // carries an error.
        fragment.waitDialog.setLoadingVisible(View.GONE);
        fragment.waitDialog.dismiss();

        if (!response.trim().equals("")) {
            if (response.contains("SESSEXPD")) {
                ResponseParser.getInstance(fragment.activity).parseSessionExpiry(response);
                fragment.activity.logout(false);

            } else {
                XmlResponseParser parser = new XmlResponseParser(response);
                Document doc = parser.getDocument();
                // A reply that does not parse ends here with no reload and no message.
                if (doc == null) {
                    return;
                }
                NodeList nodeList = doc.getElementsByTagName("AddFavouriteGroup");

                // Each AddFavouriteGroup element overwrites error, so the last element's ErrMsg
                // decides. With elements "X" then "", the result is "", which counts as success.
                String error = null;
                for (int i = 0; i < nodeList.getLength(); i++) {
                    Element element = (Element) nodeList.item(i);
                    error = parser.getTagValue(element, "ErrMsg");

                    parser.getTagValue(element, "ID");
                    parser.getTagValue(element, "Name");
                }

                // A null or empty error means the group was added, and the group list is reloaded
                // to include it.
                if (error == null || error.length() <= 0)
                    MktSummaryDetailListingFragment.loadFavGroups(fragment);
                else
                    fragment.showLoading(error);
            }
        }
    }
}
