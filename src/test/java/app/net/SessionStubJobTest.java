package app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import app.session.ResponseParser;
import app.session.model.ApiResponse;
import app.session.model.LoginData;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Login, session, password and message calls of TradingApi against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class SessionStubJobTest extends StubJobTestSupport {
    /** The session call after a login: null when the session is open, else the expiry text. */
    String sessionExpiry() throws InterruptedException {
        TradingApi api = new TradingApi(context, 1);
        String reply = send(api, api.service.requestSocketSessionId());
        ResponseParser parser = ResponseParser.getInstance(context);
        parser.parseSessionExpiry(reply);
        return parser.sessionExpiry;
    }

    @Test
    public void loginOpensSessionKeptByCookie() throws Exception {
        LoginData data = loginData("demo", "demo123");
        assertEquals("S", data.lgFlag);
        assertEquals(2, data.accounts.size());
        assertEquals("C1002", data.accounts.get(1).clientCode);
        assertEquals("ws://127.0.0.1:" + (java.net.URI.create(context.getString(com.briletia.msebroker.activities.R.string.server_url)).getPort() + 1) + "/", data.smisWs);
        assertNull(sessionExpiry());
        TradingApi api = new TradingApi(context, 1);
        send(api, api.service.requestLogout());
        assertNotNull(sessionExpiry());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        assertEquals("N", loginData("demo", "not-the-password").lgFlag);
        assertEquals("Your session has expired. Please login again.", sessionExpiry());
    }

    @Test
    public void changedPasswordLogsIn() throws Exception {
        login(context, "alice", "alice-pw");
        Reply reply = new Reply();
        new TradingApi(context, 1).changePassword("alice", "wrong-old", "new-pw", reply);
        assertEquals("Invalid old password.", ResponseParser.getInstance(context).parseErrorMessage(reply.await()));
        reply = new Reply();
        new TradingApi(context, 1).changePassword("alice", "alice-pw", "new-pw", reply);
        assertEquals("", ResponseParser.getInstance(context).parseErrorMessage(reply.await()));

        assertEquals("N", loginData("alice", "alice-pw").lgFlag);
        assertEquals("S", loginData("alice", "new-pw").lgFlag);
    }

    @Test
    public void forgotPasswordFindsUserByIc() throws Exception {
        TradingApi api = new TradingApi(context);
        HashMap<String, String> params = new HashMap<>();
        params.put("id", "900101-01-1234");
        ApiResponse found = ResponseParser.getInstance(context).parseDepositResponse(send(api, api.guestService.requestForgotPwd(params)));
        assertEquals("O", found.fpFlag);
        assertEquals("demo", found.userId);
        assertEquals("Name of your first school?", found.secQuestion);

        params.put("id", "000000-00-0000");
        assertEquals("E", ResponseParser.getInstance(context).parseDepositResponse(send(api, api.guestService.requestForgotPwd(params))).fpFlag);
    }
}
