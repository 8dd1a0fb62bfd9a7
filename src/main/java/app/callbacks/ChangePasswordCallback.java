/*
 * Reacts to the outcome of a change-password request on MainActivity's changePasswordDialog.
 * Network and server failures both hide the progress, close the dialog, show a notice and restore
 * the status bar. A successful reply is checked first for session expiry, then parsed for an error
 * text that chooses between an error toast with the dialog left open and a success toast that
 * closes it.
 */
package app.callbacks;

import android.widget.Toast;

import app.net.TradingApi;
import app.session.ResponseParser;

import com.briletia.msebroker.activities.MainActivity;
import com.briletia.msebroker.activities.R;

import java.net.SocketTimeoutException;

/**
 * Handles the result of a change-password request.
 */
public class ChangePasswordCallback implements TradingApi.TradingCallback {

    public final MainActivity activity;

    public ChangePasswordCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServerError(String response) {
        activity.changePasswordDialog.setProgressVisible(false);
        activity.changePasswordDialog.dismiss();
        activity.showNotice(response);
        activity.applyStatusBar(true);
    }

    @Override
    public void onError(Throwable t) {
        String msg;
        // A timeout gets its own message; every other throwable is reported as no network.
        if (t instanceof SocketTimeoutException) {
            msg = activity.getString(R.string.connection_timeout);
        } else {
            msg = activity.getString(R.string.no_network);
        }
        activity.showNotice(msg);
        activity.changePasswordDialog.setProgressVisible(false);
        activity.changePasswordDialog.dismiss();
        activity.applyStatusBar(true);
    }

    @Override
    public void onSuccess(String response) {
        activity.changePasswordDialog.setProgressVisible(false);
        String toastString = null;
        if (response.contains("SESSEXPD")) {
            new ResponseParser(activity).parseSessionExpiry(response);
            activity.showSessionExpired();
        } else {
            toastString = new ResponseParser(activity).parseErrorMessage(response);
            // A null result shows nothing and leaves the dialog open with its progress hidden; an
            // empty string means no error, so the change succeeded.
            if (toastString != null) {
                if (!toastString.equals("")) {
                    Toast.makeText(activity, toastString, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, activity.getString(R.string.chg_pwd_success), Toast.LENGTH_SHORT).show();
                    activity.changePasswordDialog.dismiss();
                    activity.applyStatusBar(true);
                }
            }
        }
    }
}
