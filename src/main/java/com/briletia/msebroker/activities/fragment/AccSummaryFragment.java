/*
 * Shows the signed-in user's account summary from the app's server in a WebView that carries the
 * app's login cookies. onCreateView builds the page URL from the selected account's branch code
 * and the session user ID, replaces the WebView's cookies with those kept in SessionPrefs and
 * loads the page, leaving the screen on any exception. SummaryWebViewClient keeps every link
 * inside the WebView and reloads once when a page finishes with an empty title. Otherwise it hides
 * the progress bar, and it applies the same certificate check as AboutUsFragment.
 */
package com.briletia.msebroker.activities.fragment;

import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import app.ui.listeners.BooleanResultCallback;
import app.ui.listeners.ConsumingLongClickListener;
import app.session.ResponseParser;
import app.session.model.AccountInfo;
import app.session.model.LoginData;
import app.session2.SessionPrefs;
import app.session2.UiHelper;

import com.briletia.msebroker.activities.R;

import java.lang.reflect.Field;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class AccSummaryFragment extends BaseFragment {

    public WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_acc_summary, container, false);

        webView = (WebView) rootView.findViewById(R.id.webView);

        // true also deletes the disk cache files, so no copy stored on an earlier visit is left to
        // load.
        webView.clearCache(true);

        webView.getSettings().setJavaScriptEnabled(true);
        // This cache mode is overwritten by LOAD_DEFAULT further down; only the last setCacheMode
        // call takes effect.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAppCacheEnabled(false);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // config web view settings
        webView.getSettings().setAllowFileAccess(false);

        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

        WebChromeClient webChromeClient = new WebChromeClient();

        webView.setWebChromeClient(webChromeClient);

        SummaryWebViewClient webViewClient = new SummaryWebViewClient();

        webView.setWebViewClient(webViewClient);
        webView.setOnLongClickListener(new ConsumingLongClickListener(this));
        // setOnLongClickListener marks the view long-clickable, so this call must come after it to
        // switch that back off.
        webView.setLongClickable(false);

        try{
            // The bar stays up until onPageFinished hides it; when no page is loaded below, it is
            // never hidden.
            this.progressBar.setVisibility(View.VISIBLE);
            if(session == null) {
                session = SessionPrefs.getInstance(activity);
            }
            LoginData loginData = ResponseParser.getInstance(activity).getLoginData();
            if(loginData != null && loginData.getAccounts() != null) {
                List<AccountInfo> accounts = loginData.getAccounts();
                // A missing login or an empty account list loads nothing and leaves the spinner
                // showing.
                if (accounts != null && accounts.size() > 0) {
                    String page = "getAcctSummary.aspx?brchcode=[BRANCH_CODE]&usrid=[USER_ID]";
                    // The branch code comes from the account selected in the activity, not from
                    // the accounts list checked above. With branch 01 and user abc the page
                    // becomes getAcctSummary.aspx?brchcode=01&usrid=abc, with the values inserted
                    // as they are.
                    page = page.replace("[BRANCH_CODE]", activity.getSelectedAccount().branchCode);
                    page = page.replace("[USER_ID]", session.getUserId());
                    String urlData = getString(R.string.server_url) + page;

                    CookieManager cookieManager = CookieManager.getInstance();
                    // Existing cookies are cleared before the session cookies are set: from
                    // Lollipop on through the asynchronous call with a callback, before it through
                    // the older synchronous call.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        cookieManager.removeAllCookies(new BooleanResultCallback(this));
                    } else {
                        cookieManager.removeAllCookie();
                    }
                    // Before Lollipop, the CookieSyncManager.getInstance call below needs
                    // createInstance to have run first.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        CookieSyncManager.createInstance(activity);
                    }
                    cookieManager.setAcceptCookie(true);
                    // The stored login session is a ';'-separated cookie string; each piece is set
                    // on its own with its ';' restored, so "A=1;B=2" becomes "A=1;" and "B=2;" for
                    // the page URL.
                    String[] allCookie = SessionPrefs.getInstance(activity).getLoginSession().split(";");
                    for (String s : allCookie) {
                        cookieManager.setCookie(urlData, s + ";");
                    }
                    // Pushes the cookies just set to storage before the page request is made.
                    CookieSyncManager.getInstance().sync();

                    webView.loadUrl(urlData);
                }
            }
        }catch (Exception ex){
            // Any failure, such as a null selected account or session string, prints the trace and
            // leaves the screen through the activity's back handling.
            ex.printStackTrace();
            activity.onBackPressed();
        }
        return rootView;
    }

    @Override
    public void onTabSelected(int index) {

    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // Both are nulled so the destroyed views can be collected; the delayed reload compares
        // against webView and skips a view that is gone, and onPageFinished checks progressBar for
        // null.
        webView = null;
        progressBar = null;
    }

    public ProgressBar progressBar;

    public class SummaryWebViewClient extends WebViewClient {
        /**
         * Lives as long as the client, so each onCreateView allows at most one automatic reload.
         */
        private boolean reloadedForEmptyTitle;

        @Override
        public void onPageFinished(WebView view, String url) {
            // 只有在html内容被页面加载出来后才关闭progressBar
            String title = view.getTitle();
            // A page with a null or empty title is reloaded once, 500 ms later, with cache and
            // history cleared; a second empty title hides the bar like any other finished page.
            // The view == webView test ignores pages that finish in a WebView this fragment no
            // longer holds.
            if((title == null || title.equals("")) && !reloadedForEmptyTitle && view == webView){
                reloadedForEmptyTitle = true;
                view.clearCache(true);
                view.clearHistory();
                // Captures the view argument; the reload is skipped once onDestroyView clears
                // webView.
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (view == webView) {
                            view.reload();
                        }
                    }
                }, 500);
            }else{
                if(progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link loads in this same WebView; returning true tells the WebView the
            // navigation was handled here, so no other app is opened.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Proceed only if the server certificate passes the app's own trust managers and
            // names the page's host
            boolean passVerify = false;
            // Same check as in AboutUsFragment: anything other than SSL_UNTRUSTED, or a
            // certificate no trust manager accepts or that names another host, is cancelled.
            if (error.getPrimaryError() == SslError.SSL_UNTRUSTED) {
                X509TrustManager x509TrustManager = null;
                SslCertificate sslCertificate = error.getCertificate();
                Field f = null;
                try {

                    TrustManagerFactory trustManagerFactory = UiHelper.getInstance().createTrustManagerFactory(activity);
                    f = sslCertificate.getClass().getDeclaredField("mX509Certificate");
                    f.setAccessible(true);
                    //noinspection ConstantConditions
                    X509Certificate x509Certificate = (X509Certificate) f.get(sslCertificate);
                    X509Certificate[] x509Certificates = new X509Certificate[1];
                    x509Certificates[0] = x509Certificate;
                    List<TrustManager> trustManagers = Arrays.asList(trustManagerFactory.getTrustManagers());
                    for (TrustManager trustManager : trustManagers) {
                        if (trustManager instanceof X509TrustManager) {
                            x509TrustManager = (X509TrustManager) trustManager;
                            try {
                                x509TrustManager.checkServerTrusted(x509Certificates, "generic");
                                passVerify = AboutUsFragment.matchesHost(x509Certificate, Uri.parse(error.getUrl()).getHost());
                                break;
                            } catch (Exception ignore) {
                                // Each manager that rejects the certificate is logged, and the
                                // loop moves on to the next one.
                                Log.e("SUMMARY", "verify trustManager failed", ignore);
                            }
                        }
                    }
                    // Logged whatever the outcome; false here means the load will be cancelled
                    // below.
                    Log.d("SUMMARY", "passVerify: " + passVerify);
                }catch (Exception h){
                    Log.e("SUMMARY", "verify cert fail", h);
                }

            }
            if(passVerify){
                handler.proceed();
            }else{
                handler.cancel();
            }

        }

    }


}
