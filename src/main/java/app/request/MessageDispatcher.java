package app.request;

import android.os.Handler;
import android.os.Looper;

import app.model.ObservableStore;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Decodes one text frame of the push feed (a JSON array of entries with "mt" and "data") into an
 * ObservableStore holding the entries under "JSONARRAY", and posts a MessageRunnable for it on the
 * main thread. Objects become ObservableStore, arrays ArrayList (an array's own array items a store
 * holding the list under "JSONARRAY"), other values stay as org.json reads them (Integer, Long,
 * Double, String, Boolean).
 */
public class MessageDispatcher {
    public final WebSocketManager manager;

    public MessageDispatcher(WebSocketManager manager) {
        this.manager = manager;
    }

    public void dispatch(String message) {
        ObservableStore response = new ObservableStore();
        try {
            response.set("JSONARRAY", decode(new JSONArray(message)));
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        new Handler(Looper.getMainLooper()).post(new MessageRunnable(this, response, message));
    }

    public static Object decode(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            ObservableStore store = new ObservableStore();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                store.set(key, decode(object.get(key)));
            }
            return store;
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            ArrayList<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                // an array inside an array is held by a store under "JSONARRAY", as the batch is
                Object item = decode(array.get(i));
                if (array.get(i) instanceof JSONArray) {
                    ObservableStore inner = new ObservableStore();
                    inner.set("JSONARRAY", item);
                    item = inner;
                }
                list.add(item);
            }
            return list;
        } else if (value == JSONObject.NULL) {
            return null;
        }
        return value;
    }
}
