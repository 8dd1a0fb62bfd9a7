/*
 * Receives the reply to a favourites list fetch for one stock code. On success it refreshes the
 * fragment's groups and opens the move-to-group dialog for that stock. Each callback first returns
 * if the fragment is no longer added, so no views or strings are touched after it is detached.
 */
package app.ui.listeners;

import android.view.View;

import app.net.TradingApi;
import app.session.ResponseParser;
import com.briletia.msebroker.activities.R;
import com.briletia.msebroker.activities.fragment.FavoriteListFragment;

import java.net.SocketTimeoutException;

public class FavoriteListFetchCallback implements TradingApi.TradingCallback {
    public final FavoriteListFragment fragment;

    public final String stockCode;

    public FavoriteListFetchCallback(FavoriteListFragment fragment, String stockCode) {
        this.fragment = fragment;
        this.stockCode = stockCode;
    }

    @Override
    public void onServerError(String message) {
        if (!fragment.isAdded()) return;

        // onServerError, onError and onSuccess all hide the filter dialog's loading indicator.
        if (fragment.optionDialog != null)
            fragment.optionDialog.setLoadingVisibility(View.GONE);

        fragment.showLoading(message);
    }

    @Override
    public void onError(Throwable throwable) {
        if (!fragment.isAdded()) return;

        if (fragment.optionDialog != null)
            fragment.optionDialog.setLoadingVisibility(View.GONE);

        // A timeout shows the timeout message in the fragment. Any other failure shows the
        // no-network notice through the activity.
        if (throwable instanceof SocketTimeoutException)
            fragment.showLoading(fragment.getString(R.string.connection_timeout));
        else
            fragment.activity.showNotice(fragment.getString(R.string.no_network));
    }

    @Override
    public void onSuccess(String response) {
        if (!fragment.isAdded()) return;

        if (fragment.optionDialog != null)
            fragment.optionDialog.setLoadingVisibility(View.GONE);

        if (fragment.progressLayout != null)
            fragment.progressLayout.setVisibility(View.GONE);

        // A blank or whitespace-only reply does nothing beyond hiding the loaders. A reply
        // containing "SESSEXPD" is handled as session expiry and logs the user out instead of
        // being parsed.
        if (!response.trim().equals("")) {
            if (response.contains("SESSEXPD")) {
                ResponseParser.getInstance(fragment.activity).parseSessionExpiry(response);
                fragment.activity.logout(false);

            } else {
                fragment.dataManager.parse(response);
                // The groups are copied after parse, so the dialog opened next reads the fresh
                // list.
                fragment.groups = fragment.dataManager.groups;

                FavoriteListFragment.showMoveToGroupDialog(fragment, stockCode);
            }
        }
    }
}
