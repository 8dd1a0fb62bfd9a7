package app.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.model.ObservableStore;
import app.net.StubJobTestSupport;
import app.request.state.MainState;
import app.session.model.LoginData;
import app.util.DateFormatter;

import com.briletia.msebroker.activities.MainActivity;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The price feed through WebSocketManager, MessageDispatcher and MessageRunnable to MainActivity.onMessage. */
@RunWith(RobolectricTestRunner.class)
public class FeedStubJobTest extends StubJobTestSupport {
    WebSocketManager manager;
    LoginData login;
    /** The last message of each type that reached MainActivity's messageHandler. */
    final Map<String, ObservableStore> seen = new ConcurrentHashMap<>();

    @Before
    public void setUp() throws Exception {
        login = loginData("demo", "demo123");

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
        activity.messageHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                seen.put(msg.getData().getString("type"), (ObservableStore) msg.obj);
                return true;
            }
        });
        activity.mainState = MainState.getInstance(context);
        activity.mainState.listener = activity;
        WebSocketManager.instance = null;
        manager = WebSocketManager.getInstance(context);
        manager.callback = activity;
        manager.connect(login.smisWs);
        for (int i = 0; i < 100 && !manager.connected; i++) Thread.sleep(50);
        assertTrue(manager.connected);
    }

    @After
    public void tearDown() {
        manager.close();
    }

    /** SessionCheckTask's LG message. */
    void logIn(String sessionId) {
        manager.send("{\"data\":{\"16\":\"[USER_ID]\",\"14\":\"this is hash value\",\"64\":196608,\"65\":3,\"37\":4325,\"271\":\"[SESSION_ID]\"},\"mt\":\"LG\"}"
                .replace("[USER_ID]", "demo").replace("[SESSION_ID]", sessionId));
    }

    void waitFor(String... types) throws InterruptedException {
        for (int i = 0; i < 100 && !seen.keySet().containsAll(Arrays.asList(types)); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    @Test
    public void loggedInClientGetsSummaryAndItsQuotes() throws Exception {
        logIn(login.sessionId);
        manager.send(DateFormatter.buildQuoteRequest(9999999, Arrays.asList("1155", "5347"), 1));
        manager.send(DateFormatter.buildRequest("7003", 1, "7084", "0", "0", "0"));
        waitFor("MS", "II", "FJ", "SM", "MD");

        assertTrue(seen.get("MS").values.get("12").toString().matches("\\d{8}"));
        ObservableStore list = seen.get("FJ");
        assertEquals(9999999, list.values.get("66"));
        assertEquals(Arrays.asList("1155", "5347"), list.values.get("2"));
        assertEquals(7084, seen.get("SM").values.get("1"));
        assertEquals(Arrays.asList(455, 450, 465, 470), seen.get("MD").values.get("209"));
        // MessageRunnable answers each MS with "AC" after restarting the idle timer.
        assertTrue(server.feed.received.contains("{\"data\":\"x\",\"mt\":\"AC\"}"));
    }

    @Test
    public void unknownSessionGetsNoPrices() throws Exception {
        logIn("NOT-A-SESSION");
        waitFor("MS");
        assertFalse(seen.containsKey("MS"));
        assertFalse(manager.connected);
    }
}
