/*
 * Names the payment request's parameters: one static list of the fields the request hash covers,
 * one of the keys kept out of the request URL, and a builder whose toBundle turns its fields into
 * the extras. Null builder fields are left out, while a fixed set of keys is written on every call
 * with empty or default values.
 */
package app.payment.keys;

import android.os.Bundle;

public class HashKeys extends KeySet {
  /** Parameters appended to the payment request hash. */
  public static String[] hashFields = new String[] {
      "ServiceID", "PaymentID", "MerchantReturnURL", "MerchantCallBackURL", "Amount",
      "CurrencyCode", "CustIP", "PageTimeout"
  };

  /** Parameters left out of the payment request URL. */
  public static String[] excludedKeys = new String[] {
      "PaymentGateway", "Password", "QueryHashValue", "PaymentTimeOut", "URLExcluded",
      "TriggerReturnURL", "cardPageEnabled", "CustConsent", "ExitTitle", "ExitMessage"
  };

  /** The payment request: its fields become the extras PaymentActivity reads. */
  public static class PaymentRequestBuilder {
    /**
     * Each field becomes one extra in toBundle, several under another name: source becomes
     * MerchantReturnURL, draftText Amount, clientId CustName and paymentType PageTimeout.
     */
    public String source;
    public String serviceId;
    public String password;
    public String merchantName;
    public String draftText;
    public String remark;
    public String clientId;
    public String orderId;
    public String paymentId;
    public String currency;
    public String language;
    public String paymentType;
    public String txnType;
    public String paymentChannel;
    public String callbackUrl;
    public String paymentUrl;
    public String customerEmail;
    public String customerPhone;
    public String customerIdNo;

    /**
     * Builds a new Bundle on each call, so later changes to the builder do not reach a Bundle
     * already returned.
     */
    public Bundle toBundle() {
      Bundle bundle = new Bundle();
      put(bundle, "MerchantReturnURL", source);
      put(bundle, "ServiceID", serviceId);
      put(bundle, "Password", password);
      put(bundle, "MerchantName", merchantName);
      put(bundle, "Amount", draftText);
      put(bundle, "PaymentDesc", remark);
      put(bundle, "CustName", clientId);
      put(bundle, "OrderNumber", orderId);
      put(bundle, "PaymentID", paymentId);
      put(bundle, "CurrencyCode", currency);
      put(bundle, "LanguageCode", language);
      put(bundle, "PageTimeout", paymentType);
      put(bundle, "TransactionType", txnType);
      put(bundle, "PymtMethod", paymentChannel);
      put(bundle, "MerchantCallBackURL", callbackUrl);
      put(bundle, "PaymentGateway", paymentUrl);
      put(bundle, "CustEmail", customerEmail);
      put(bundle, "CustPhone", customerPhone);
      put(bundle, "CustICNo", customerIdNo);
      // Read by the payment pages whether set or not
      bundle.putString("TokenType", "");
      bundle.putString("Token", "");
      bundle.putString("CustIP", "");
      bundle.putString("HashValue", "");
      bundle.putString("QueryHashValue", "");
      // An empty array rather than an absent key.
      bundle.putStringArray("URLExcluded", new String[0]);
      // No timeout of the app's own: the gateway's page keeps its PageTimeout
      bundle.putInt("PaymentTimeOut", -1);
      return bundle;
    }

    /**
     * A null value leaves the key out of the Bundle altogether instead of storing it as null.
     */
    private static void put(Bundle bundle, String key, String value) {
      if (value != null) bundle.putString(key, value);
    }
  }
}
