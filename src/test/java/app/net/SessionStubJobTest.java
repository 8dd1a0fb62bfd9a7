package app.net;

import static org.junit.Assert.assertEquals;

import app.session.ResponseParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The session call of TradingApi against the stub server: no screen test sends one without a session. */
@RunWith(RobolectricTestRunner.class)
public class SessionStubJobTest extends StubJobTestSupport {

    @Test
    public void aCallWithoutASessionReadsTheExpiry() throws Exception {
        TradingApi api = new TradingApi(context, 1);
        String reply = send(api, api.service.requestSocketSessionId());
        ResponseParser parser = ResponseParser.getInstance(context);
        parser.parseSessionExpiry(reply);
        assertEquals("Your session has expired. Please login again.", parser.sessionExpiry);
    }
}
