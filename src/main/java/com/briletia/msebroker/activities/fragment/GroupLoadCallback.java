/*
 * Handles the favorite-group list response for DashboardFragment. A session-expiry response ends
 * the session. Any other non-empty response is parsed on a new GroupFetchTask thread, which leads
 * to GroupApplyTask on the UI thread. When resubscribe is set, it also resends quote requests for
 * every stored favorite group, and errors are shown only while the fragment is added.
 */
package com.briletia.msebroker.activities.fragment;

import app.util.AppHelper;

import app.search.news.FavGroupManager;
import app.net.TradingApi;
import app.session.ResponseParser;
import app.request.WebSocketManager;

import com.briletia.msebroker.activities.R;

import java.net.SocketTimeoutException;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupLoadCallback implements TradingApi.TradingCallback {
    public final DashboardFragment dashboardFragment;
    public final boolean showDialog;
    /**
     * Passed as isPreventUpdate by loadFavoriteGroups; onHiddenChanged sets it to true when the
     * screen is shown.
     */
    public final boolean resubscribe;

    @Override
    public void onSuccess(String response) {
        // Every branch is skipped once the fragment is no longer added, so late responses are
        // ignored.
        if (dashboardFragment.isAdded()) {
            if ((response != null) &&
                    (response.contains("SESSEXPD"))) {
                ResponseParser.getInstance(dashboardFragment.activity).parseSessionExpiry(response);
                dashboardFragment.activity.showSessionExpired();
            } else if ((response != null) && (!response.equals(""))) {
                // dataStore is restored from the singleton if onDestroyView cleared it, since
                // GroupFetchTask returns early without it.
                if (dashboardFragment.dataStore == null) {
                    dashboardFragment.dataStore = FavGroupManager.getInstance();
                }
                new Thread(new GroupFetchTask(this, response)).start();
            }

            // This runs right after the parse thread starts, so it reads groups as they stand,
            // which may be from an earlier load or still null. It also runs after a session-expiry
            // response.
            if (resubscribe) {
                try {
                    if (dashboardFragment.favoriteStore != null) {
                        JSONArray favData = dashboardFragment.favoriteStore.getFavorites();
                        if (favData != null) {
                            for (int i = 0; i < favData.length(); i++) {
                                JSONObject obj = favData.getJSONObject(i);
                                if (obj
                                        .getString(dashboardFragment.getString(R.string.fav_type))
                                        .equals(dashboardFragment.getString(R.string.type_favorite))) {

                                    if (dashboardFragment.groups != null) {
                                        for (int b = 0; b < dashboardFragment.groups.size(); b++) {
                                            Map<String, String> map = dashboardFragment.groups.get(b);
                                            if (obj
                                                    .getString(dashboardFragment.getString(R.string.fav_group_id))
                                                    .equals(map.get("ID"))) {
                                                // type is 1 for the streaming interval and 2
                                                // otherwise, the same rule as
                                                // addOrUpdateFavoriteGroup; nothing is sent without
                                                // a session.
                                                if (dashboardFragment.session != null) {
                                                    int type = 2;
                                                    if (dashboardFragment.session
                                                            .getIntervals()
                                                            .equals(dashboardFragment.getString(R.string.streaming))) {
                                                        type = 1;
                                                    }

                                                    String stocks = map.get("Stocks");
                                                    String fullData = AppHelper.groupQuoteRequest(
                                                            map.get("ID"),
                                                            stocks,
                                                            type);

                                                    WebSocketManager
                                                            .getInstance(dashboardFragment.activity)
                                                            .send(fullData);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onServerError(String message) {
        if (dashboardFragment.isAdded()) {
            dashboardFragment.showLoading(message);
        }
    }

    /**
     * A socket timeout gets a notice from the activity; any other failure shows the no-network
     * message through showLoading.
     */
    @Override
    public void onError(Throwable t) {
        if (dashboardFragment.isAdded()) {
            if ((t instanceof SocketTimeoutException)) {
                dashboardFragment.activity.showNotice(dashboardFragment.getString(R.string.connection_timeout));
            } else {
                dashboardFragment.showLoading(dashboardFragment.getString(R.string.no_network));
            }
        }
    }

    public GroupLoadCallback(DashboardFragment dashboardFragment, boolean showDialog, boolean resubscribe) {
        this.dashboardFragment = dashboardFragment;
        this.showDialog = showDialog;
        this.resubscribe = resubscribe;
    }
}
