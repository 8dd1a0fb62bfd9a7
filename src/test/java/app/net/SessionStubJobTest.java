package app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import app.session.ResponseParser;
import app.session.model.ApiResponse;
import app.session.model.LoginData;
import app.ui.listeners.LoginTask;

import com.briletia.msebroker.activities.fragment.LoginFragment;

import java.util.HashMap;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServer;

/** Login, session, password and message calls of TradingApi against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class SessionStubJobTest {
    static StubServer server;
    Context context;

    @BeforeClass
    public static void startStub() throws Exception {
        server = StubServer.start();
    }

    @AfterClass
    public static void stopStub() throws Exception {
        server.stop();
    }

    @Before
    public void setUp() {
        context = StubJobTestSupport.freshContext();
    }

    /** The session call after a login: null when the session is open, else the expiry text. */
    String sessionExpiry() throws InterruptedException {
        TradingApi api = new TradingApi(context, 1);
        String reply = StubJobTestSupport.send(api, api.service.requestSocketSessionId());
        ResponseParser parser = ResponseParser.getInstance(context);
        parser.parseSessionExpiry(reply);
        return parser.sessionExpiry;
    }

    /** The login reply as LoginTask reads it. */
    LoginData login(String user, String password) throws Exception {
        LoginTask task = new LoginTask(new LoginFragment());
        task.session = ResponseParser.getInstance(context);
        task.doInBackground(StubJobTestSupport.login(context, user, password));
        return task.session.loginData;
    }

    @Test
    public void loginOpensSessionKeptByCookie() throws Exception {
        LoginData data = login("demo", "demo123");
        assertEquals("S", data.lgFlag);
        assertEquals(2, data.accounts.size());
        assertEquals("C1002", data.accounts.get(1).clientCode);
        assertEquals("ws://127.0.0.1:" + (java.net.URI.create(context.getString(com.briletia.msebroker.activities.R.string.server_url)).getPort() + 1) + "/", data.smisWs);
        assertNull(sessionExpiry());
        TradingApi api = new TradingApi(context, 1);
        StubJobTestSupport.send(api, api.service.requestLogout());
        assertNotNull(sessionExpiry());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        assertEquals("N", login("demo", "not-the-password").lgFlag);
        assertEquals("Your session has expired. Please login again.", sessionExpiry());
    }

    @Test
    public void changedPasswordLogsIn() throws Exception {
        StubJobTestSupport.login(context, "alice", "alice-pw");
        StubJobTestSupport.Reply reply = new StubJobTestSupport.Reply();
        new TradingApi(context, 1).changePassword("alice", "wrong-old", "new-pw", reply);
        assertEquals("Invalid old password.", ResponseParser.getInstance(context).parseErrorMessage(reply.await()));
        reply = new StubJobTestSupport.Reply();
        new TradingApi(context, 1).changePassword("alice", "alice-pw", "new-pw", reply);
        assertEquals("", ResponseParser.getInstance(context).parseErrorMessage(reply.await()));

        assertEquals("N", login("alice", "alice-pw").lgFlag);
        assertEquals("S", login("alice", "new-pw").lgFlag);
    }

    @Test
    public void forgotPasswordFindsUserByIc() throws Exception {
        TradingApi api = new TradingApi(context);
        HashMap<String, String> params = new HashMap<>();
        params.put("id", "900101-01-1234");
        ApiResponse found = ResponseParser.getInstance(context).parseDepositResponse(StubJobTestSupport.send(api, api.guestService.requestForgotPwd(params)));
        assertEquals("O", found.fpFlag);
        assertEquals("demo", found.userId);
        assertEquals("Name of your first school?", found.secQuestion);

        params.put("id", "000000-00-0000");
        assertEquals("E", ResponseParser.getInstance(context).parseDepositResponse(StubJobTestSupport.send(api, api.guestService.requestForgotPwd(params))).fpFlag);
    }
}
