/*
 * Fills the message list from a trading reply. A reply containing SESSEXPD goes to session-expiry
 * handling. Otherwise the shared ResponseParser's extraTexts list is cleared, the reply is turned
 * into HTML with buildHtml, and the text of each TD whose ID contains "STK" is collected. That
 * list is then handed to the fragment and its adapter, or the no-message label is shown instead.
 * Errors and server errors are reported as toasts.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.Toast;

import app.net.TradingApi;
import app.session.ResponseParser;
import com.briletia.msebroker.activities.R;
import com.briletia.msebroker.activities.fragment.MessageFragment;

import java.net.SocketTimeoutException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class MessageListCallback implements TradingApi.TradingCallback {
    public final MessageFragment fragment;

    public MessageListCallback(MessageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(String responseData) {

        // The parser comes from getInstance, and its extraTexts list is the one filled below.
        ResponseParser responseParser = ResponseParser.getInstance(fragment.activity);
        if (fragment.isAdded()) {
            fragment.progressView.setVisibility(View.GONE);
            if (responseData.contains("SESSEXPD")) {
                responseParser.parseSessionExpiry(responseData);
                fragment.activity.showSessionExpired();
            } else {
                // Clearing first stops entries from earlier replies from piling up.
                if (responseParser.extraTexts.size() > 0) {
                    responseParser.extraTexts.clear();
                }

                // When buildHtml returns null, nothing is added and the no-message label is shown.
                String html = responseParser.buildHtml(responseData);
                if (html != null) {
                    Document doc = Jsoup.parse(html);
                    Element body = doc.body();
                    // An element with id "table" must exist before any cells are read.
                    Element tableMsgElement = doc.getElementById("table");
                    if (tableMsgElement != null) {
                        // The TD cells are taken from the whole body, not only from inside that
                        // table.
                        Elements allText = body.getElementsByTag("TD");

                        // Only cells whose ID contains "STK" hold message entries
                        for (Element singleOrder : allText) {
                            String id = singleOrder.attr("ID");
                            if (id.contains("STK")) {
                                responseParser.extraTexts.add(singleOrder.text());
                            }
                        }
                    }
                }
                if (responseParser.extraTexts != null && responseParser.extraTexts.size() > 0) {
                    fragment.noMessageLabel.setVisibility(View.GONE);
                    // This copies the reference, so fragment.messages is the same list that the
                    // next successful reply clears and refills.
                    fragment.messages = responseParser.extraTexts;
                    if (fragment.messages != null && fragment.messages.size() > 0) {
                        // The adapter is given the list, and the list view is then set to that
                        // adapter again so that it redraws its rows.
                        if (fragment.messageAdapter != null)
                            fragment.messageAdapter.messages = fragment.messages;
                        if (fragment.messageListView != null)
                            fragment.messageListView.setAdapter(fragment.messageAdapter);
                    }
                } else  {
                    // The label is shown when no STK cells were found.
                    fragment.noMessageLabel.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onServerError(String message) {
        if (fragment.isAdded()) {
            fragment.progressView.setVisibility(View.GONE);
            Toast.makeText(fragment.activity, message, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onError(Throwable t) {
        if (fragment.isAdded()) {
            fragment.progressView.setVisibility(View.GONE);
            // A timeout and any other error both appear as a long toast, with a different string
            // resource for each.
            Toast.makeText(fragment.activity, fragment.getString(t instanceof SocketTimeoutException ? R.string.connection_timeout : R.string.no_network), Toast.LENGTH_LONG).show();
        }
    }
}
