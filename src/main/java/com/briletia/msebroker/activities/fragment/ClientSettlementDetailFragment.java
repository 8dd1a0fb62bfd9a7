/*
 * Displays a settlement document from the MPLUSONINEPDF folder of external storage in a WebView,
 * by passing the file's absolute path to the Google Docs gview viewer URL. The WebView runs
 * JavaScript and has zoom controls. Its client hides the progress bar when a page finishes, loads
 * followed links in the same view and decides what to do on certificate errors. For an untrusted
 * certificate it asks the app's trust managers and proceeds only if one accepts it and the host
 * matches; every other certificate error is cancelled.
 */
package com.briletia.msebroker.activities.fragment;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import app.session2.UiHelper;

import com.briletia.msebroker.activities.R;

import java.io.File;
import java.lang.reflect.Field;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class ClientSettlementDetailFragment extends BaseFragment {


    public String detailUrl;
    public ProgressBar progressBar;

    public WebView webView;


    @SuppressLint("SetJavaScriptEnabled")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contract_details, container, false);

        if (getArguments() != null) {
            // Without DETAIL_URL, detailUrl stays null and nothing is loaded.
            detailUrl = getArguments().getString("DETAIL_URL");

        }

        webView = (WebView) view.findViewById(R.id.new_detail_web);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new SettlementWebViewClient());
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);


            webView.getSettings().setBuiltInZoomControls(true);

        progressBar = (ProgressBar) view.findViewById(R.id.progresLayout);

        if(detailUrl != null && !detailUrl.equals("")) {
            // detailUrl is used as a file name, not a URL. For statement.pdf the path is the
            // external storage root followed by /MPLUSONINEPDF/statement.pdf, and that absolute
            // path is appended as is to the viewer URL.
            File file = new File(Environment.getExternalStorageDirectory() + "/MPLUSONINEPDF/" + detailUrl);
            webView.loadUrl("https://docs.google.com/gview?embedded=true&url=" + file.getAbsolutePath());
        }



        return  view;
    }

    @Override
    public void onTabSelected(int position) {

    }

    public class SettlementWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView webView, String url) {
            progressBar.setVisibility(View.GONE);
        }


        // Proceeds only when the certificate is trusted by the app's own trust managers and names
        // the page's host.
        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
            // Stays false unless a trust manager accepts the certificate and the host matches, so
            // every other path ends in cancel.
            boolean orderTrue = false;

            // Only SSL_UNTRUSTED gets a check. Expired, mismatched or any other primary errors
            // fall straight through to cancel.
            switch (error.getPrimaryError()) {

                case SslError.SSL_UNTRUSTED:

                    SslCertificate sslCertificate = error.getCertificate();

                    try {

                        TrustManagerFactory tmf = UiHelper.getInstance().createTrustManagerFactory(activity);

                        // The X509Certificate is read from the private mX509Certificate field by
                        // reflection. If the field is absent or cannot be read, the outer catch
                        // leaves orderTrue false.
                        Field x509CertificateField = sslCertificate.getClass().getDeclaredField("mX509Certificate");
                        x509CertificateField.setAccessible(true);
                        X509Certificate x509Certificate = (X509Certificate) x509CertificateField.get(sslCertificate);
                        X509Certificate[] certificates = new X509Certificate[1];
                        certificates[0] = x509Certificate;

                        for (TrustManager trustManager : tmf.getTrustManagers()) {
                            if (trustManager instanceof X509TrustManager) {
                                X509TrustManager x509TrustManager = ((X509TrustManager) trustManager);
                                try {
                                    // The certificate is checked on its own, as a one-element
                                    // chain, with the auth type "generic".
                                    x509TrustManager.checkServerTrusted(certificates, "generic");
                                    // The loop stops at the first manager that accepts the
                                    // certificate, so that manager's host result alone decides. A
                                    // host mismatch there cancels without trying any later
                                    // manager.
                                    orderTrue = AboutUsFragment.matchesHost(x509Certificate, Uri.parse(error.getUrl()).getHost());
                                    break;

                                } catch (Exception ex) {
                                    // not trusted by this manager, try the next one
                                }

                            }
                        }

                    } catch (Exception e) {
                        // certificate could not be checked; the request is cancelled below
                    }
                    break;
            }

            if (orderTrue) {
                handler.proceed();
            } else {
                handler.cancel();
            }

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Loading the link here and returning true keeps followed links inside this WebView
            // instead of handing them to another app.
            view.loadUrl(url);
            return true;

        }

    }

}
