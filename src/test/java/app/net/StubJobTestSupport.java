package app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;

import a.b.h.d.a0.j;
import app.search.news.FavGroupManager;
import app.session.ResponseParser;
import app.session.model.LoginData;
import app.session2.SessionPrefs;
import app.ui.listeners.LoginTask;

import com.briletia.msebroker.activities.R;
import com.briletia.msebroker.activities.fragment.LoginFragment;

import java.util.HashMap;
import java.util.LinkedHashMap;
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
        return j.a(pin, context.getString(R.string.EN_KEY));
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

    /** The login reply as LoginTask reads it. */
    public LoginData loginData(String user, String password) throws Exception {
        LoginTask task = new LoginTask(new LoginFragment());
        task.session = ResponseParser.getInstance(context);
        task.doInBackground(login(context, user, password));
        return task.session.loginData;
    }

    /** TradeFragment's new order for demo's account C1001, then TradingApi.confirmOrder with the "DA" token; the order number. */
    public static String placeOrder(Context context, String side, String code, String lot, String price) throws Exception {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("", "neworderadvanced");
        params.put("msg", "6");
        params.put("serial", "1");
        params.put("uid", "demo");
        params.put("bid", "001");
        params.put("pwd", pin(context, "123456"));
        params.put("clnt", "C1001");
        params.put("orderType", side);
        params.put("sCode", code);
        params.put("lot", lot);
        params.put("price", price);
        params.put("modality", "2");
        params.put("ordervalidity", "0");
        TradingApi api = new TradingApi(context, 1);
        String[] reply = send(api, api.service.requestSendNewOrder(params)).split("\\*");
        assertEquals("1", reply[1]);
        Reply confirm = new Reply();
        new TradingApi(context, 1).confirmOrder("demo", reply[2], confirm);
        String[] placed = confirm.await().split(",")[1].split("\\*");
        assertEquals("1", placed[1]);
        return placed[0];
    }
}
