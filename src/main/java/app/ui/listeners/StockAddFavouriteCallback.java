/*
 * Handles the reply to adding a stock to a favourite group. A blank reply, or a reply arriving
 * after the fragment is detached, is ignored. A reply containing SESSEXPD goes to session-expiry
 * handling. Otherwise the ErrMsg values are read from the XML, and the group dialog is closed with
 * either a success toast or the error text.
 */
package app.ui.listeners;

import android.widget.Toast;

import app.net.TradingApi;
import app.session.ResponseParser;
import app.xml.XmlResponseParser;
import com.briletia.msebroker.activities.R;
import com.briletia.msebroker.activities.fragment.StockFragment;

import java.net.SocketTimeoutException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class StockAddFavouriteCallback implements TradingApi.TradingCallback {
    public final StockFragment fragment;

    public StockAddFavouriteCallback(StockFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(String jsonResponse) {
        if (fragment.isAdded() && !jsonResponse.trim().equals("")) {
            if (jsonResponse.contains("SESSEXPD")) {
                ResponseParser responseParser = ResponseParser.getInstance(fragment.activity);
                responseParser.parseSessionExpiry(jsonResponse);
                fragment.activity.showSessionExpired();
            } else {
                // XmlResponseParser parses the reply text. If getDocument returns null, the method
                // returns and the group dialog stays open.
                XmlResponseParser xmlResponseParser = new XmlResponseParser(jsonResponse);
                String result = null;
                Document doc = xmlResponseParser.getDocument();
                if (doc == null) {
                    return;
                }

                // The AddFavouriteStock elements are read first and the AddFavouriteStockGroup
                // elements after them. Each element overwrites result, so the last element read
                // decides the outcome.
                NodeList items = doc.getElementsByTagName("AddFavouriteStock");
                if (items.getLength() > 0) {
                    for (int i = 0; i < items.getLength(); i++) {
                        Element subElement = (Element) items.item(i);
                        result = xmlResponseParser.getTagValue(subElement, "ErrMsg");
                    }
                }

                items = doc.getElementsByTagName("AddFavouriteStockGroup");
                if (items.getLength() > 0) {
                    for (int i = 0; i < items.getLength(); i++) {
                        Element subElement = (Element) items.item(i);
                        result = xmlResponseParser.getTagValue(subElement, "ErrMsg");
                    }
                }

                // If no element was found, result is still null and the add counts as a success.
                if ((result == null) || (result.length() == 0)) {
                    Toast.makeText(fragment.activity, "Stocks added successfully", Toast.LENGTH_SHORT).show();
                    fragment.favGroupDialog.dismiss();
                } else {
                    fragment.favGroupDialog.dismiss();
                    fragment.showLoading(result);
                }
            }
        }
    }

    @Override
    public void onServerError(String message) {
        if (fragment.isAdded()) {
            // Only the message is shown, and favGroupDialog stays open.
            fragment.showLoading(message);
        }
    }

    @Override
    public void onError(Throwable t) {
        if (fragment.isAdded()) {
            // A timeout is shown by the fragment. Other failures are shown as a no-network notice
            // on the activity.
            if (t instanceof SocketTimeoutException) {
                fragment.showLoading(fragment.getString(R.string.connection_timeout));
            } else {
                fragment.activity.showNotice(fragment.getString(R.string.no_network));
            }
        }
    }
}
