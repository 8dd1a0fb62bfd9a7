/*
 * Shows a contract-note PDF inside a WebView. onCreateView reads a file name from the "DETAIL_URL"
 * argument and configures the WebView. It then loads a viewer URL built from that file's path
 * under external storage. The inner DetailWebViewClient keeps every navigation inside the same
 * WebView and hides the progress bar when a page finishes. It also decides, for each SSL error,
 * whether the load may continue.
 */
package com.briletia.msebroker.activities.fragment;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Environment;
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

public class ContractNoteDetailFragment extends BaseFragment {

    public WebView newsDetailWebView;
    public ProgressBar progressBar;

    public String detailUrl;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contract_details, container, false);
        // Without arguments, detailUrl stays null and the check further down skips loading
        // entirely.
        if(getArguments() != null) {
            detailUrl = getArguments().getString("DETAIL_URL");
        }
        newsDetailWebView = (WebView) view.findViewById(R.id.new_detail_web);
        newsDetailWebView.getSettings().setJavaScriptEnabled(true);
        // The client is installed before loadUrl, so even the first request's redirects and SSL
        // errors pass through DetailWebViewClient.
        newsDetailWebView.setWebViewClient(new DetailWebViewClient());
        newsDetailWebView.getSettings().setAppCacheEnabled(true);
        newsDetailWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        newsDetailWebView.getSettings().setAllowFileAccessFromFileURLs(false);
        newsDetailWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        newsDetailWebView.getSettings().setBuiltInZoomControls(true);
        progressBar = (ProgressBar)view.findViewById(R.id.progresLayout);
        // A null or empty name loads nothing. For "note1.pdf", the absolute path external-storage
        // + "/MPLUSONINEPDF/note1.pdf" is appended, unencoded, as the viewer's url parameter.
        if(detailUrl != null && !detailUrl.equals("")) {
            File pdfFile = new File(Environment.getExternalStorageDirectory() + "/MPLUSONINEPDF/"+detailUrl);
            String googleUrl = "https://docs.google.com/gview?embedded=true&url=" + pdfFile.getAbsolutePath();
            newsDetailWebView.loadUrl(googleUrl);

        }

        return view;
    }

    public class DetailWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true after loading the URL here keeps every link and redirect in this view
            // instead of handing it to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Runs for every finished page, including intermediate redirects; setting GONE again
            // has no further effect.
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

            // Untrusted certificates are accepted only if the app's own trust managers accept them
            // and they name the page's host
            boolean trusted = false;
            // Any other primary error, such as an expired or mismatched certificate, leaves
            // trusted false and the load is cancelled.
            if(error.getPrimaryError() == SslError.SSL_UNTRUSTED) {
                SslCertificate sslCertificate = error.getCertificate();
                try {

                    TrustManagerFactory tmf = UiHelper.getInstance().createTrustManagerFactory(activity);
                    // The X509Certificate is read from the private field mX509Certificate by
                    // reflection. A missing field, a null certificate or a failed cast ends in the
                    // outer catch, so trusted stays false.
                    Field field = sslCertificate.getClass().getDeclaredField("mX509Certificate");
                    field.setAccessible(true);
                    X509Certificate x509Certificate = (X509Certificate) field.get(sslCertificate);
                    X509Certificate[] serverCertificate = {
                            x509Certificate
                    };
                    TrustManager[] trustManagers = tmf.getTrustManagers();
                    // The first X509TrustManager whose checkServerTrusted does not throw decides
                    // the outcome, and the loop stops there. A manager that throws moves the check
                    // on to the next one, and the auth type passed is "generic".
                    for (final TrustManager trustManager : trustManagers) {
                        if (trustManager instanceof X509TrustManager) {
                            X509TrustManager x509TrustManager = (X509TrustManager) trustManager;
                            try {
                                x509TrustManager.checkServerTrusted(serverCertificate, "generic");
                                trusted = AboutUsFragment.matchesHost(x509Certificate, Uri.parse(error.getUrl()).getHost());
                                break;
                            } catch (Exception e) {
                            }
                        }
                    }

                } catch (Exception ex) {

                }
            }
            // Exactly one of proceed or cancel is called for each error, as the handler needs one
            // decision.
            if (trusted == true) {
                handler.proceed();
            } else {
                handler.cancel();
            }
        }
    }

    @Override
    public void onTabSelected(int position) {

    }
}
