/*
 * Empty type; PaymentPresenter holds its StatusQuery through it and casts back.
 */
package app.payment.webview;

public interface QueryTarget {
}
