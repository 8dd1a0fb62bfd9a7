/*
 * Exposes sendRequest to JavaScript in a WebView, passing each string unchanged to the shared
 * WebSocketManager.
 */
package app.search.bridge;

import android.webkit.JavascriptInterface;

import app.request.WebSocketManager;

public class JsBridge {

    @JavascriptInterface
    public void sendRequest(String request) {
        WebSocketManager.getInstance(null).send(request);
    }

}
