package app.payment.webview;

/**
 * Serves as a shim class between PaymentActivity and PaymentView/-Presenter.
 */
public interface PaymentHost {
}
