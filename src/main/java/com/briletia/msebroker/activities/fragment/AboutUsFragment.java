/*
 * Shows a static page from the app's server in a WebView and handles TLS certificate errors
 * itself. onCreateView loads server_url plus pageUrl with JavaScript on and file access off, and
 * routes certificate errors to SslWebViewClient. That client proceeds only on an SSL_UNTRUSTED
 * error whose leaf certificate is accepted by a trust manager from UiHelper and whose subject
 * alternative names cover the page's host. matchesHost performs that host check, and
 * AccSummaryFragment calls it too.
 */
package com.briletia.msebroker.activities.fragment;

import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.session2.UiHelper;

import com.briletia.msebroker.activities.R;

import java.lang.reflect.Field;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class AboutUsFragment extends BaseFragment {

    /**
     * Path appended to the server_url string resource; a null or empty value leaves the WebView
     * blank.
     */
    public String pageUrl = "AboutUs.html";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_news_details, container, false);
        webView = (WebView) rootView.findViewById(R.id.new_detail_web);
        webView.getSettings().setJavaScriptEnabled(true);

        webView.getSettings().setAllowFileAccess(false);
        SslWebViewClient appWebViewClient = new SslWebViewClient();
        webView.setWebViewClient(appWebViewClient);

        if(pageUrl != null && !pageUrl.equals("")) {
            // Plain concatenation with no separator added, so server_url must end with the slash
            // that comes before the page name.
            String urlData = getString(R.string.server_url) + pageUrl;
            webView.loadUrl(urlData);
        }
        return rootView;
    }

    /**
     * Set in onCreateView and cleared in onDestroyView, so it is null whenever the fragment has no
     * view.
     */
    public WebView webView;

    @Override
    public void onTabSelected(int index) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // Dropping the reference lets the destroyed WebView be collected while the fragment
        // instance lives on.
        webView = null;
    }

    // Whether the certificate names the host in a DNS or IP subject alternative name ("*." covers
    // one label).
    static boolean matchesHost(X509Certificate cert, String host) throws CertificateParsingException {
        if (cert == null || host == null || host.isEmpty()) {
            return false;
        }
        // Lower-casing both sides with Locale.US makes the match case-insensitive, whatever the
        // device language.
        host = host.toLowerCase(Locale.US);
        Collection<List<?>> names = cert.getSubjectAlternativeNames();
        // No subject alternative names means no match; the subject common name is never consulted.
        if (names == null) {
            return false;
        }
        for (List<?> entry : names) {
            // Each entry is a [type, value] pair; short entries and those whose value is not a
            // String are skipped.
            if (entry == null || entry.size() < 2 || !(entry.get(0) instanceof Integer)
                    || !(entry.get(1) instanceof String)) {
                continue;
            }
            int type = (Integer) entry.get(0);
            String name = ((String) entry.get(1)).toLowerCase(Locale.US);
            // In the list getSubjectAlternativeNames returns, 2 is the dNSName type and 7 the
            // iPAddress type; IP names must match exactly.
            if (type == 2) {
                if (name.equals(host)) {
                    return true;
                }
                if (name.startsWith("*.")) {
                    String suffix = name.substring(1);
                    int dot = host.indexOf('.');
                    // The wildcard stands for exactly one non-empty label. For *.example.com the
                    // suffix .example.com has 12 chars. It matches api.example.com, whose first
                    // dot is at 3 = 15 − 12. It does not match a.b.example.com, whose first dot is
                    // at 1, or example.com, which lacks the leading dot.
                    if (host.endsWith(suffix) && dot > 0 && dot == host.length() - suffix.length()) {
                        return true;
                    }
                }
            } else if (type == 7 && name.equals(host)) {
                return true;
            }
        }
        return false;
    }

    public class SslWebViewClient extends WebViewClient {
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Proceed only if the server certificate passes the app's own trust managers and
            // names the page's host
            boolean passVerify = false;
            // Any other primary error, such as an expired certificate or a host mismatch, skips
            // verification and ends in cancel.
            if (error.getPrimaryError() == SslError.SSL_UNTRUSTED) {
                X509TrustManager x509TrustManager = null;
                SslCertificate sslCertificate = error.getCertificate();
                Field f = null;
                try {

                    TrustManagerFactory trustManagerFactory = UiHelper.getInstance().createTrustManagerFactory(activity);
                    // The X509Certificate is read by reflection from SslCertificate's private
                    // mX509Certificate field; if the field is absent or inaccessible, the outer
                    // catch leaves passVerify false.
                    f = sslCertificate.getClass().getDeclaredField("mX509Certificate");
                    f.setAccessible(true);
                    //noinspection ConstantConditions
                    X509Certificate x509Certificate = (X509Certificate) f.get(sslCertificate);
                    X509Certificate[] x509Certificates = new X509Certificate[1];
                    // Only the leaf certificate is passed, as a one-element chain, so a trust
                    // manager must accept it without intermediates.
                    x509Certificates[0] = x509Certificate;
                    List<TrustManager> trustManagers = Arrays.asList(trustManagerFactory.getTrustManagers());
                    for (TrustManager trustManager : trustManagers) {
                        if (trustManager instanceof X509TrustManager) {
                            x509TrustManager = (X509TrustManager) trustManager;
                            try {
                                // The first manager that accepts the certificate decides: its host
                                // check becomes passVerify and the loop stops, even when the host
                                // does not match.
                                x509TrustManager.checkServerTrusted(x509Certificates, "generic");
                                passVerify = matchesHost(x509Certificate, Uri.parse(error.getUrl()).getHost());
                                break;
                            } catch (Exception ignore) {
                                // not trusted by this manager, try the next one
                            }
                        }
                    }
                }catch (Exception h){
                    // verification failed, the request is cancelled below
                }

            }
            // Exactly one of proceed or cancel runs for every error this client receives.
            if(passVerify){
                handler.proceed();
            }else{
                handler.cancel();
            }

        }
    }

}
