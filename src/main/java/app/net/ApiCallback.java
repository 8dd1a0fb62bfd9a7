package app.net;

/**
 * The failures TradingApi reports for a request.
 */
public interface ApiCallback {
    /** A reply that was not 2xx, with the R.string.server_error text. */
    void onServerError(String message);

    /** No reply (connection, timeout). */
    void onError(Throwable t);
}
