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

    /**
     * The socket is open: the rest of the set-up (and the LG login message) runs on the UI thread.
     */
    @Override
    public void onConnected() {
        activity.runOnUiThread(new DeferredInitRunnable(this));
    }
}
