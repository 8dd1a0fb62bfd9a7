package app.net;

import static org.junit.Assert.fail;

import android.content.Context;

import app.util.DateFormatter;
import app.search.news.FavGroupManager;
import app.session.ResponseParser;
import app.session2.SessionPrefs;

import com.briletia.msebroker.activities.R;

import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import retrofit2.Call;

import stubs.StubServer;

/**
 * What the *StubJobTest classes extend: the stub server for the class, the app's context with fresh
 * singletons for each test, a callback that waits for TradingApi's answer, and the login request as
 * LoginFragment sends it.
 */
public abstract class StubJobTestSupport {
    public static StubServer server;
    public Context context;

    @BeforeClass
    public static void startStub() throws Exception {
        server = StubServer.start();
    }

    @AfterClass
    public static void stopStub() throws Exception {
        server.stop();
    }

    /** The application, with the app's singletons dropped so each test starts logged out. */
    @Before
    public void freshContext() {
        SessionPrefs.instance = null;
        ResponseParser.instance = null;
        FavGroupManager.instance = null;
        context = RuntimeEnvironment.getApplication();
    }

    /** A trading pin or password encrypted with EN_KEY, as the app sends it. */
    public static String pin(Context context, String pin) {
        return DateFormatter.encrypt(pin, context.getString(R.string.EN_KEY));
    }

    /** A TradingApi callback that keeps the reply ("server error: ..." or "error: ..." for failures). */
    public static class Reply implements TradingApi.TradingCallback {
        final CountDownLatch done = new CountDownLatch(1);
        volatile String text;

        @Override
        public void onSuccess(String response) {
            text = response;
            done.countDown();
        }

        @Override
        public void onServerError(String message) {
            text = "server error: " + message;
            done.countDown();
        }

        @Override
        public void onError(Throwable t) {
            text = "error: " + t;
            done.countDown();
        }

        public String await() throws InterruptedException {
            for (int i = 0; i < 100; i++) {
                ShadowLooper.idleMainLooper();
                if (done.await(100, TimeUnit.MILLISECONDS)) return text;
            }
            fail("no reply from the stub server");
            return null;
        }
    }

    /** Sends the call through api.enqueue and returns the reply. */
    public static String send(TradingApi api, Call<String> call) throws InterruptedException {
        Reply reply = new Reply();
        api.callback = reply;
        api.enqueue(call);
        return reply.await();
    }

    /** The login request of LoginFragment: user, the password encrypted with EN_KEY, version and device. */
    public static String login(Context context, String user, String password) throws InterruptedException {
        TradingApi api = new TradingApi(context);
        HashMap<String, String> map = new HashMap<>();
        map.put("u", user);
        map.put("p", pin(context, password));
        map.put("v", "1.0.0");
        map.put("devid", "");
        map.put("uuid", "");
        map.put("platform", "android");
        return send(api, api.guestService.requestLogin(map));
    }
}
