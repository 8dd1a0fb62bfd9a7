/*
 * Checks that the app's two OkHttp interceptors send cookies from a server reply back on later
 * requests and keep the session cookie in the preferences. setUp clears the SessionPrefs singleton
 * and builds a client with AddCookieInterceptor before SaveCookieInterceptor. It also starts a
 * local HttpServer whose handler records each request's Cookie header. The test makes three GET
 * calls through get(), then compares the recorded headers and the stored web_cookie value.
 */
package app.net;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import app.session2.SessionPrefs;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CookieRoundTripTest {
    private HttpServer server;
    private final List<String> cookiesReceived = new ArrayList<>();
    private OkHttpClient client;
    private Context context;

    @Before
    public void setUp() throws Exception {
        // Cleared so this test does not reuse a SessionPrefs instance, or any cookie in it, left
        // by an earlier test.
        SessionPrefs.instance = null;
        context = RuntimeEnvironment.getApplication();
        client = new OkHttpClient.Builder()
                .addInterceptor(new AddCookieInterceptor(context))
                .addInterceptor(new SaveCookieInterceptor(context))
                .build();
        // Port 0 lets the system pick a free port, which get() reads back from
        // server.getAddress().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The first request gets two cookies; later ones get none.
        server.createContext("/", exchange -> {
            cookiesReceived.add(exchange.getRequestHeaders().getFirst("Cookie"));
            // The size is 1 only while the first request is handled, because its header was added
            // on the line above.
            if (cookiesReceived.size() == 1) {
                exchange.getResponseHeaders().add("Set-Cookie", "lang=en");
                exchange.getResponseHeaders().add("Set-Cookie", "ASPNETSESSIONID=s42");
            }
            byte[] body = "ok".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void get() throws Exception {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/x.aspx";
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            assertEquals("ok", response.body().string());
        }
    }

    @Test
    public void cookiesSetByServerComeBackOnLaterRequests() throws Exception {
        get();
        get();
        get();

        // The first request is expected to carry a Cookie header with an empty value, rather than
        // no header at all.
        assertEquals("", cookiesReceived.get(0));
        assertEquals("lang=en; ASPNETSESSIONID=s42", cookiesReceived.get(1));
        // A reply without Set-Cookie leaves the stored session as it was.
        assertEquals("lang=en; ASPNETSESSIONID=s42", cookiesReceived.get(2));
        // Only the session cookie is expected under web_cookie, not lang=en.
        assertEquals("ASPNETSESSIONID=s42", SessionPrefs.getInstance(context).getPref("web_cookie"));
    }
}
