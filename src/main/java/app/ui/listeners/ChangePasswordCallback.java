/*
 * Handles the server's reply to a change-password request made from the settings screen and
 * updates the fragment's change-password dialog to match. Each reply callback first checks that
 * the fragment is still attached and hides the dialog's progress indicator before reporting
 * anything. A reply containing the session-expiry marker switches the activity to its
 * expired-session view. Otherwise the parsed error message decides the outcome: a non-empty
 * message is shown as a toast, and an empty one counts as success and closes the dialog. Network
 * failures tell a socket timeout apart from every other error.
 */
package app.ui.listeners;

import android.widget.Toast;

import app.net.TradingApi;
import app.session.ResponseParser;

import com.briletia.msebroker.activities.MainActivity;
import com.briletia.msebroker.activities.R;
import com.briletia.msebroker.activities.fragment.SettingsFragment;

import java.net.SocketTimeoutException;

public class ChangePasswordCallback implements TradingApi.TradingCallback {
    public final SettingsFragment fragment;
    public ChangePasswordCallback(SettingsFragment settingsFragment) {
        this.fragment= settingsFragment;
    }

    @Override
    public void onSuccess(String resposeString) {
        // getActivity() and getString() need an attached fragment, so a reply that arrives after
        // the user has left the settings screen is dropped.
        if(this.fragment.isAdded()) {
            this.fragment.changePasswordDialog.setProgressVisible(false);
            // A blank reply shows nothing and leaves the dialog open, with only the progress
            // indicator hidden.
            if (!resposeString.trim().equals("")) {
                if (resposeString.contains("SESSEXPD")) {
                    ResponseParser.getInstance(this.fragment.getActivity()).parseSessionExpiry(resposeString);
                    ((MainActivity) this.fragment.getActivity()).showSessionExpired();
                } else {
                    String errorMessage = ResponseParser.getInstance(this.fragment.getActivity()).parseErrorMessage(resposeString);
                    // A null parse result also shows nothing and keeps the dialog open.
                    if (errorMessage != null) {
                        // An empty parsed message is how success is recognised here, so the
                        // success toast depends on the parser returning "" and not null.
                        if (!errorMessage.equals("")) {
                            Toast.makeText(this.fragment.getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(this.fragment.getActivity(), this.fragment.getString(R.string.chg_pwd_success), Toast.LENGTH_SHORT).show();
                            this.fragment.changePasswordDialog.dismiss();

                            Thread bgThread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep((long) 3000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onServerError(String exception) {
        if(this.fragment.isAdded()) {
            this.fragment.changePasswordDialog.setProgressVisible(false);
            this.fragment.changePasswordDialog.dismiss();
            if(this.fragment.isAdded()){
                this.fragment.showMessage(exception);
            }
        }
    }
    @Override
    public void onError(Throwable throwable){
        if(this.fragment.isAdded()){
            // Only SocketTimeoutException gets the timeout text; any other throwable is reported
            // through the activity as having no network.
            if(throwable instanceof SocketTimeoutException){
                this.fragment.showMessage(this.fragment.getString(R.string.connection_timeout));

            }else{
                ((MainActivity)this.fragment.getActivity()).showNotice(this.fragment.getString(R.string.no_network));
            }
        }
        // Unlike the branch above, these two calls run even when the fragment is detached.
        this.fragment.changePasswordDialog.setProgressVisible(false);
        this.fragment.changePasswordDialog.dismiss();
    }
}
