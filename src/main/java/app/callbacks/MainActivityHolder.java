package app.callbacks;

import app.request.WebSocketManager;

import com.briletia.msebroker.activities.MainActivity;

/**
 * WebSocket message listener that holds a MainActivity reference.
 */
public class MainActivityHolder implements WebSocketManager.MessageListener {

    /**
     * Set once; DeferredInitRunnable reaches the activity through this field.
     */
    public final MainActivity activity;

    public MainActivityHolder(MainActivity activity) {
        this.activity = activity;
    }
}
