/*
 * Hosts the MasterPass checkout in the base WebView. onCreate reads the launch extras, sets the
 * exit-dialog texts with string-resource fallbacks, creates a MasterPassActivityView and has its
 * interactor load the lightbox. WebClient forwards page start, finish and load-error events to
 * that interactor with the view's args. SSL errors and the back key instead open dialogs whose
 * buttons go to listener classes that are given the host activity.
 */
package com.obsaria.sdk.masterpass;

import android.app.AlertDialog;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.payment.masterpass.BuyerCancelListener;
import app.payment.masterpass.CancelListener;
import app.payment.masterpass.DismissListener;
import app.payment.masterpass.HostActivity;
import app.payment.masterpass.MasterPassActivityView;
import app.payment.masterpass.ProceedListener;

import app.resources.ResourceIds;

import com.obsaria.sdk.PaymentBaseActivity;

public class MasterPassActivity extends PaymentBaseActivity implements HostActivity {
    /**
     * Created in onCreate; onBackPressed and every WebClient callback read it, so they depend on
     * onCreate having run.
     */
    public MasterPassActivityView presenter;
    /**
     * Empty until onCreate replaces it with the ExitTitle extra, or with the cancel dialog title
     * string when that extra is empty or missing.
     */
    public String exitTitle = "";
    public String exitMessage = "";
    public Bundle extras;

    @Override
    public void onBackPressed() {
        // The dialog is built on the activity held by the presenter, cast back to this class. Exit
        // goes to BuyerCancelListener and Cancel goes to DismissListener, and both are given that
        // activity.
        MasterPassActivity host = (MasterPassActivity) presenter.activity;
        AlertDialog.Builder builder = new AlertDialog.Builder(host);
        builder.setTitle(host.exitTitle);
        builder.setMessage(host.exitMessage);
        builder.setPositiveButton("Exit", new BuyerCancelListener(host));
        builder.setNegativeButton("Cancel", new DismissListener(host));
        builder.create().show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        extras = getIntent().getExtras();
        // Installed before loadLightbox runs at the end of onCreate, so page events from the first
        // load reach the interactor.
        webView.setWebViewClient(new WebClient());
        exitTitle = extras.getString("ExitTitle");
        exitMessage = extras.getString("ExitMessage");
        if (TextUtils.isEmpty(exitTitle)) exitTitle = getResources().getString(ResourceIds.eghl_cancel_dialog_title);
        if (TextUtils.isEmpty(exitMessage)) exitMessage = getResources().getString(ResourceIds.eghl_cancel_dialog_message);
        presenter = new MasterPassActivityView(this, this, extras);
        // The presenter passes itself to its own interactor, which is the same pattern every
        // WebClient callback follows.
        presenter.interactor.loadLightbox(presenter);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Reads the outer presenter afresh in each callback rather than keeping a copy of it.
     */
    public class WebClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            MasterPassActivityView presenter = MasterPassActivity.this.presenter;
            presenter.interactor.onPageFinished(view, url, presenter.args, presenter);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            MasterPassActivityView presenter = MasterPassActivity.this.presenter;
            presenter.interactor.onPageStarted(view, url, presenter.args, presenter);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            MasterPassActivityView presenter = MasterPassActivity.this.presenter;
            presenter.interactor.onReceivedError(view, errorCode, description, failingUrl, presenter.args, presenter);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError oError) {
            // SSL errors are not sent to the interactor. Both dialog listeners receive the
            // SslErrorHandler, so the failing request stays paused until the user picks Continue
            // or Cancel.
            MasterPassActivity host = (MasterPassActivity) MasterPassActivity.this.presenter.activity;
            Log.e("MasterPassActivity", "onReceivedSSLError: ");
            AlertDialog.Builder builder = new AlertDialog.Builder(host);
            builder.setTitle(ResourceIds.eghl_ssl_error_dialog_title);
            builder.setMessage(ResourceIds.eghl_ssl_error_dialog_message);
            builder.setPositiveButton("Continue", new ProceedListener(host, handler));
            builder.setNegativeButton("Cancel", new CancelListener(host, handler));
            builder.create().show();
        }
    }

}
