/*
 * Handles the reply to the online deposit's available-limit request, hiding the fragment's
 * progress bar in every outcome. Timeouts and server errors are shown through showLoading, other
 * failures appear as a no-network notice, and a session-expiry reply is handed to the activity. A
 * normal reply is parsed for the available limit, which is written to availableLimitText. Each
 * handler first checks isAdded(), so nothing touches a detached fragment.
 */
package app.ui.listeners;

import android.app.Activity;
import android.view.View;

import com.briletia.msebroker.activities.R;
import com.briletia.msebroker.activities.fragment.OnlineDepositFragment;

import java.net.SocketTimeoutException;

import app.net.TradingApi;
import app.session.ResponseParser;

public class OnlineDepositCallback implements TradingApi.TradingCallback {

    private final OnlineDepositFragment onlineDepositFragment;

    public OnlineDepositCallback(OnlineDepositFragment fragment) {
        onlineDepositFragment = fragment;
    }

    @Override
    public void onError(final Throwable error) {
        if (onlineDepositFragment.isAdded()) {
            onlineDepositFragment.progressBar.setVisibility(View.GONE);
            if (error instanceof SocketTimeoutException) {
                onlineDepositFragment.showLoading(onlineDepositFragment.getString(R.string.connection_timeout));
            } else {
                onlineDepositFragment.activity.showNotice(onlineDepositFragment.getString(R.string.no_network));
            }
        }
    }

    @Override
    public void onSuccess(final String result) {
        if (onlineDepositFragment.isAdded()) {
            onlineDepositFragment.progressBar.setVisibility(View.GONE);
            // A blank or whitespace-only reply is ignored once the progress bar is hidden.
            if (!result.trim().equals("")) {
                // Any reply that contains SESSEXPD anywhere counts as an expired session; the
                // parser records it before the activity shows the expiry.
                if (result.contains("SESSEXPD")) {
                    ResponseParser parser = ResponseParser.getInstance(onlineDepositFragment.activity);
                    parser.parseSessionExpiry(result);
                    onlineDepositFragment.activity.showSessionExpired();
                    return;
                }
                // Parse off the UI thread, then show the result on it
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final ResponseParser parser = ResponseParser.getInstance(onlineDepositFragment.activity);
                        parser.parseAvailableLimit(result);
                        Activity activity = onlineDepositFragment.activity;
                        // The fragment's activity is read again on the worker thread, and the UI
                        // update is skipped when it is null; isAdded() is not checked again at
                        // this point.
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onlineDepositFragment.availableLimitText.setText(parser.availableLimit);
                                }
                            });
                        }
                    }
                }).start();
            }
        }
    }

    @Override
    public void onServerError(String response) {
        if (onlineDepositFragment.isAdded()) {
            onlineDepositFragment.progressBar.setVisibility(View.GONE);
            onlineDepositFragment.showLoading(response);
        }
    }
}
