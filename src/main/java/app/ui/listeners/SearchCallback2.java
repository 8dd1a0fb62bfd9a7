/*
 * Handles the reply to a request that adds a favourite group from the search screen. Every outcome
 * first hides and dismisses progressDialog3 when it exists. Failures are shown through showLoading
 * or a no-network notice, and an expired session is handed to the activity. A successful XML reply
 * makes the fragment reload its favourite groups through requestFavGroups, while a reply that
 * carries an error message shows that message instead.
 */
package app.ui.listeners;

import android.view.View;

import com.briletia.msebroker.activities.R;
import com.briletia.msebroker.activities.fragment.SearchFragment;

import java.net.SocketTimeoutException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import app.net.TradingApi;
import app.session.ResponseParser;
import app.xml.XmlResponseParser;

public class SearchCallback2 implements TradingApi.TradingCallback {

    private final SearchFragment searchFragment;

    public SearchCallback2(SearchFragment fragment) {
        searchFragment = fragment;
    }

    @Override
    public void onError(final Throwable error) {
        if (searchFragment.isAdded()) {
            if (searchFragment.progressDialog3 != null) {
                searchFragment.progressDialog3.setLoadingVisible(View.GONE);
                searchFragment.progressDialog3.dismiss();
            }
            if (error instanceof SocketTimeoutException) {
                // A timeout is shown through showLoading, while any other error shows the generic
                // no-network notice.
                searchFragment.showLoading(searchFragment.getString(R.string.connection_timeout));
            } else {
                searchFragment.activity.showNotice(searchFragment.getString(R.string.no_network));
            }
        }
    }

    @Override
    public void onServerError(String response) {
        if (searchFragment.isAdded()) {
            if (searchFragment.progressDialog3 != null) {
                searchFragment.progressDialog3.setLoadingVisible(View.GONE);
                searchFragment.progressDialog3.dismiss();
            }
            searchFragment.showLoading(response);
        }
    }

    @Override
    public void onSuccess(String result) {
        if (searchFragment.isAdded()) {
            if (searchFragment.progressDialog3 != null) {
                searchFragment.progressDialog3.setLoadingVisible(View.GONE);
                searchFragment.progressDialog3.dismiss();
            }
            // A blank reply ends here, with the dialog already dismissed and nothing else changed.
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
                // When getDocument() returns null, nothing more happens and the groups are not
                // reloaded.
                if (doc == null) {
                    return;
                }
                NodeList group = doc.getElementsByTagName("AddFavouriteGroup");
                // Each element overwrites errorCode, so the ErrMsg of the last AddFavouriteGroup
                // element decides the outcome.
                for (int i = 0; i < group.getLength(); i++) {
                    Element e = (Element) group.item(i);
                    errorCode = xmlParser.getTagValue(e, "ErrMsg");
                    xmlParser.getTagValue(e, "ID");
                    xmlParser.getTagValue(e, "Name");
                }
                // A null or empty error code is taken as success and reloads the groups; this
                // includes a reply with no AddFavouriteGroup element at all.
                if (errorCode == null || errorCode.length() <= 0) {
                    searchFragment.requestFavGroups();
                } else {
                    searchFragment.showLoading(errorCode);
                }
            }
        }
    }
}
