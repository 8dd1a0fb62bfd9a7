/*
 * Handles the reply to adding the stock given by stockCode to a favourite group from the search
 * screen. Every outcome hides groupDialog's loading indicator when the dialog exists. Errors go to
 * showLoading or a no-network notice, and an expired session is handed to the activity. On a
 * successful XML reply, a toast names the added stock and groupDialog is dismissed; an error
 * message in the reply is shown instead.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.Toast;

import com.briletia.msebroker.activities.R;
import com.briletia.msebroker.activities.fragment.SearchFragment;

import java.net.SocketTimeoutException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import app.net.TradingApi;
import app.session.ResponseParser;
import app.xml.XmlResponseParser;

public class SearchFavouriteCallback implements TradingApi.TradingCallback {

    private final SearchFragment searchFragment;
    private final String stockCode;

    public SearchFavouriteCallback(SearchFragment fragment, String stockCode) {
        searchFragment = fragment;
        this.stockCode = stockCode;
    }

    @Override
    public void onError(final Throwable error) {
        if (searchFragment.isAdded()) {
            if (searchFragment.groupDialog != null) {
                searchFragment.groupDialog.setLoadingVisible(View.GONE);
            }
            if (error instanceof SocketTimeoutException) {
                searchFragment.showLoading(searchFragment.getString(R.string.connection_timeout));
            } else {
                searchFragment.activity.showNotice(searchFragment.getString(R.string.no_network));
            }
        }
    }

    @Override
    public void onServerError(String response) {
        // Unlike the other handlers, this one hides the dialog's loading indicator before
        // isAdded() is checked, so it is hidden even when the fragment is detached.
        if (searchFragment.groupDialog != null) {
            searchFragment.groupDialog.setLoadingVisible(View.GONE);
        }
        if (searchFragment.isAdded()) {
            searchFragment.showLoading(response);
        }
    }

    @Override
    public void onSuccess(String result) {
        if (searchFragment.isAdded()) {
            if (searchFragment.groupDialog != null) {
                searchFragment.groupDialog.setLoadingVisible(View.GONE);
            }
            if (!result.trim().equals("")) {
                if (result.contains("SESSEXPD")) {
                    ResponseParser parser = ResponseParser.getInstance(searchFragment.activity);
                    parser.parseSessionExpiry(result);
                    searchFragment.activity.showSessionExpired();
                    return;
                }
                String errorCode = null;
                XmlResponseParser xmlParser = new XmlResponseParser(result);
                Document doc = xmlParser.getDocument();
                if (doc == null) {
                    return;
                }
                // Error messages are read from AddFavouriteStock elements first and then from
                // AddFavouriteStockGroup elements. Each element overwrites errorCode, so the last
                // group element decides whenever one exists, and otherwise the last stock element
                // does.
                NodeList stock = doc.getElementsByTagName("AddFavouriteStock");
                if (stock.getLength() > 0) {
                    for (int i = 0; i < stock.getLength(); i++) {
                        errorCode = xmlParser.getTagValue((Element) stock.item(i), "ErrMsg");
                    }
                }
                NodeList group = doc.getElementsByTagName("AddFavouriteStockGroup");
                if (group.getLength() > 0) {
                    for (int i = 0; i < group.getLength(); i++) {
                        errorCode = xmlParser.getTagValue((Element) group.item(i), "ErrMsg");
                    }
                }
                if (errorCode == null || errorCode.length() == 0) {
                    // The XXX placeholder in the stock_added_successful text is replaced with the
                    // stock code; for example, a text "XXX added" with code "1234" gives "1234
                    // added".
                    String message = searchFragment.getString(R.string.stock_added_successful).replace("XXX", stockCode);
                    Toast.makeText(searchFragment.activity, message, Toast.LENGTH_SHORT).show();
                    searchFragment.groupDialog.dismiss();
                    return;
                }
                searchFragment.showLoading(errorCode);
            }
        }
    }
}
