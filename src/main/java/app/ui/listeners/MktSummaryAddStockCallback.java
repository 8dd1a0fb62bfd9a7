/*
 * Handles the reply to an add-favourite-stock request from the market summary listing, working
 * through the fragment's confirmDialog. Failures hide that dialog's loading indicator and report a
 * message. A non-blank success reply is checked for session expiry, then parsed as XML for ErrMsg
 * values under AddFavouriteStock and AddFavouriteStockGroup elements. No error gives a success
 * toast and closes the dialog; an error leaves the dialog open.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.Toast;

import app.net.TradingApi;
import app.session.ResponseParser;
import app.xml.XmlResponseParser;
import com.briletia.msebroker.activities.R;
import com.briletia.msebroker.activities.fragment.MktSummaryDetailListingFragment;

import java.net.SocketTimeoutException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MktSummaryAddStockCallback implements TradingApi.TradingCallback {
    public final MktSummaryDetailListingFragment fragment;

    public MktSummaryAddStockCallback(MktSummaryDetailListingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onServerError(String message) {
        if (!fragment.isAdded()) return;

        fragment.confirmDialog.setLoadingVisible(View.GONE);
        fragment.showLoading(message);
    }

    @Override
    public void onError(Throwable throwable) {
        if (!fragment.isAdded()) return;

        fragment.confirmDialog.setLoadingVisible(View.GONE);

        if (throwable instanceof SocketTimeoutException)
            fragment.showLoading(fragment.getString(R.string.connection_timeout));
        else
            fragment.activity.showNotice(fragment.getString(R.string.no_network));
    }

    @Override
    public void onSuccess(String response) {
        if (!fragment.isAdded()) return;

        // A blank reply leaves the confirm dialog's loading indicator visible, because the
        // indicator is hidden only inside this check.
        if (!response.trim().equals("")) {
            fragment.confirmDialog.setLoadingVisible(View.GONE);

            if (response.contains("SESSEXPD")) {
                ResponseParser.getInstance(fragment.activity).parseSessionExpiry(response);
                fragment.activity.logout(false);

            } else {
                XmlResponseParser parser = new XmlResponseParser(response);
                Document doc = parser.getDocument();
                // A reply that does not parse returns with the dialog still open and no message.
                if (doc == null) {
                    return;
                }

                // Both tag lists are scanned, and the first non-empty ErrMsg is kept. For example,
                // "X" followed by "" yields "X", which counts as an error.
                String error = null;
                NodeList nodeList = doc.getElementsByTagName("AddFavouriteStock");
                if (nodeList.getLength() > 0)
                    for (int j = 0; j < nodeList.getLength(); j++) {
                        Element element = (Element) nodeList.item(j);
                        if (error == null || error.length() == 0)
                            error = parser.getTagValue(element, "ErrMsg");
                    }

                nodeList = doc.getElementsByTagName("AddFavouriteStockGroup");
                if (nodeList.getLength() > 0)
                    for (int j = 0; j < nodeList.getLength(); j++) {
                        Element element = (Element) nodeList.item(j);
                        if (error == null || error.length() == 0)
                            error = parser.getTagValue(element, "ErrMsg");
                    }

                // On error the confirm dialog is left open and only the message is shown; only the
                // success path dismisses it.
                if (error == null || error.length() == 0) {
                    Toast.makeText(fragment.activity, "Stocks added successfully", Toast.LENGTH_SHORT).show();
                    fragment.confirmDialog.dismiss();
                } else
                    fragment.showLoading(error);
            }
        }
    }
}
