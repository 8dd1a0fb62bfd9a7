package a.b.h.d.a0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import app.net.AddCookieInterceptor;
import app.net.PlainTextConverterFactory;
import app.net.SaveCookieInterceptor;
import app.net.TradingApi;
import app.session2.SessionPrefs;

import com.briletia.msebroker.activities.R;
import com.briletia.msebroker.activities.api.MTradingService;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JCoreTest {

    /** The results MainActivity's, FullScreenChartFragment's and MarketSummaryListingFragment's comments state. */
    @Test
    public void statedResults() {
        assertEquals("1", j.m0('1'));            // j.m0 of "150" gives "1"
        assertEquals("0.050", j.K(1300 - 1250)); // last 1300, close 1250: a difference of 50
        assertEquals("0.000", j.n(1250, 1250));  // a flat index reads "0.000", shown as "-"
        assertEquals("250", j.d(String.valueOf((int) Math.round(249.6))));
        assertEquals("+4.00%", j.q(1300, 1250));
    }

    /** changePassword sends the new and old passwords through j.a with EN_KEY; the server reads them. */
    @Test
    public void changePasswordSendsEncryptedPasswords() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        final BlockingQueue<String> queries = new LinkedBlockingQueue<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            queries.add(exchange.getRequestURI().getRawQuery());
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            TradingApi api = new TradingApi(context, 1);
            api.service = new Retrofit.Builder().baseUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/")
                    .addConverterFactory(new PlainTextConverterFactory()).client(j.S(context, false))
                    .build().create(MTradingService.class);
            api.changePassword("demo", "new-pw", "old-pw", null);
            Map<String, String> params = new HashMap<>();
            for (String pair : queries.poll(10, TimeUnit.SECONDS).split("&")) {
                String[] nv = pair.split("=", 2);
                params.put(nv[0], URLDecoder.decode(nv[1], "UTF-8"));
            }
            assertEquals("demo", params.get("u"));
            assertEquals("new-pw", serverDecrypt(params.get("p"), context.getString(R.string.EN_KEY)));
            assertEquals("old-pw", serverDecrypt(params.get("o"), context.getString(R.string.EN_KEY)));
        } finally {
            server.stop(0);
        }
    }

    /** The remembered user id is kept encrypted (f0) and read back through b0. */
    @Test
    public void rememberedUserIdIsStoredEncrypted() {
        Context context = RuntimeEnvironment.getApplication();
        SessionPrefs prefs = SessionPrefs.getInstance(context);
        assertEquals("", prefs.getPassword());   // nothing stored: b0 of ""
        prefs.setUserId("demo");
        assertNotEquals("demo", prefs.prefs.getString("user_id", null));
        assertEquals("demo", prefs.getUserId());
    }

    private static String serverDecrypt(String text, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16), "AES"));
        return new String(cipher.doFinal(java.util.Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    /** The guest client keeps the cookies the login sets; the session client also sends them. */
    @Test
    public void clients() {
        Context context = RuntimeEnvironment.getApplication();
        OkHttpClient guest = j.S(context, true);
        OkHttpClient session = j.S(context, false);
        assertEquals(Arrays.asList(SaveCookieInterceptor.class), types(guest));
        assertEquals(Arrays.asList(AddCookieInterceptor.class, SaveCookieInterceptor.class), types(session));
    }

    @Test
    public void favouriteGroupRequest() throws Exception {
        assertEquals("{\"data\":{\"1\":[1155,1295],\"34\":-1,\"67\":0,\"66\":1},\"mt\":\"RR\"}",
                j.s0("1", "1155,1295", 0));
    }

    private static java.util.List<Class<?>> types(OkHttpClient client) {
        java.util.List<Class<?>> list = new java.util.ArrayList<>();
        for (Interceptor i : client.interceptors()) list.add(i.getClass());
        return list;
    }
}
