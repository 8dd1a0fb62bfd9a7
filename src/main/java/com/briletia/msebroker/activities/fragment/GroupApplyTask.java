/*
 * Applies freshly parsed favorite groups on the UI thread. When the widget list still holds only
 * its seeded row, it walks the stored favorites and adds a row for each favorite group found among
 * the loaded groups. It also adds order-status and portfolio rows and starts their data requests.
 * It then opens the group dialog if the load asked for one.
 */
package com.briletia.msebroker.activities.fragment;

import app.session.ResponseParser;

import com.briletia.msebroker.activities.R;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupApplyTask implements Runnable {
    public final GroupFetchTask fetchTask;

    @Override
    public void run() {
        // The rebuild runs only while the list holds a single row, as right after onCreateView, so
        // later loads leave existing rows alone and do not duplicate them. The check is made once,
        // before rows are added in the loop.
        if (fetchTask.callback.dashboardFragment.favoriteGroups != null && fetchTask.callback.dashboardFragment.favoriteGroups.size() == 1) {
            try {
                if (fetchTask.callback.dashboardFragment.favoriteStore != null) {
                    JSONArray favData = fetchTask.callback.dashboardFragment.favoriteStore.getFavorites();
                    if (favData != null) {
                        for (int i = 0; i < favData.length(); i ++) {
                            JSONObject obj = favData.getJSONObject(i);
                            if (obj.getString(fetchTask.callback.dashboardFragment.getString(R.string.fav_type)).equals(fetchTask.callback.dashboardFragment.getString(R.string.type_favorite))) {

                                if (fetchTask.callback.dashboardFragment.groups != null) {
                                    for (int b = 0; b < fetchTask.callback.dashboardFragment.groups.size(); b++) {
                                        Map<String, String> map = fetchTask.callback.dashboardFragment.groups.get(b);
                                        // Stored favorites are matched to loaded groups by id. The
                                        // first match is added with its name and stock list, and a
                                        // favorite with no matching group adds nothing.
                                        if (obj.getString(fetchTask.callback.dashboardFragment.getString(R.string.fav_group_id)).equals(map.get("ID"))) {
                                            fetchTask.callback.dashboardFragment.addOrUpdateFavoriteGroup(map.get("ID"),
                                                    map.get("Name"),
                                                    map.get("Stocks")
                                            );
                                            break;
                                        }
                                    }
                                }
                            } else if (obj.getString(fetchTask.callback.dashboardFragment.getString(R.string.fav_type)).equals(fetchTask.callback.dashboardFragment.getString(R.string.type_vieworders))) {
                                fetchTask.callback.dashboardFragment.addOrderStatusEntry();
                                // Order status is fetched only when the login data lists at least
                                // one account; the row itself is added either way.
                                if (ResponseParser.getInstance(fetchTask.callback.dashboardFragment.activity).getLoginData() != null &&
                                        ResponseParser.getInstance(fetchTask.callback.dashboardFragment.activity).getLoginData().getAccounts() != null &&
                                        ResponseParser.getInstance(fetchTask.callback.dashboardFragment.activity).getLoginData().getAccounts().size() > 0) {
                                    fetchTask.callback.dashboardFragment.requestIndices();
                                }
                            } else if (obj.getString(fetchTask.callback.dashboardFragment.getString(R.string.fav_type)).equals(fetchTask.callback.dashboardFragment.getString(R.string.type_portfolio))) {
                                fetchTask.callback.dashboardFragment.addPortfolioEntry();
                                if (ResponseParser.getInstance(fetchTask.callback.dashboardFragment.activity).getLoginData() != null &&
                                        ResponseParser.getInstance(fetchTask.callback.dashboardFragment.activity).getLoginData().getAccounts() != null &&
                                        ResponseParser.getInstance(fetchTask.callback.dashboardFragment.activity).getLoginData().getAccounts().size() > 0) {
                                    fetchTask.callback.dashboardFragment.requestPortfolioData();
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The dialog is shown whether or not the rebuild ran, using groups as GroupFetchTask set
        // them.
        if (fetchTask.callback.showDialog) {
            DashboardFragment.showFavoriteGroupDialog(fetchTask.callback.dashboardFragment);
        }
    }

    /**
     * Holds the fetch task only to reach its callback's fragment and showDialog flag.
     */
    public GroupApplyTask(GroupFetchTask groupFetchTask) {
        fetchTask = groupFetchTask;
    }
}
