package app.ui.listeners;

import android.view.View;

import app.net.TradingApi;
import app.search.XmlResponseParser;
import app.session.ResponseParser;
import app.ui.adapter.FavoritePagerAdapter.FavoriteHost;
import app.ui.adapter.FavoritePagerAdapter.Refreshable;

import com.briletia.msebroker.activities.R;
import com.briletia.msebroker.activities.fragment.FavoriteFragment;
import com.briletia.msebroker.activities.fragment.FavoriteListFragment;

import java.net.SocketTimeoutException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Handles the result of creating a favourite group. Every callback does nothing once the fragment
 * is no longer added.
 */
public class FavoriteGroupAddListener implements TradingApi.TradingCallback
{

    public final FavoriteListFragment fragment;

    public final String groupId;

    public final String groupName;


    public void onFailure(String errorMsg) {
        if (fragment.isAdded()){
            if (fragment.alertDialog != null)
            {
                fragment.alertDialog.setLoadingVisible(View.GONE);
            }
            if (fragment.progressLayout != null)
            {
                fragment.progressLayout.setVisibility(View.GONE);
            }
            fragment.showLoading(errorMsg);
        }
    }

    public void onException(Throwable throwable) {
        if (fragment.isAdded()){
            if (fragment.alertDialog != null)
            {
                fragment.alertDialog.setLoadingVisible(View.GONE);
            }
            if (fragment.progressLayout != null)
            {
                fragment.progressLayout.setVisibility(View.GONE);
            }
            // A timeout is shown through the fragment, any other exception as the no-network
            // message on the activity.
            if (throwable instanceof SocketTimeoutException)
            {
                fragment.showLoading(fragment.getString(R.string.connection_timeout));
            } else
            {
                fragment.activity.showMessage(fragment.getString(R.string.no_network));
            }
        }
    }

    public void onSuccess(String response) {
        if (fragment.isAdded()){
            if (fragment.alertDialog != null)
            {
                fragment.alertDialog.setLoadingVisible(View.GONE);
            }
            fragment.alertDialog.dismiss();
            // A blank or whitespace-only response is ignored.
            if (!response.trim().equals(""))
            {
                if (response.contains("SESSEXPD"))
                {
                    ResponseParser.getInstance(fragment.activity).parseSessionExpiry(response);
                    fragment.activity.onSessionExpired();
                } else
                {
                    String errorMsg = null;
                    XmlResponseParser parser = new XmlResponseParser(response);
                    NodeList nodeList = parser.getDocument().getElementsByTagName("AddFavouriteGroup");
                    // When several AddFavouriteGroup elements come back, only the last one's
                    // ErrMsg is kept.
                    for (int i = 0; i < nodeList.getLength(); i++)
                    {
                        Element nElement = (Element)nodeList.item(i);
                        errorMsg = parser.getText(nElement, "ErrMsg");
                        parser.getText(nElement, "ID");
                        parser.getText(nElement, "Name");
                    }

                    // A missing or empty ErrMsg counts as success.
                    if (errorMsg != null && errorMsg.length() > 0)
                    {
                        fragment.showLoading(errorMsg);
                    } else
                    {
                        FavoriteListFragment.Listener callback = fragment.callback;
                        // Requires the callback to be Refreshable and its host a
                        // FavoriteFragmentHost. The group id and name come from the constructor,
                        // not the response.
                        FavoriteHost host = ((Refreshable) callback).adapter.host;
                        if (host != null)
                        {
                            FavoriteFragment favoriteFragment = ((FavoriteFragmentHost) host).fragment;
                            // These are set before handleAction runs so they are in place when it
                            // does.
                            favoriteFragment.newGroupId = groupId;
                            favoriteFragment.newGroupName = groupName;
                            favoriteFragment.handleAction(1004);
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
