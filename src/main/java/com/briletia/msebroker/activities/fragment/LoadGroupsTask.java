/*
 * Parses a group list reply off the UI thread into the shared manager, stores its groups on the
 * fragment, then posts UpdateUiTask to the UI thread if the activity still exists.
 */
package com.briletia.msebroker.activities.fragment;

import android.app.Activity;

public class LoadGroupsTask implements Runnable {
    public final FavoriteGroupCallback callback;
    public final String response;

    public LoadGroupsTask(FavoriteGroupCallback callback, String response) {
        this.callback = callback;
        this.response = response;
    }

    @Override
    public void run() {
        callback.fragment.favoriteManager.parse(response);
        callback.fragment.favoriteList = callback.fragment.favoriteManager.groups;
        Activity activity = callback.fragment.activity;
        // onDestroyView nulls the activity, so no UI work is posted after the view is gone.
        if (activity!=null) {
            activity.runOnUiThread(new UpdateUiTask(this));
        }
    }
}
