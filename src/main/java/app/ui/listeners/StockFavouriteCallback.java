/*
 * Handles the reply to an add-favourite-group request made from StockFragment. Each callback
 * returns at once if the fragment is detached, then closes the confirm dialog and its loading
 * indicator. It then reports a session expiry, an error text or a network failure, or reloads the
 * favourite groups on success.
 */
package app.ui.listeners;

import android.view.View;

import app.net.TradingApi;
import app.session.ResponseParser;
import app.xml.XmlResponseParser;

import com.briletia.msebroker.activities.R;
import com.briletia.msebroker.activities.fragment.StockFragment;

import java.net.SocketTimeoutException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class StockFavouriteCallback implements TradingApi.TradingCallback {
   public final StockFragment fragment;

   public StockFavouriteCallback(StockFragment fragment){
       this.fragment =  fragment;
   }

   @Override
   public void onSuccess(String response) {
       if (!fragment.isAdded()) return;

       if (fragment.confirmDialog != null) {
           fragment.confirmDialog.dismiss();
           fragment.confirmDialog.setLoadingVisible(View.GONE);
       }

       // A blank reply closes the dialog and does nothing else.
       if (!response.trim().equals("")) {
           // Any reply that contains the SESSEXPD text is treated as an expired session before XML
           // parsing is tried.
           if (response.contains(ResponseParser.FLD_SESSION_EXPIRY)) {
               ResponseParser.getInstance(fragment.activity).parseSessionExpiry(response);
               fragment.activity.showSessionExpired();
           } else {
               XmlResponseParser parser = new XmlResponseParser(response);
               String errMsg = null;
               Document doc = parser.getDocument();
               // A reply that does not parse as XML is dropped without a message.
               if (doc == null) {
                   return;
               }
               NodeList nList = doc.getElementsByTagName("AddFavouriteGroup");
               // With several AddFavouriteGroup elements, errMsg holds the last element's value.
               for (int i = 0; i < nList.getLength(); i++) {
                   Node nNode = nList.item(i);
                   Element eElement = (Element) nNode;
                   errMsg = parser.getTagValue(eElement, "ErrMsg");
                   parser.getTagValue(eElement, "ID");
                   parser.getTagValue(eElement, "Name");
               }
               // No error text counts as success and triggers a reload of the groups. This
               // includes a reply with no AddFavouriteGroup element.
               if (errMsg != null && errMsg.length() > 0) {
                   fragment.showLoading(errMsg);
               } else {
                   fragment.requestFavGroups();
               }
           }
       }
   }

   @Override
   public void onServerError(String response) {
       if (!fragment.isAdded()) return;

       if (fragment.confirmDialog != null) {
           fragment.confirmDialog.setLoadingVisible(View.GONE);
           fragment.confirmDialog.dismiss();
       }
       fragment.showLoading(response);
   }

   @Override
   public void onError(Throwable throwable) {
       if (!fragment.isAdded()) return;

       if (fragment.confirmDialog != null) {
           fragment.confirmDialog.setLoadingVisible(View.GONE);
           fragment.confirmDialog.dismiss();
       }
       // Timeouts show a message in the fragment; every other failure is shown by the activity as
       // a no-network notice.
       if (throwable instanceof SocketTimeoutException) {
           fragment.showLoading(fragment.getString(R.string.connection_timeout));
       } else {
           fragment.activity.showNotice(fragment.getString(R.string.no_network));
       }
   }
}
