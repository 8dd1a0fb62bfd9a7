package app.payment.keys;

public class PaymentKeys extends KeySet {
  /** Parameters appended to the status query hash. */
  public static String[] hashFields = new String[] {
      "ServiceID", "PaymentID", "Amount", "CurrencyCode"
  };

  /** Parameters left out of the status query URL. */
  public static String[] excludedKeys = new String[] {
      "PaymentGateway", "Password", "QueryHashValue"
  };
}
