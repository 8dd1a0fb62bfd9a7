/*
 * Handles the reply to adding stocks to a favourite group from the portfolio detail screen. Each
 * callback returns early once the fragment is detached, and hides the favourite group dialog's
 * loading indicator when that dialog exists. A non-blank success reply is checked for session
 * expiry, then parsed as XML for ErrMsg under AddFavouriteStock and AddFavouriteStockGroup
 * elements. No error gives a success toast and any error is shown in the fragment; the dialog is
 * dismissed either way.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.Toast;

import app.net.TradingApi;
import app.session.ResponseParser;
import app.xml.XmlResponseParser;
import com.briletia.msebroker.activities.R;
import com.briletia.msebroker.activities.fragment.PortfoliosDetailFragment;

import java.net.SocketTimeoutException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PortfoliosAddStockCallback implements TradingApi.TradingCallback {
    public final PortfoliosDetailFragment fragment;

    public PortfoliosAddStockCallback(PortfoliosDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onServerError(String message) {
        if (!fragment.isAdded()) return;

        if (fragment.favGroupDialog != null)
            fragment.favGroupDialog.setLoadingVisible(View.GONE);

        fragment.showLoading(message);
    }

    @Override
    public void onError(Throwable throwable) {
        if (!fragment.isAdded()) return;

        if (fragment.favGroupDialog != null)
            fragment.favGroupDialog.setLoadingVisible(View.GONE);

        if (throwable instanceof SocketTimeoutException)
            fragment.showLoading(fragment.getString(R.string.connection_timeout));
        else
            fragment.activity.showNotice(fragment.getString(R.string.no_network));
    }

    @Override
    public void onSuccess(String response) {
        if (!fragment.isAdded()) return;

        if (fragment.favGroupDialog != null)
            fragment.favGroupDialog.setLoadingVisible(View.GONE);

        // A blank reply leaves the dialog open with its loading indicator already hidden.
        if (!response.trim().equals("")) {
            if (response.contains("SESSEXPD")) {
                ResponseParser.getInstance(fragment.activity).parseSessionExpiry(response);
                fragment.activity.logout(false);

            } else {
                XmlResponseParser parser = new XmlResponseParser(response);
                Document doc = parser.getDocument();
                // A reply that does not parse returns before the dialog is dismissed.
                if (doc == null) {
                    return;
                }

                // Each element overwrites error, so the last ErrMsg read across both lists
                // decides. With "X" then "", the result is "", which counts as success.
                String error = null;
                NodeList nodeList = doc.getElementsByTagName("AddFavouriteStock");
                if (nodeList.getLength() > 0)
                    for (int j = 0; j < nodeList.getLength(); j++) {
                        Element element = (Element) nodeList.item(j);
                        error = parser.getTagValue(element, "ErrMsg");
                    }

                nodeList = doc.getElementsByTagName("AddFavouriteStockGroup");
                if (nodeList.getLength() > 0)
                    for (int j = 0; j < nodeList.getLength(); j++) {
                        Element element = (Element) nodeList.item(j);
                        error = parser.getTagValue(element, "ErrMsg");
                    }

                if (error == null || error.length() == 0) {
                    Toast.makeText(fragment.activity, "Stocks added successfully", Toast.LENGTH_SHORT).show();
                } else
                    fragment.showLoading(error);
                // Dismissal follows both outcomes, so the dialog closes whether the toast or the
                // error message was shown.
                fragment.favGroupDialog.dismiss();
            }
        }
    }
}
