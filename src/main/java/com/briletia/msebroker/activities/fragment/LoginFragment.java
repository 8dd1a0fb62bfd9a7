/*
 * Shows the login screen and sends a login request. onCreateView looks up the widgets, sets their
 * fonts and listeners, and fills in any stored user id. A tap on the login button is throttled and
 * the two fields are checked. It then builds a TradingApi request whose callback handles server
 * errors, transport errors and success, and posts a map of credentials, app version, stored device
 * id and the wlan0 hardware address. A successful reply string goes to LoginTask. activity and
 * session are inherited and nulled in onDestroyView, which is why every callback checks isAdded
 * before touching views.
 */
package com.briletia.msebroker.activities.fragment;

import app.util.DateFormatter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.net.TradingApi;
import app.ui.dialog.ConfirmationDialog;
import app.ui.dialog.NoticeDialog;
import app.ui.listeners.PasswordSelectionCallback;
import app.ui.listeners.RememberCheckListener;
import app.ui.listeners.LoginLinkSpan;
import app.ui.listeners.LoginTask;
import app.ui.listeners.UserNameSelectionCallback;
import app.session2.UiHelper;

import com.briletia.msebroker.activities.R;

import java.net.NetworkInterface;
import java.net.SocketTimeoutException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class LoginFragment extends BaseFragment implements View.OnClickListener {

    public LoginCallback loginCallback;
    /**
     * Nothing here assigns this dialog; onDestroyView dismisses it if it is still showing when the
     * view goes away.
     */
    public ConfirmationDialog dialog;

    public EditText userNameField;
    public EditText passwordField;
    public CheckBox rememberMeCheck;
    public RelativeLayout loginButton;
    public RelativeLayout signUpButton;
    public ProgressBar progressBar;

    public TextView loginLabel;
    public TextView openAccountText;
    public TextView versionLabel;
    public TextView termsText;
    public TextView forgotPasswordText;
    public NoticeDialog helper;
    public boolean rememberMeChecked = false;
    /**
     * This is the elapsedRealtime value of the last login tap that passed the throttle. It starts
     * at 0, and onClick compares it with the current time to drop taps less than 1000 ms apart.
     */
    public long lastClickTime = 0L;

    public interface LoginCallback {
    }

    /**
     * Tries the market: URI first, then the https store URL if no activity handles it. The nested
     * catches repeat the same two intents in the same order, and an ActivityNotFoundException from
     * the last attempt propagates to the caller.
     */
    public static void openPlayStore(LoginFragment loginFragment) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.tradingapp"));
            loginFragment.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.tradingapp"));
                loginFragment.startActivity(intent);
            } catch (ActivityNotFoundException x) {
                try {
                    loginFragment.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=com.example.tradingapp")));
                } catch (ActivityNotFoundException anf) {
                    loginFragment.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=com.example.tradingapp")));
                }
            }
        }
    }


    @Override
    public void onClick(View v) {

        // onCreateView registers this listener only on the login and sign-up buttons, so these two
        // cases cover every view that reaches here.
        switch (v.getId()) {
            case R.id.login_btn:
                // Ignore repeated taps within one second
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                // The time is recorded before the fields are checked, so a tap with empty fields
                // also starts a new one-second window.
                lastClickTime = SystemClock.elapsedRealtime();
                // The text is checked untrimmed. A username of only spaces passes here and is sent
                // as an empty string after the trim below.
                if (userNameField.getText().toString().equals("") || passwordField.getText().toString().equals("")) {
                    userNameField.requestFocus();
                    // The password is cleared and focus returns to the username, the same reset
                    // the server-error and transport-error callbacks perform.
                    passwordField.setText("");
                    showLoading(getString(R.string.empty_userid_password));
                } else {
                    // The bar shown here is hidden again by whichever callback runs, but only if
                    // the fragment is still added at that point.
                    progressBar.setVisibility(View.VISIBLE);
                    TradingApi request = new TradingApi(activity);
                    request.callback = new TradingApi.TradingCallback() {
                        @Override
                        public void onServerError(String data) {
                            // A reply can arrive after onDestroyView has nulled activity and
                            // session, so a detached fragment ignores it.
                            if (LoginFragment.this.isAdded()) {
                                progressBar.setVisibility(View.GONE);
                                userNameField.requestFocus();
                                passwordField.setText("");
                                showLoading(data);
                            }
                        }

                        @Override
                        public void onError(Throwable t) {
                            // activity is checked as well because the non-timeout branch calls
                            // activity.showNotice. Timeouts go through showLoading; every other
                            // throwable becomes a notice.
                            if (LoginFragment.this.isAdded() && activity != null) {
                                progressBar.setVisibility(View.GONE);
                                userNameField.requestFocus();
                                passwordField.setText("");
                                if (t instanceof SocketTimeoutException) {
                                    showLoading(getString(R.string.connection_timeout));
                                } else {
                                    activity.showNotice(getString(R.string.failed_to_connect));
                                }
                            }
                        }

                        @Override
                        public void onSuccess(String data) {
                            if (LoginFragment.this.isAdded()) {
                                progressBar.setVisibility(View.GONE);
                                // The raw reply string is passed unparsed to LoginTask, which gets
                                // this fragment as its owner.
                                new LoginTask(LoginFragment.this).execute(data);
                            }
                        }
                    };
                    String username = userNameField.getText().toString().trim();
                    String password = passwordField.getText().toString();

                    // This value is kept if the package lookup throws for any reason.
                    String versionName = "1.0.0";
                    try {
                        Context context = activity;
                        PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                        versionName = pInfo.versionName;
                    } catch (Exception ignored) {
                    }

                    // An empty string is sent when the preference has never been stored.
                    String deviceid = session.prefs.getString("fcm_device_id", "");

                    // The Wi-Fi MAC address is sent as the device uuid
                    String uuid = "";
                    try {
                        // Scans interfaces for one named wlan0, ignoring case. Each byte is masked
                        // to 0 to 255 and printed in hex without zero padding, so bytes 0x0A and
                        // 0xFF give "a:ff".
                        List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
                        for (NetworkInterface intf : interfaces) {
                            if (intf.getName().equalsIgnoreCase("wlan0")) {
                                byte[] mac_bytes = intf.getHardwareAddress();
                                // A null hardware address stops the scan and leaves uuid empty.
                                if (mac_bytes == null) {
                                    break;
                                }
                                StringBuilder buf = new StringBuilder();
                                for (byte mac_byte : mac_bytes) {
                                    buf.append(Integer.toHexString(mac_byte & 0xFF) + ":");
                                }
                                // Removes the colon left after the last byte.
                                if (buf.length() > 0) {
                                    buf.deleteCharAt(buf.length() - 1);
                                }
                                uuid = buf.toString();
                                break;
                            }
                        }
                    } catch (Exception ignored) {
                    }

                    // The server receives keys u, p, v, devid, uuid and platform; the username is
                    // trimmed and the password is not.
                    HashMap<String, String> map = new HashMap<>();
                    map.put("u", username);
                    // Only the password goes through DateFormatter.encrypt, with the EN_KEY string resource. The
                    // other fields are sent as they are.
                    map.put("p", DateFormatter.encrypt(password, request.context.getString(R.string.EN_KEY)));
                    map.put("v", versionName);
                    map.put("devid", deviceid);
                    map.put("uuid", uuid);
                    map.put("platform", "android");
                    // The call built from the map is passed to enqueue on the same request that
                    // holds the callback set above.
                    request.enqueue(request.guestService.requestLogin(map));
                }
                break;
            case R.id.sign_up_btn:
                Intent intentOA = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("https://broker.example/appointment/?utm_source=app&utm_m"));
                activity.startActivity(intentOA);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_login, container, false);

        userNameField = view.findViewById(R.id.login_userID);
        passwordField = view.findViewById(R.id.login_password);

        userNameField.setTypeface(UiHelper.getInstance().getFont(activity, "font/VarelaRound-Regular.otf"));
        passwordField.setTypeface(UiHelper.getInstance().getFont(activity, "font/VarelaRound-Regular.otf"));

        loginButton = view.findViewById(R.id.login_btn);
        signUpButton = view.findViewById(R.id.sign_up_btn);
        progressBar = view.findViewById(R.id.loadingBar);
        rememberMeCheck = view.findViewById(R.id.rememberMeCheck);
        versionLabel = view.findViewById(R.id.lbl_version);
        openAccountText = view.findViewById(R.id.open_acc);
        loginLabel = view.findViewById(R.id.login_lbl);
        termsText = view.findViewById(R.id.tnc);

        rememberMeCheck.setTypeface(UiHelper.getInstance().getFont(activity, "font/VarelaRound-Regular.otf"));
        versionLabel.setTypeface(UiHelper.getInstance().getFont(activity, "font/VarelaRound-Regular.otf"));
        termsText.setTypeface(UiHelper.getInstance().getFont(activity, "font/VarelaRound-Regular.otf"));
        openAccountText.setTypeface(UiHelper.getInstance().getFont(activity, "font/VarelaRound-Regular.otf"));
        loginLabel.setTypeface(UiHelper.getInstance().getFont(activity, "font/VarelaRound-Regular.otf"));
        forgotPasswordText = view.findViewById(R.id.forgot_password);

        userNameField.setCustomSelectionActionModeCallback(new UserNameSelectionCallback(this));
        passwordField.setCustomSelectionActionModeCallback(new PasswordSelectionCallback(this));

        // A single LoginLinkSpan covers the whole text. LinkMovementMethod is needed for the span
        // to receive taps, and the transparent highlight hides the pressed colour.
        SpannableString ssLink = new SpannableString("Forgot Password?");
        ssLink.setSpan(new LoginLinkSpan(this), 0, ssLink.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        forgotPasswordText.setText(ssLink);
        forgotPasswordText.setMovementMethod(LinkMovementMethod.getInstance());
        forgotPasswordText.setHighlightColor(Color.TRANSPARENT);

        loginButton.setOnClickListener(this);
        signUpButton.setOnClickListener(this);
        // The listener is attached before the prefill below, so setChecked(true) reaches
        // RememberCheckListener whenever it changes the box's state.
        rememberMeCheck.setOnCheckedChangeListener(new RememberCheckListener(this));

        // With a stored user id, the name is filled in, focus goes to the password and remember-me
        // is ticked. Otherwise focus starts on the username.
        String username = session.getUserId();
        if (username != null && username.length() > 0) {
            userNameField.setText(username);
            passwordField.requestFocus();
            rememberMeCheck.setChecked(true);
        } else {
            userNameField.requestFocus();
        }

        return view;
    }

    @Override
    public void onTabSelected(int position) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // These are nulled after super.onDestroyView; pending TradingApi callbacks rely on the
        // isAdded checks to avoid using them.
        activity = null;
        session = null;
        progressBar.setVisibility(View.GONE);

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
