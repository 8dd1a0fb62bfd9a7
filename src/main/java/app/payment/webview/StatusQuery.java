package app.payment.webview;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import app.payment.AppSession;
import app.payment.ErrorListener;
import app.payment.ResponseListener;
import app.payment.keys.PaymentKeys;
import app.payment.web.QueryCallback;
import app.resources.ResourceIds;
import app.util.DateFormatter;
import c.a.b.r;

import java.io.File;
import java.util.LinkedList;
import java.util.Queue;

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

  public StatusQuery(Context context, Bundle args){
    this.context = context;
    this.args = args;

    config = AppSession.getInstance();
    returnUrl = config.getPaymentUrl(context, args);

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
    ErrorCallback listener = new ErrorCallback(extras, view);

    Bundle request = new Bundle(bundle);
    String url = session.getPaymentUrl(context, request);
    String hashKey = session.getPassword(context, request);
    if (Build.VERSION.SDK_INT <= 19) {
      throw null;
    }

    /* Request queue */
    /* ************* */
    File cacheDir = new File(context.getCacheDir(), "volley");
    try {
      String packageName = context.getPackageName();
      PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
      String userAgent = String.valueOf(packageName);
      int versionCode = packageInfo.versionCode;
      userAgent.length();
    } catch (PackageManager.NameNotFoundException e) {
    }
    c.a.b.s.e_2 stack = new c.a.b.s.e_2();
    c.a.b.s.a_2 network = new c.a.b.s.a_2(stack);
    c.a.b.l requestQueue = new c.a.b.l(new c.a.b.s.c_2(cacheDir), network);

    // Stop any running dispatchers before starting new ones
    c.a.b.c_2 cacheDispatcher = requestQueue.j;
    if (cacheDispatcher != null) {
      cacheDispatcher.f = true;
      cacheDispatcher.interrupt();
    }
    int index = 0;
    while (true) {
      c.a.b.g_2[] dispatchers = requestQueue.i;
      if (index >= dispatchers.length) {
        break;
      }
      if (dispatchers[index] != null) {
        c.a.b.g_2 dispatcher = dispatchers[index];
        dispatcher.f = true;
        dispatcher.interrupt();
      }
      index++;
    }
    (requestQueue.j = new c.a.b.c_2(requestQueue.d, requestQueue.e,
        requestQueue.f, requestQueue.h)).start();
    for (int i = 0; i < requestQueue.i.length; i++) {
      c.a.b.g_2 dispatcher = new c.a.b.g_2(requestQueue.e, requestQueue.g,
          requestQueue.f, requestQueue.h);
      requestQueue.i[i] = dispatcher;
      dispatcher.start();
    }

    /* Query URL */
    /* ********* */
    String[] hashFields = PaymentKeys.hashFields;
    String[] excludedKeys = PaymentKeys.excludedKeys;
    Uri.Builder builder = Uri.parse(url).buildUpon();
    StringBuilder sb = new StringBuilder();
    String hashValue = request.getString("QueryHashValue");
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
    c.a.b.k result = new c.a.b.s.h(0, queryUrl,
        new ResponseListener(session, listener),
        new ErrorListener(session, listener));
    result.l = new c.a.b.d_2(0, 1, 1.0F);
    result.h = requestQueue;
    synchronized (requestQueue.c) {
      requestQueue.c.add(result);
    }
    result.g = requestQueue.a.incrementAndGet();
    result.a("add-to-queue");
    if (!result.i) {
      requestQueue.e.add(result);
    } else {
      synchronized (requestQueue.b) {
        String cacheKey = result.d;
        if (requestQueue.b.containsKey(cacheKey)) {
          Queue queue = requestQueue.b.get(cacheKey);
          if (queue == null) {
            queue = new LinkedList<>();
          }
          queue.add(result);
          requestQueue.b.put(cacheKey, queue);
          if (r.a) {
            r.d("Request for cacheKey=%s is in flight, putting on hold.", cacheKey);
          }
        } else {
          requestQueue.b.put(cacheKey, null);
          requestQueue.d.add(result);
        }
      }
    }
	}

  /**
   * Reports a failed status query; also keeps the query arguments for
   * {@link QueryRetryTimer}.
   */
  public class ErrorCallback implements QueryCallback {
    public final StatusQuery owner = StatusQuery.this;
    public final Bundle bundle;
    public final PaymentView view;

    public ErrorCallback(Bundle bundle, PaymentView view) {
      this.bundle = bundle;
      this.view = view;
    }

    @Override
    public void onError(Exception e) {
      Intent data = DateFormatter.createResultIntent(-2,
          "Getting status from the server failed.", "");
      view.finishWithResult(-2, data,
          triggerReturnUrl);
    }
  }
}
