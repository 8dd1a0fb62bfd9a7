/*
 * Receives the favorite-group list reply for FavoriteFragment and acts only while the fragment is
 * added. Success and network errors hide the spinner. A session-expiry marker in the body ends the
 * session, any other non-empty body is parsed on a new thread by LoadGroupsTask, and an empty body
 * rebuilds tabs from the current list with mode -1. The stored mode reaches refreshTabs and
 * UpdateUiTask after parsing.
 */
package com.briletia.msebroker.activities.fragment;

import android.view.View;
import android.widget.RelativeLayout;

import app.net.TradingApi;
import app.session.ResponseParser;
import app.search.news.FavGroupManager;

import com.briletia.msebroker.activities.R;

import java.net.SocketTimeoutException;

public class FavoriteGroupCallback implements TradingApi.TradingCallback {
    public final FavoriteFragment fragment;
    public final int mode;

    public FavoriteGroupCallback(FavoriteFragment fragment, int mode) {
        this.fragment = fragment;
        this.mode = mode;
    }

    @Override
    public void onSuccess(String response) {
        if (fragment.isAdded()) {
            RelativeLayout progressBar = fragment.progressBar;
            if (progressBar != null) { progressBar.setVisibility(View.GONE); }

            if (response != null && response.length() > 0) {
                if (response.contains("SESSEXPD")) {
                    ResponseParser.getInstance(fragment.activity).parseSessionExpiry(response);
                    fragment.activity.showSessionExpired();
                } else {
                    // The manager is fetched again if missing, because LoadGroupsTask parses
                    // through it.
                    if (fragment.favoriteManager==null){
                        fragment.favoriteManager = FavGroupManager.getInstance();
                    }

                    new Thread(new LoadGroupsTask(this, response)).start();
                }
            } else {
                FavoriteFragment.refreshTabs(fragment, -1);
            }
        }
    }

    @Override
    public void onError(Throwable error) {
        if (fragment.isAdded()) {
            RelativeLayout progressBar = fragment.progressBar;
            if (progressBar != null) { progressBar.setVisibility(View.GONE); }
            // A timeout shows a message through the fragment; any other failure shows a network
            // notice on the activity.
            if (error instanceof SocketTimeoutException) {
                fragment.showLoading(fragment.getString(R.string.connection_timeout));
            } else {
                fragment.activity.showNotice(fragment.getString(R.string.no_network));
            }
        }
    }

    @Override
    public void onServerError(String message) {
        if (fragment.isAdded()) {
            fragment.showLoading(message);
        }
    }
}
