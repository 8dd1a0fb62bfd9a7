/*
 * Walks the list of decoded messages stored under "JSONARRAY" in the response store and routes
 * each one by its "mt" code into the shared MainState and the MainActivity. Most codes set the
 * static MainState.currentType and pass the element's "data" store to MainActivity.onMessage. SL
 * and II also collect entries in lists kept on MainState. MS restarts the idle timer held by
 * TimerHolder and sends an acknowledgement through the WebSocketManager singleton before notifying
 * the activity. ST and ID instead post an Android Message to the activity's messageHandler,
 * carrying raw JSON text taken from payload. Work happens only when the dispatcher's manager has a
 * callback that is a MainActivity whose mainState and its listener are both set.
 */
package app.request;

import android.os.Bundle;
import android.os.Message;

import app.model.ObservableStore;
import app.net.AppConfig;
import app.request.state.MainState;
import app.session2.IdleTimer;
import app.session2.TimerHolder;

import com.briletia.msebroker.activities.MainActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageRunnable implements Runnable {
    public final MessageDispatcher owner;
    public final ObservableStore response;
    /**
     * Raw message text. Only the ST and ID branches read it: ST picks out one element, and ID
     * forwards all of it.
     */
    public final String payload;

    public MessageRunnable(MessageDispatcher owner, ObservableStore response, String payload) {
        this.owner = owner;
        this.response = response;
        this.payload = payload;
    }

    @Override
    public void run() {
        if (response == null) return;

        WebSocketManager.MessageCallback messageCallback = owner.manager.callback;
        if (messageCallback == null) return;

        // The callback is cast to MainActivity, so any other MessageCallback implementation makes
        // run() throw ClassCastException here.
        MainState listener = ((MainActivity) messageCallback).mainState;
        if (listener == null || listener.listener == null) return;
        // A non-null store is processed only when it carries a "JSONARRAY" value; any other store
        // is dropped without notice.
        if (response instanceof ObservableStore && response.values.get("JSONARRAY") != null) {

            ArrayList<ObservableStore> JSONArray = (ArrayList<ObservableStore>) response.values.get("JSONARRAY");
            if (JSONArray == null) return;

            // Counts the ST entries handled so far in this list, so each one can be paired with
            // the ST object at the same position in the raw payload.
            int stSeen = 0;
            for (ObservableStore store : JSONArray) {
                // Entries with no "mt" value are skipped. Codes that match no branch fall through
                // every test and are ignored too.
                if (store.values.get("mt") == null) continue;
                else if (store.values.get("mt").equals("LR")
                        || store.values.get("mt").equals("SH")) {
                    ObservableStore data = (ObservableStore) store.values.get("data");

                } else if (store.values.get("mt").equals("SL")) {
                    // SL data is appended to a list created on first use, and no callback is made,
                    // so the activity must read slItems itself. Repeated SL entries are all kept.
                    if (listener.slItems == null) listener.slItems = new ArrayList<>();
                    ObservableStore slData = (ObservableStore) store.values.get("data");
                    listener.slItems.add(slData);

                } else if (store.values.get("mt").equals("II")) {
                    // currentType is static, so it is shared by every MainState and holds the code
                    // of the last branch that set it.
                    MainState.currentType = "II";
                    if (listener.iiItems == null) listener.iiItems = new ArrayList<>();
                    ObservableStore data = (ObservableStore) store.values.get("data");
                    // Replace-or-append keyed on the Integer under "23". With stored items whose
                    // "23" values are 5 and 7, incoming 7 replaces index 1 and incoming 9 is
                    // appended as the third item. Both the stored item and the incoming data must
                    // hold an Integer there, or the cast or unboxing throws.
                    int index = -1;
                    if (listener.iiItems != null) {
                        for (int i = 0; i < listener.iiItems.size(); i++) {
                            ObservableStore item = listener.iiItems.get(i);
                            if (((Integer) item.values.get("23")).intValue()
                                    == ((Integer) data.values.get("23")).intValue()) { // update
                                index = i;
                                break;
                            }
                        }
                    }
                    if (index == -1) listener.iiItems.add(data);
                    else listener.iiItems.set(index, data);
                    ((MainActivity) listener.listener).onMessage(MainState.currentType, data);

                } else if (store.values.get("mt").equals("LT")) {

                    // LT, VS, 2F, SU, MD, TS, SG, GX, SC, FJ, SM and TG all take this same path:
                    // set currentType to the code, then hand the element's data to onMessage.
                    MainState.currentType = "LT";
                    ObservableStore data = (ObservableStore) store.values.get("data");
                    ((MainActivity) listener.listener).onMessage(MainState.currentType, data);

                } else if (store.values.get("mt").equals("MS")) {

                    // msData is overwritten by each MS entry and passed to onMessage under "MS"
                    // without changing currentType.
                    listener.msData = (ObservableStore) store.values.get("data");
                    MainActivity activity = (MainActivity) listener.listener;
                    // restart the countdown timer and reply with an "AC" message
                    AppConfig.resettingTimer = true;
                    // The resettingTimer flag is true only while the holder is fetched and its
                    // timer cancelled. It is cleared before the replacement timer starts.
                    TimerHolder idleTimer = TimerHolder.getInstance(activity);
                    idleTimer.cancelTimer();
                    AppConfig.resettingTimer = false;
                    // A new IdleTimer built with 20000L and 1000L is started and kept in the
                    // holder, so the next MS entry can cancel it.
                    idleTimer.timer = new IdleTimer(idleTimer, 20000L, 1000L).start();
                    // The acknowledgement goes through the shared socket manager, whose send drops
                    // it when no client is connected.
                    WebSocketManager.getInstance(activity).send("{\"data\":\"x\",\"mt\":\"AC\"}");
                    ((MainActivity) listener.listener).onMessage("MS", listener.msData);

                } else if (store.values.get("mt").equals("MA")) {

                    ObservableStore data = (ObservableStore) store.values.get("data");

                } else if (store.values.get("mt").equals("VS")) {

                    MainState.currentType = "VS";
                    ObservableStore data = (ObservableStore) store.values.get("data");
                    ((MainActivity) listener.listener).onMessage(MainState.currentType, data);

                } else if (store.values.get("mt").equals("2F")) {

                    MainState.currentType = "2F";
                    ObservableStore data = (ObservableStore) store.values.get("data");
                    ((MainActivity) listener.listener).onMessage(MainState.currentType, data);

                } else if (store.values.get("mt").equals("SU")) {

                    MainState.currentType = "SU";
                    ObservableStore data = (ObservableStore) store.values.get("data");
                    ((MainActivity) listener.listener).onMessage(MainState.currentType, data);

                } else if (store.values.get("mt").equals("MD")) {

                    MainState.currentType = "MD";
                    ObservableStore data = (ObservableStore) store.values.get("data");
                    ((MainActivity) listener.listener).onMessage(MainState.currentType, data);

                } else if (store.values.get("mt").equals("TS")) {

                    MainState.currentType = "TS";
                    ObservableStore data = (ObservableStore) store.values.get("data");
                    ((MainActivity) listener.listener).onMessage(MainState.currentType, data);

                } else if (store.values.get("mt").equals("ST")) {

                    MainState.currentType = "ST";
                    // stSkip takes the count of earlier ST entries. The third ST entry gets 2, so
                    // the scan below passes over two raw ST objects and uses the third.
                    int stSkip = stSeen++;
                    try {
                        // ST text is taken from the raw payload: the element whose "mt" is "ST"
                        // at the same position among ST elements as this entry is sent as JSON,
                        // with this entry's decoded data as msg.obj. A
                        // payload that is not a JSON array is only logged.
                        JSONArray jsonArr = new JSONArray(payload);
                        for (int i = 0; i < jsonArr.length(); i++) {
                            JSONObject jObj = jsonArr.getJSONObject(i);
                            // stSkip is decremented only on raw elements whose "mt" is ST, because
                            // && skips the decrement otherwise.
                            if (jObj.optString("mt").equals("ST") && stSkip-- == 0) {
                                ObservableStore data = (ObservableStore) store.values.get("data");
                                MainState.MainStateListener listener1 = listener.listener;
                                String str = jObj.toString();
                                MainActivity activity = (MainActivity) listener1;
                                // When the activity is finishing, or it has no messageHandler, the
                                // matched ST entry is dropped.
                                if (!activity.isFinishing()) {
                                    Bundle b = new Bundle();
                                    b.putString("type", MainState.currentType);
                                    b.putString("message", str);
                                    Message msg = new Message();
                                    // obj carries the decoded data while the bundle carries the
                                    // type and the raw JSON text of the matched element, so the
                                    // handler receives both forms.
                                    msg.obj = data;
                                    msg.setData(b);
                                    if (activity.messageHandler != null) {
                                        activity.messageHandler.sendMessage(msg);
                                    }
                                }
                                // Stops at the first match. If the payload has fewer ST objects
                                // than the decoded list, nothing is posted for the extra entry.
                                break;
                            }
                        }
                    } catch (JSONException e) {
                        // The catch sits inside the loop, so a payload that fails to parse skips
                        // only this ST entry, and the remaining entries are still handled.
                        e.printStackTrace();
                    }

                } else if (store.values.get("mt").equals("SG")) {

                    MainState.currentType = "SG";
                    ObservableStore data = (ObservableStore) store.values.get("data");
                    ((MainActivity) listener.listener).onMessage(MainState.currentType, data);

                } else if (store.values.get("mt").equals("GX")) {

                    MainState.currentType = "GX";
                    ObservableStore data = (ObservableStore) store.values.get("data");
                    ((MainActivity) listener.listener).onMessage(MainState.currentType, data);

                } else if (store.values.get("mt").equals("SC")) {

                    MainState.currentType = "SC";
                    ObservableStore data = (ObservableStore) store.values.get("data");
                    ((MainActivity) listener.listener).onMessage(MainState.currentType, data);

                } else if (store.values.get("mt").equals("FJ")) {

                    MainState.currentType = "FJ";
                    ObservableStore data = (ObservableStore) store.values.get("data");
                    ((MainActivity) listener.listener).onMessage(MainState.currentType, data);

                } else if (store.values.get("mt").equals("SM")) {

                    MainState.currentType = "SM";
                    ObservableStore data = (ObservableStore) store.values.get("data");
                    ((MainActivity) listener.listener).onMessage(MainState.currentType, data);

                } else if (store.values.get("mt").equals("TG")) {

                    MainState.currentType = "TG";
                    ObservableStore data = (ObservableStore) store.values.get("data");
                    ((MainActivity) listener.listener).onMessage(MainState.currentType, data);

                } else if (store.values.get("mt").equals("ID")) {

                    // ID posts the whole raw payload, not just this element, and sets no obj.
                    // Nothing is sent while the activity is finishing or has no messageHandler.
                    MainState.currentType = "ID";
                    MainActivity activity = (MainActivity) listener.listener;
                    if (!activity.isFinishing()) {
                        Bundle b = new Bundle();
                        b.putString("type", "ID");
                        b.putString("message", payload);
                        Message msg = new Message();
                        msg.setData(b);
                        if (activity.messageHandler != null) {
                            activity.messageHandler.sendMessage(msg);
                        }
                    }
                }
            }

        }
    }
}
