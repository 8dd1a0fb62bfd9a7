/*
 * Keeps a single WebSocket client and its connection flag for the app. connect parses the URL and
 * builds a client with four callbacks: onOpen sets connected and notifies messageListener, onClose
 * clears the flag, and onMessage hands each text frame to a new MessageDispatcher. send writes
 * only while connected, and on a failed write it reconnects to the last URL.
 */
package app.request;

import android.content.Context;

import app.model.ObservableStore;

import java.net.URI;
import java.net.URISyntaxException;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

public class WebSocketManager {
    public interface MessageListener {
        void onConnected();
    }

    public interface MessageCallback {
        void onMessage(String type, ObservableStore value);
    }

    public WebSocketClient client;
    public String protocol = "WebSocket";
    public MessageListener messageListener;
    public MessageCallback callback;
    public boolean connected;
    public String url;
    public int retryCount;
    public Context context;

    public static WebSocketManager instance;

    public WebSocketManager(Context context) {
        this.retryCount = 0;
        this.connected = false;
        this.context = context;
    }

    /**
     * The first caller's context is kept; contexts passed on later calls are ignored.
     */
    public static synchronized WebSocketManager getInstance(Context context) {
        if (instance == null) instance = new WebSocketManager(context);
        return instance;
    }

    public void send(String message) {
        // Any message containing the substring "null", for example a JSON value of null, is
        // dropped silently.
        if (message == null || message.contains("null")) return;
        if (client != null && connected) {
            try {
                client.send(message);
            } catch (Exception e) {
                e.printStackTrace();
                // After a failed write, the client is replaced by reconnecting to the stored URL.
                // The failed message is not sent again.
                if (connected) {
                    close();
                    connect(url);
                }
            }
        }
    }

    public void connect(String url) {

        this.url = url; // store it for reset
        URI webSocketUrl = null;
        try {
            webSocketUrl = new URI(url);
        } catch (URISyntaxException e) {
            e.printStackTrace();
            return;
        }

        try {
            client = new WebSocketClient(webSocketUrl) {
                @Override
                public void onOpen(ServerHandshake handshake) {
                    connected = true;
                    if (messageListener != null) messageListener.onConnected();
                }

                @Override
                public void onMessage(String message) {
                    new MessageDispatcher(WebSocketManager.this).dispatch(message);
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                    connected = false;
                }

                @Override
                public void onError(Exception ex) {
                    ex.printStackTrace();
                }
            };
            // connected becomes true only when onOpen runs, so send calls made before the
            // handshake completes are dropped.
            client.connect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void close() {
        if (client == null) return;
        client.close();
        connected = false;
    }
}
