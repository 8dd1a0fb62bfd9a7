/*
 * Runs off the UI thread. It parses the group-list response into the fragment's FavGroupManager,
 * points the fragment's groups at that manager's list, and posts GroupApplyTask to the UI thread.
 */
package com.briletia.msebroker.activities.fragment;

import app.search.news.FavGroupManager;

public class GroupFetchTask implements Runnable {
    public final GroupLoadCallback callback;
    public final String response;

    @Override
    public void run() {
        FavGroupManager dataStore = callback.dashboardFragment.dataStore;
        // dataStore is null after onDestroyView, in which case the response is discarded.
        if (dataStore == null) {
            return;
        }
        dataStore.parse(response);
        callback.dashboardFragment.groups = dataStore.groups;
        if (callback.dashboardFragment.activity != null) {
            callback.dashboardFragment.activity.runOnUiThread(new GroupApplyTask(this));
        }
    }

    public GroupFetchTask(GroupLoadCallback groupLoadCallback, String str) {
        callback = groupLoadCallback;
        response = str;
    }
}
