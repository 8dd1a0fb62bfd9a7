/*
 * Handles the reply to a request that adds a favourite group from the list fragment. Each callback
 * does nothing once the fragment is no longer added, and otherwise first hides the group-name
 * dialog's loading view. On success the XML reply is scanned for an ErrMsg. With none, the group
 * id and name given at construction go to the FavoriteFragment reached through the fragment's
 * callback, which then reloads its groups.
 */
package app.ui.listeners;

import android.view.View;

import app.net.TradingApi;
import app.xml.XmlResponseParser;
import app.session.ResponseParser;
import app.ui.adapter.FavoritePagerAdapter.FavoriteHost;
import app.ui.adapter.Refreshable;

import com.briletia.msebroker.activities.R;
import com.briletia.msebroker.activities.fragment.FavoriteFragment;
import com.briletia.msebroker.activities.fragment.FavoriteListFragment;

import java.net.SocketTimeoutException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FavoriteGroupAddListener implements TradingApi.TradingCallback
{

    public final FavoriteListFragment fragment;

    /**
     * Written to the FavoriteFragment's selectedFavId on success.
     */
    public final String groupId;

    /**
     * Written to the FavoriteFragment's pendingKey on success.
     */
    public final String groupName;


    public void onServerError(String errorMsg) {
        // The isAdded check guards every UI call, since getString throws once the fragment is
        // detached.
        if (fragment.isAdded()){
            if (fragment.groupNameDialog != null)
            {
                fragment.groupNameDialog.setLoadingVisible(View.GONE);
            }
            if (fragment.progressLayout != null)
            {
                fragment.progressLayout.setVisibility(View.GONE);
            }
            // Server errors show the server's own text, while network errors below use string
            // resources.
            fragment.showLoading(errorMsg);
        }
    }

    public void onError(Throwable throwable) {
        if (fragment.isAdded()){
            if (fragment.groupNameDialog != null)
            {
                fragment.groupNameDialog.setLoadingVisible(View.GONE);
            }
            if (fragment.progressLayout != null)
            {
                fragment.progressLayout.setVisibility(View.GONE);
            }
            // A timeout shows connection_timeout in the fragment; any other failure shows the
            // no_network notice on the activity.
            if (throwable instanceof SocketTimeoutException)
            {
                fragment.showLoading(fragment.getString(R.string.connection_timeout));
            } else
            {
                fragment.activity.showNotice(fragment.getString(R.string.no_network));
            }
        }
    }

    public void onSuccess(String response) {
        if (fragment.isAdded()){
            if (fragment.groupNameDialog != null)
            {
                fragment.groupNameDialog.setLoadingVisible(View.GONE);
                // Success dismisses the dialog even if the reply then carries an error message;
                // the error callbacks only hide its loading view.
                fragment.groupNameDialog.dismiss();
            }
            // Because of trim, a whitespace-only reply counts as empty and is ignored.
            if (!response.trim().equals(""))
            {
                if (response.contains("SESSEXPD"))
                {
                    ResponseParser.getInstance(fragment.activity).parseSessionExpiry(response);
                    fragment.activity.showSessionExpired();
                } else
                {
                    String errorMsg = null;
                    XmlResponseParser parser = new XmlResponseParser(response);
                    Document doc = parser.getDocument();
                    if (doc == null)
                    {
                        // With no document the reply is dropped without a message, and the dialog
                        // is already closed.
                        return;
                    }
                    NodeList nodeList = doc.getElementsByTagName("AddFavouriteGroup");
                    // Each pass overwrites errorMsg, so only the last AddFavouriteGroup element
                    // counts; with no elements errorMsg stays null and the success path runs.
                    for (int i = 0; i < nodeList.getLength(); i++)
                    {
                        Element nElement = (Element)nodeList.item(i);
                        errorMsg = parser.getTagValue(nElement, "ErrMsg");
                        parser.getTagValue(nElement, "ID");
                        parser.getTagValue(nElement, "Name");
                    }

                    if (errorMsg != null && errorMsg.length() > 0)
                    {
                        fragment.showLoading(errorMsg);
                    } else
                    {
                        FavoriteListFragment.FavoriteEventListener callback = fragment.callback;
                        // Requires the callback to be Refreshable and its host a
                        // FavoriteListener. The group id and name come from the constructor,
                        // not the response.
                        FavoriteHost host = ((Refreshable) callback).adapter.host;
                        // Without a host nothing reloads and no message appears.
                        if (host != null)
                        {
                            FavoriteFragment favoriteFragment = ((FavoriteListener) host).fragment;
                            // These are set before loadFavoriteGroups runs so they are in place when it
                            // does.
                            favoriteFragment.selectedFavId = groupId;
                            favoriteFragment.pendingKey = groupName;
                            favoriteFragment.loadFavoriteGroups(1004);
                        }
                    }
                }
            }
        }

    }

    public FavoriteGroupAddListener(FavoriteListFragment fragment, String id, String name)
    {
        super();
        this.fragment = fragment;
        groupId = id;
        groupName = name;
    }
}
