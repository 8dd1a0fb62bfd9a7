/*
 * Asks the server for a transaction's status. queryStatus copies the payment extras into a QUERY
 * request, signs it with a hash when a password is available, and sends a GET through one Volley
 * queue shared by all instances. Outcomes come back through an ErrorCallback, which ends the
 * payment on the PaymentView. QueryRetryTimer reuses that callback's saved arguments to query
 * again. PaymentPresenter and CancelDialogListener read and set timedOut, mpeToken and mpeAborted.
 */
package app.payment.webview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import app.payment.AppSession;
import app.payment.ErrorListener;
import app.payment.ResponseListener;
import app.payment.keys.PaymentKeys;
import app.payment.web.QueryCallback;
import app.resources.ResourceIds;
import app.util.DateFormatter;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;

import java.io.File;

/**
 * Queries the transaction status from the server.
 */
public class StatusQuery implements QueryTarget {
  public AppSession config;
  public Bundle args;
  public final boolean triggerReturnUrl;

  public Context context;
  public String returnUrl;
  public boolean timedOut = false;
  public boolean mpeToken = false;
  public boolean mpeAborted = false;

  public int retryCount = 0;
  public boolean pageLoading = false;
  public boolean polling = false;

  private static RequestQueue sharedQueue;

  public StatusQuery(Context context, Bundle args){
    this.context = context;
    this.args = args;

    config = AppSession.getInstance();
    returnUrl = config.getPaymentUrl(context, args);

    // TokenType must be in args, since equalsIgnoreCase is called on it; "mpe" in any letter case
    // sets the flag.
    mpeToken = args.getString("TokenType")
				           .equalsIgnoreCase("MPE");

    triggerReturnUrl = args.getBoolean("TriggerReturnURL");
  }

  public void queryStatus(Bundle extras, PaymentView view) {
    AppSession session = AppSession.getInstance();

    String amount = extras.getString("Amount");
    String currencyCode = extras.getString("CurrencyCode");
    String paymentID = extras.getString("PaymentID");
    String serviceID = extras.getString("ServiceID");
    String paymentMethod = extras.getString("PymtMethod");

    String paymentGateway = extras.getString("PaymentGateway");
    String password = extras.getString("Password");
    String queryHashValue = extras.getString("QueryHashValue");

    // Nine entries: TransactionType QUERY plus eight values copied from extras; a missing extra is
    // stored as null.
    Bundle bundle = new Bundle();
    bundle.putString("TransactionType",
				             "QUERY");
    bundle.putString("PymtMethod",
				             paymentMethod);
    bundle.putString("ServiceID",
        serviceID);
    bundle.putString("Amount",
				             amount);
    bundle.putString("CurrencyCode",
				             currencyCode);
    bundle.putString("PaymentID",
				             paymentID);
    bundle.putString("PaymentGateway",
        paymentGateway);
    bundle.putString("Password",
        password);
    bundle
        .putString("QueryHashValue", queryHashValue);

    Context context = this.context;
    // Keeps the original extras and view so QueryRetryTimer can repeat the call.
    ErrorCallback listener = new ErrorCallback(extras, view);

    Bundle request = new Bundle(bundle);
    String url = session.getPaymentUrl(context, request);
    String hashKey = session.getPassword(context, request);

    /* Request queue */
    /* ************* */
    File cacheDir = new File(context.getCacheDir(), "volley");
    HurlStack stack = new HurlStack();
    BasicNetwork network = new BasicNetwork(stack);
    RequestQueue requestQueue;
    // Creates and starts one queue under the class lock on first use. Later calls reuse it, so the
    // stack and network built above only matter on the first call.
    synchronized (StatusQuery.class) {
      if (sharedQueue == null) {
        sharedQueue = new RequestQueue(new DiskBasedCache(cacheDir), network);
        sharedQueue.start();
      }
      requestQueue = sharedQueue;
    }

    /* Query URL */
    /* ********* */
    String[] hashFields = PaymentKeys.hashFields;
    String[] excludedKeys = PaymentKeys.excludedKeys;
    Uri.Builder builder = Uri.parse(url).buildUpon();
    StringBuilder sb = new StringBuilder();
    // Defaults to the caller's QueryHashValue and is replaced only when a non-empty password
    // exists. Example: password k, ServiceID S, PaymentID P1, Amount 1.00 and CurrencyCode USD
    // give the input kSP11.00USD before hashing and trimming.
    String hashValue = request.getString("QueryHashValue");
    // A null password throws at isEmpty and is caught below, keeping QueryHashValue.
    try {
      if (!hashKey.isEmpty()) {
        sb.append(hashKey);
        for (String key : hashFields) {
          sb.append(request.getString(key));
        }
        hashValue = DateFormatter.hash(sb.toString()).trim();
      }
    } catch (NullPointerException e) {
      e.printStackTrace();
    }
    // Drops PaymentGateway, Password and QueryHashValue, so the URL carries only the six remaining
    // entries plus HashValue and sdk.
    for (String key : excludedKeys) {
      request.remove(key);
    }
    for (String key : request.keySet()) {
      builder.appendQueryParameter(key, request.getString(key));
    }
    builder.appendQueryParameter("HashValue", hashValue);
    builder.appendQueryParameter("sdk", context.getString(ResourceIds.version_code));
    String queryUrl = builder.build().toString();

    /* Add to queue */
    /* ************ */
    StringRequest result = new StringRequest(0, queryUrl,
        new ResponseListener(session, listener),
        new ErrorListener(session, listener));
    // Volley method 0 is GET; the policy sets a 0 ms initial timeout, one retry and a backoff
    // multiplier of 1.0.
    result.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0F));
    requestQueue.add(result);
	}

  /**
   * Reports a failed status query; also keeps the query arguments for
   * {@link QueryRetryTimer}.
   */
  public class ErrorCallback implements QueryCallback {
    /**
     * Lets QueryRetryTimer reach the enclosing query to bump retryCount and call queryStatus.
     */
    public final StatusQuery owner = StatusQuery.this;
    public final Bundle bundle;
    public final PaymentView view;

    public ErrorCallback(Bundle bundle, PaymentView view) {
      this.bundle = bundle;
      this.view = view;
    }

    @Override
    public void onError(Exception e) {
      // Any failure, whatever the exception, ends the payment with -2.
      Intent data = DateFormatter.createResultIntent(-2,
          "Getting status from the server failed.", "");
      view.finishWithResult(-2, data,
          triggerReturnUrl);
    }

    @Override
    public void onQueryResult(int txnStatus, Intent data) {
      view.finishWithResult(txnStatus, data, triggerReturnUrl);
    }
  }
}
