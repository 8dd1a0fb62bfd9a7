/*
 * Runs a local WebSocketServer that sends one JSON array frame to each new connection, connects
 * the app's WebSocketManager to it, and checks what the socket thread posts to the main looper.
 * waitForRunnable finds the posted MessageRunnable by walking the main MessageQueue through
 * reflection, without running it. This lets the test read its payload, owner and parsed response
 * as they were posted. Afterwards the server is stopped and the test waits for the manager to
 * report that it is no longer connected.
 */
package app.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;

import app.model.ObservableStore;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebSocketDataTest {

    /**
     * Two entries are sent: an LT message whose data holds a number and a string array, and an MS
     * message whose data holds a JSON null. Together they cover numbers, lists and null.
     */
    static final String FRAME = "[{\"mt\":\"LT\",\"data\":{\"20\":0,\"2\":[\"1155\",\"1023\"]}},{\"mt\":\"MS\",\"data\":{\"x\":null}}]";

    static class FeedServer extends WebSocketServer {
        /**
         * Counted down in onStart, so the test can wait until the server is listening before the
         * client connects.
         */
        final CountDownLatch started = new CountDownLatch(1);

        FeedServer() {
            // Port 0 makes the server bind a free port, which the test reads back with getPort().
            super(new InetSocketAddress("127.0.0.1", 0));
        }

        @Override public void onOpen(WebSocket conn, ClientHandshake handshake) { conn.send(FRAME); }
        @Override public void onClose(WebSocket conn, int code, String reason, boolean remote) { }
        @Override public void onMessage(WebSocket conn, String message) { }
        @Override public void onMessage(WebSocket conn, ByteBuffer message) { }
        @Override public void onError(WebSocket conn, Exception ex) { }
        @Override public void onStart() { started.countDown(); }
    }

    /** The MessageRunnable waiting in the main looper's queue, once the socket thread posts it. */
    private static MessageRunnable waitForRunnable() throws Exception {
        // mMessages is the queue's first pending message, and next links each message to the one
        // after it. Both are private framework fields, so they are made accessible first.
        Field head = MessageQueue.class.getDeclaredField("mMessages");
        Field next = Message.class.getDeclaredField("next");
        head.setAccessible(true);
        next.setAccessible(true);
        // Polls up to 100 times, 50 ms apart (about five seconds), and returns null if nothing
        // appears; the caller's assertNotNull turns that into a failure.
        for (int i = 0; i < 100; i++) {
            // The queue's monitor is held during the walk, the same lock the framework takes when
            // it enqueues, so the list cannot change while it is read.
            synchronized (Looper.getMainLooper().getQueue()) {
                for (Message m = (Message) head.get(Looper.getMainLooper().getQueue()); m != null; m = (Message) next.get(m)) {
                    if (m.getCallback() instanceof MessageRunnable) return (MessageRunnable) m.getCallback();
                }
            }
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void aFrameReachesMessageRunnableAsAStore() throws Exception {
        FeedServer server = new FeedServer();
        server.start();
        assertTrue(server.started.await(5, TimeUnit.SECONDS));
        final CountDownLatch opened = new CountDownLatch(1);
        WebSocketManager manager = new WebSocketManager(RuntimeEnvironment.getApplication());
        manager.messageListener = new WebSocketManager.MessageListener() {
            @Override public void onConnected() { opened.countDown(); }
        };
        try {
            manager.connect("ws://127.0.0.1:" + server.getPort());
            assertTrue(opened.await(5, TimeUnit.SECONDS));
            assertTrue(manager.connected);

            MessageRunnable runnable = waitForRunnable();
            assertNotNull(runnable);
            assertEquals(FRAME, runnable.payload);
            // An identity check: the runnable's owner must point back to this exact manager
            // instance.
            assertTrue(runnable.owner.manager == manager);
            // The parsed frame is expected under the key JSONARRAY, as a list with one store per
            // array entry.
            List<?> entries = (List<?>) runnable.response.values.get("JSONARRAY");
            assertEquals(2, entries.size());
            ObservableStore lt = (ObservableStore) entries.get(0);
            assertEquals("LT", lt.getString("mt"));
            ObservableStore data = (ObservableStore) lt.values.get("data");
            // The JSON number 0 is expected to be kept as an Integer, not turned into a string.
            assertEquals(Integer.valueOf(0), data.values.get("20"));
            assertEquals("1023", ((List<?>) data.values.get("2")).get(1));
            // JSON null is stored as a null value
            ObservableStore ms = (ObservableStore) ((ObservableStore) entries.get(1)).values.get("data");
            assertTrue(ms.values.containsKey("x"));
            assertNull(ms.values.get("x"));
        } finally {
            // Stopping the server in finally, with a 1000 ms timeout, shuts it down even when an
            // assertion above fails.
            server.stop(1000);
        }
        // the server going away closes the client
        for (int i = 0; i < 100 && manager.connected; i++) Thread.sleep(50);
        assertFalse(manager.connected);
    }
}
