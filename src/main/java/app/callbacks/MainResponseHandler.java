/*
 * Turns a successful reply into a list of broker message texts and shows them in a MessageDialog.
 * The shared ResponseParser singleton builds HTML from the reply, Jsoup parses it, and the
 * singleton's texts list collects every TD cell whose ID contains STK. A session-expiry reply is
 * handled instead of being parsed, and failures are ignored.
 */
package app.callbacks;

import app.net.TradingApi;
import app.session.ResponseParser;
import app.ui.dialog.MessageDialog;

import com.briletia.msebroker.activities.MainActivity;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Collects the broker messages from the response and shows them in a MessageDialog.
 */
public class MainResponseHandler implements TradingApi.TradingCallback {

    public final MainActivity activity;

    public MainResponseHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String response) {
        if (response.contains("SESSEXPD")) {
            ResponseParser.getInstance(activity).parseSessionExpiry(response);
            activity.showSessionExpired();
        } else {
            ResponseParser responseParser = ResponseParser.getInstance(activity);
            // texts lives on the singleton, so it is emptied first to keep messages from an
            // earlier reply out of this dialog.
            if (responseParser.texts.size() > 0) {
                responseParser.texts.clear();
            }
            String tableString = responseParser.buildHtml(response);
            if (tableString != null) {
                Document doc = Jsoup.parse(tableString);
                Element body = doc.body();
                // The element with id table only gates the scan; cells are collected from the
                // whole body.
                if (doc.getElementById("table") != null) {
                    Elements tbodies = body.getElementsByTag("TD");
                    for (Element e : tbodies) {
                        // message cells carry "STK" in their ID
                        if (e.attr("ID").contains("STK")) {
                            String text = e.text();
                            responseParser.texts.add(text);
                        }
                    }
                }

            }
            if (responseParser.texts != null && responseParser.texts.size() > 0) {
                MessageDialog messageDialog = new MessageDialog(activity);
                // The dialog is handed the parser's list itself, not a copy, and is shown only
                // when at least one message was found.
                messageDialog.items = responseParser.texts;
                messageDialog.show();


            }
        }
    }

    @Override
    public void onServerError(String response) {
    }

    @Override
    public void onError(Throwable t) {
    }
}
