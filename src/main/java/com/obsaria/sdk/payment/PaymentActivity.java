/*
 * Runs a payment in the base WebView and returns its outcome as the activity result. onCreate
 * normalizes the launch extras, then either starts CardEntryActivity and builds the WebView once
 * it returns, or builds the WebView right away through setupWebView. setupWebView creates the
 * PaymentPresenter, installs PaymentWebClient and the HtmlViewer bridge, and loads the lightbox.
 * PaymentWebClient forwards page events to the presenter's interactor and intercepts requests to
 * the merchant return URL. submitPaymentForm hands the payment form back through the bridge's
 * getResult, which finishes with the parsed status or falls back to the presenter's startQuery.
 */
package com.obsaria.sdk.payment;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.resources.ResourceIds;

import app.payment.webview.CancelDialogListener;
import app.payment.webview.NoOpDialogListener;
import app.payment.webview.PaymentHost;
import app.payment.webview.PaymentPresenter;
import app.payment.webview.StatusQuery;

import app.util.DateFormatter;

import com.obsaria.sdk.PaymentBaseActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringBufferInputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class PaymentActivity extends PaymentBaseActivity implements PaymentHost {
    /**
     * Stays null until setupWebView runs. On the card entry path that only happens in
     * onActivityResult, which is why onDestroy checks it.
     */
    public PaymentPresenter presenter;
    /**
     * Taken from the TriggerReturnURL setting. When it is true, neither interceptor touches
     * requests to the merchant return URL, so they load normally.
     */
    public boolean triggerReturnUrl;
    public Bundle extras;
    /**
     * When true, onPageFinished ignores every later page.
     */
    public boolean paymentDone = false;
    /**
     * Set in setupWebView with semicolons turned into ampersands. Both interceptors look for its
     * normalized form inside each normalized request URL.
     */
    public String merchantReturnUrl = "";
    public String lastPageUrl = "";
    /**
     * Holds whatever the page passes to the bridge's getCancelURL; cancelUrlScript passes the href
     * of the acancel element.
     */
    public String cancelUrl = "";
    /**
     * Declares a page function that returns the inner HTML of the first element with the given
     * name, or an empty string when there is none.
     */
    public String getFormContentScript = "function getFormContent(formName) {" +
            "var form = document.getElementsByName(formName)[0];" +
            "if (typeof form != \"undefined\") {" +
            "return form.innerHTML;" +
            "}" +
            "return '';" +
            "}";
    /**
     * Declares a page function that maps each input of the named form to its value as JSON, or
     * returns an empty string when the form is absent. Inputs are walked from last to first, so
     * when two inputs share a name the first one in the form wins.
     */
    public String convertFormToJsonScript = "function convertFormToJson(formName) {" +
            "if (typeof document.forms[formName] != \"undefined\") {" +
            "var inputs = document.forms[formName].getElementsByTagName('input');" +
            "var resultObj = {};" +
            "for (var i = inputs.length - 1; i >= 0; i--) {" +
            "resultObj[inputs[i].name] = inputs[i].value;" +
            "}" +
            "return JSON.stringify(resultObj);" +
            "} return ''}";
    /**
     * Does nothing on pages that have no acancel element.
     */
    public String cancelUrlScript = "javascript:if (document.getElementById(\"acancel\") !== null) { " +
            "window.HtmlViewer.getCancelURL(document.getElementById(\"acancel\").href) };";
    /**
     * Declares onLoadJs, which lets page script switch multiple-window support on or off through
     * the bridge's closeSupportMultipleWindow.
     */
    public String onLoadScript = "javascript: function onLoadJs(isSupport) { " +
            "window.HtmlViewer.closeSupportMultipleWindow(isSupport); }";
    public String exitTitle = "";
    public String exitMessage = "";
    /**
     * Set when onCreate hands off to CardEntryActivity; onDestroy then also clears the WebView
     * cache.
     */
    public boolean cardEntryStarted = false;

    /**
     * True only when the PaymentGateway extra equals one fixed gateway address, ignoring case.
     * setupWebView uses it to enable or disable multiple windows.
     */
    public boolean isSecureGateway = false;

    /**
     * Sets the result and closes. Unless loader is true, it first stops the current load, calling
     * it directly on the main thread and posting it to the view from any other thread, because
     * WebView calls belong on the UI thread.
     */
    public void finishWithResult(final int status, Intent data, boolean loader) {
        if (!loader) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                webView.stopLoading();
            } else {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.stopLoading();
                    }
                });
            }
        }
        setResult(status, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        // setCancelable(false) keeps a back press or an outside tap from closing the dialog, so
        // the user must press Exit (CancelDialogListener) or Cancel (NoOpDialogListener).
        PaymentActivity host = (PaymentActivity) presenter.host;
        AlertDialog.Builder builder = new AlertDialog.Builder(host);
        builder.setTitle(host.exitTitle);
        builder.setMessage(host.exitMessage);
        builder.setCancelable(false);
        builder.setPositiveButton("Exit", new CancelDialogListener(host));
        builder.setNegativeButton("Cancel", new NoOpDialogListener(host));
        builder.create().show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        extras = getIntent().getExtras();
        isSecureGateway = extras.getString("PaymentGateway").equalsIgnoreCase("https://securepay.e-ghl.com/ipg/payment.aspx");
        boolean cardPage = extras.getBoolean("cardPageEnabled");
        String pymtMethod = extras.getString("PymtMethod");
        // An English-locale format with the pattern 0.00 always uses a dot, two decimals and no
        // grouping. For example, 12.5 becomes 12.50, 3 becomes 3.00 and 1234.5 becomes 1234.50.
        // Rounding follows DecimalFormat's default HALF_EVEN mode.
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getNumberInstance(Locale.ENGLISH);
        formatter.applyPattern("0.00");
        // An empty Amount is left unchanged.
        if (extras.getString("Amount").length() > 0) {
            extras.putString("Amount", formatter.format(Double.parseDouble(extras.getString("Amount"))));
        }
        // Runs before the extras are handed on, so both CardEntryActivity and setupWebView see the
        // filled CustIP.
        if (extras.getString("TokenType").equalsIgnoreCase("SOP") && !extras.getString("Token").isEmpty() && extras.getString("CustIP").isEmpty()) {
            extras.putString("CustIP", extras.getString("PaymentID"));
        }
        // When CustConsent is false or absent, CustOCP and PMEntry keep whatever values they
        // already had.
        if (extras.getBoolean("CustConsent")) {
            extras.putString("CustOCP", "ON");
            extras.putString("PMEntry", "1");
        }
        // Only card payments (PymtMethod cc, in any case) with the card page enabled go through
        // CardEntryActivity first. The WebView is then built from the bundle that activity
        // returns, not from these extras.
        if (cardPage && pymtMethod.equalsIgnoreCase("cc")) {
            Intent intent = new Intent(this, CardEntryActivity.class);
            intent.putExtras(extras);
            // onActivityResult does not check this code, so any result that reaches it is treated
            // as the card entry result.
            startActivityForResult(intent, 322);
            cardEntryStarted = true;
        } else {
            setupWebView(extras);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter is null when card entry never returned, and then this cleanup is skipped.
        // Otherwise the StatusQuery polling flag is cleared before the interactor's onDestroy
        // runs.
        if (this.presenter != null) {
            PaymentPresenter presenter = this.presenter;
            ((StatusQuery) presenter.query).polling = false;
            presenter.interactor.onDestroy();
        }
        if (cardEntryStarted) {
            // clearCache clears the cache shared by every WebView in the app, not only this one.
            webView.clearCache(true);
        }
    }

    /**
     * Exposed to page script as window.HtmlViewer by setupWebView. WebView calls its methods on a
     * background thread, not the UI thread.
     */
    public class HtmlViewerBridge {
        @SuppressWarnings("unused")
        @JavascriptInterface
        public void getResult(String resultJSON, String resultHTML) {
            PaymentPresenter presenter = PaymentActivity.this.presenter;
            StatusQuery state = (StatusQuery) presenter.query;
            if (!TextUtils.isEmpty(resultJSON)) {
                try {
                    JSONObject result = new JSONObject(resultJSON);
                    // getString throws when TxnStatus is missing, and parseInt throws on
                    // non-numeric text; both end in the catch and startQuery.
                    int status = Integer.parseInt(result.getString("TxnStatus"));
                    String message = result.getString("TxnMessage");
                    result.toString();
                    // The result intent carries the status, the message and the full JSON text,
                    // and the StatusQuery's triggerReturnUrl is passed along.
                    presenter.finishWithResult(status, DateFormatter.createResultIntent(status, message, result.toString()), state.triggerReturnUrl);
                } catch (Exception e) {
                    presenter.startQuery();
                }
            } else if (!TextUtils.isEmpty(resultHTML)) {
                try {
                    // Read name/value pairs of the form's inputs, skipping the first line
                    String[] lines = resultHTML.split("\n");
                    JSONObject result = new JSONObject();
                    for (int i = 1; i < lines.length; i++) {
                        String line = lines[i].trim();
                        // Only lines where name comes before value match. For example, <input
                        // type="hidden" name="TxnStatus" value="0"> gives group 1 TxnStatus and
                        // group 2 0, because the greedy value group stops at the last quote. Lines
                        // that do not match are skipped.
                        Matcher matcher = Pattern.compile("name=\"(.+)\".+value=\"(.*)\"").matcher(line);
                        if (matcher.find()) {
                            result.put(matcher.group(1), matcher.group(2));
                        }
                    }
                    // If no line produced TxnStatus or TxnMessage, getString throws and the catch
                    // calls startQuery.
                    int status = Integer.parseInt(result.getString("TxnStatus"));
                    String message = result.getString("TxnMessage");
                    result.toString();
                    presenter.finishWithResult(status, DateFormatter.createResultIntent(status, message, result.toString()), state.triggerReturnUrl);
                } catch (Exception e) {
                    presenter.startQuery();
                }
            } else {
                // Reached when both strings are empty, for example when the page has no
                // frmProcessPayment form and both scripts return an empty string.
                presenter.startQuery();
            }
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void closeSupportMultipleWindow(final boolean isSupport) {
            // WebSettings are changed on the UI thread, so the call is posted there from the
            // bridge thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.getSettings().setSupportMultipleWindows(isSupport);
                }
            });
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void getCancelURL(final String url) {
            // Only stores the URL; it is written from the bridge thread.
            cancelUrl = url;
        }
    }

    public class PaymentWebClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView web, final String url) {
            // Once paymentDone is set, later pages neither update lastPageUrl nor reach the
            // interactor.
            if (paymentDone) return;

            lastPageUrl = url;
            PaymentPresenter presenter = PaymentActivity.this.presenter;
            presenter.interactor.onPageFinished(web, url, presenter.extras, presenter);
            StatusQuery state = (StatusQuery) presenter.query;
            // pageLoading is cleared only after the interactor has handled the page.
            state.pageLoading = false;
            // A pending abort ends the activity with status -999 and the message Buyer cancelled,
            // the same code onActivityResult uses for an abandoned card entry. The flag is then
            // reset.
            if (state.mpeAborted) {
                presenter.finishWithResult(-999, DateFormatter.createResultIntent(-999, "Buyer cancelled", ""), false);
                state.mpeAborted = false;
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.d("PaymentActivity", "onPageStarted: PAGE STARTED");
            PaymentPresenter presenter = PaymentActivity.this.presenter;
            presenter.interactor.onPageStarted(view, url, presenter.extras, presenter);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.e("PaymentActivity", "onReceivedError: " + errorCode + ":: description: " + description);
            PaymentPresenter presenter = PaymentActivity.this.presenter;
            presenter.interactor.onReceivedError(view, errorCode, description, failingUrl, presenter.extras, presenter);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            Log.e("PaymentActivity", "onReceivedSSLError: " + error.toString());
            PaymentPresenter presenter = PaymentActivity.this.presenter;
            // Unlike MasterPassActivity, SSL errors go to the interactor along with the handler
            // instead of opening a dialog here.
            presenter.interactor.onReceivedSslError(view, handler, error, presenter.extras, presenter);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // Every request marks the interactor busy before any URL check, on WebView's
            // background thread.
            PaymentActivity.this.presenter.interactor.setBusy(true);

            // Matching is by substring on normalized URLs, so a request that adds extra query text
            // after the return URL still matches.
            if (!triggerReturnUrl && DateFormatter.normalizeUrl(request.getUrl().toString()).contains(DateFormatter.normalizeUrl(merchantReturnUrl))) {
                PaymentPresenter presenter = PaymentActivity.this.presenter;
                String url = request.getUrl().toString();
                // The interactor is told about the return URL, and the WebView receives the
                // bundled sdk.html asset instead of the merchant page.
                presenter.interactor.shouldOverrideUrl(view, url, presenter.extras, presenter);
                WebResourceResponse response = null;
                try {
                    InputStream stream = getAssets().open("sdk.html");
                    response = new WebResourceResponse("text/css", "UTF-8", stream);
                } catch (IOException e) {
                    // no response when the asset can't be opened
                }
                // Stays null if the asset could not be opened, and a null response lets the
                // request load normally.
                return response;
            }
            // The default implementation passes the URL string to the overload below, where the
            // same condition is false again, so the normal load goes ahead.
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // On this path the return URL is answered with a short fixed text, and the interactor
            // is not told about it.
            if (!triggerReturnUrl && DateFormatter.normalizeUrl(url).contains(DateFormatter.normalizeUrl(merchantReturnUrl))) {
                StringBufferInputStream inputStream = new StringBufferInputStream("In progress...");
                return new WebResourceResponse("text/css", "UTF-8", inputStream);
            }
            return super.shouldInterceptRequest(view, url);
        }
    }

    /**
     * Called from onCreate with the normalized extras, or from onActivityResult with the returned
     * bundle. The presenter, client and bridge must all exist before loadLightbox, which is the
     * last step.
     */
    public final void setupWebView(Bundle settings) {
        presenter = new PaymentPresenter(this, this, settings);

        webView.setWebViewClient(new PaymentWebClient());
        webView.addJavascriptInterface(new HtmlViewerBridge(), "HtmlViewer");
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportMultipleWindows(isSecureGateway);

        exitTitle = settings.getString("ExitTitle");
        exitMessage = settings.getString("ExitMessage");
        triggerReturnUrl = settings.getBoolean("TriggerReturnURL");
        merchantReturnUrl = settings.getString("MerchantReturnURL");
        if (!TextUtils.isEmpty(merchantReturnUrl) && merchantReturnUrl.contains(";")) {
            // For example, ?a=1;b=2 becomes ?a=1&b=2.
            merchantReturnUrl = merchantReturnUrl.replace(";", "&");
        }
        if (TextUtils.isEmpty(exitTitle)) exitTitle = getResources().getString(ResourceIds.eghl_cancel_dialog_title);
        if (TextUtils.isEmpty(exitMessage)) exitMessage = getResources().getString(ResourceIds.eghl_cancel_dialog_message);

        PaymentPresenter presenter = this.presenter;
        presenter.interactor.loadLightbox(presenter);
    }

    /**
     * Static entry point that forwards to submitPaymentForm on the given activity.
     */
    public static void submitForm(PaymentActivity activity, WebView view) {
        activity.submitPaymentForm(view);
    }

    public final void submitPaymentForm(WebView view) {
        // Defines both helper functions in the page, then sends the frmProcessPayment form as JSON
        // and as HTML to the bridge's getResult. This relies on setupWebView having attached
        // HtmlViewer.
        view.loadUrl("javascript: " +
                convertFormToJsonScript +
                ";" +
                getFormContentScript +
                ";window.HtmlViewer.getResult(convertFormToJson('frmProcessPayment'), getFormContent('frmProcessPayment'))");
        view.clearCache(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result code other than -999 that comes with data rebuilds the WebView, including
        // RESULT_CANCELED (0). A -999 code or a null Intent finishes with -999 and passes the data
        // through.
        if (resultCode != -999 && data != null) {
            Bundle returned = data.getExtras();
            setupWebView(returned);
        } else {
            setResult(-999, data);
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

}
