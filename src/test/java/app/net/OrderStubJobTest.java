package app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import a.b.h.d.a0.j;
import app.network.parser.DetailRecordParser;
import app.network.parser.OrderStatusParser;
import app.session.ResponseParser;
import app.session.model.AccountInfo;

import com.briletia.msebroker.activities.R;
import com.briletia.msebroker.activities.api.parser.data.OrderStatusModel;

import java.util.LinkedHashMap;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServer;

/** Orders through mtjvg.aspx, their status and the portfolio, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class OrderStubJobTest {
    static StubServer server;
    Context context;
    AccountInfo account = new AccountInfo();

    @BeforeClass
    public static void startStub() throws Exception {
        server = StubServer.start();
    }

    @AfterClass
    public static void stopStub() throws Exception {
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        context = StubJobTestSupport.freshContext();
        StubJobTestSupport.login(context, "demo", "demo123");
        account.clientCode = "C1001";
        account.branchCode = "001";
    }

    String pin(String pin) {
        return j.a(pin, context.getString(R.string.EN_KEY));
    }

    String placeOrder(String side, String code, String lot, String price) throws Exception {
        return StubJobTestSupport.placeOrder(context, side, code, lot, price);
    }

    OrderStatusModel status(String orderNo) throws Exception {
        StubJobTestSupport.Reply reply = new StubJobTestSupport.Reply();
        new TradingApi(context, 1).fetchOrderStatus(account, "demo", "0", "99", reply);
        OrderStatusParser parser = new OrderStatusParser(reply.await());
        parser.parse();
        for (OrderStatusModel m : parser.orderStatuses) if (m.statusCode.equals(orderNo)) return m;
        throw new AssertionError("order " + orderNo + " not listed");
    }

    @Test
    public void matchedBuyShowsInStatusAndPortfolio() throws Exception {
        String orderNo = placeOrder("B", "1155", "1", "9.000");
        OrderStatusModel model = status(orderNo);
        assertEquals("1155", model.stockCode);
        assertEquals("B", model.side);
        assertEquals("All Matched", model.status);

        StubJobTestSupport.Reply reply = new StubJobTestSupport.Reply();
        new TradingApi(context, 1).getPortfolioSummary("C1001", "001", "a", reply);
        ResponseParser parser = ResponseParser.getInstance(context);
        parser.parseStockDetails(reply.await());
        assertTrue(parser.stockTexts.toString(), parser.stockTexts.get(0).startsWith("1155,RIVERBANK,1100,"));
    }

    @Test
    public void queuedOrderCancelsOnlyWithRightPin() throws Exception {
        String orderNo = placeOrder("B", "5347", "1", "1.000");
        assertEquals("Queued", status(orderNo).status);

        LinkedHashMap<String, String> fields = new LinkedHashMap<>();
        fields.put("", "reducecancelorder");
        fields.put("msg", "10");
        fields.put("uid", "demo");
        fields.put("pwd", pin("000000"));
        fields.put("status", orderNo);
        fields.put("lot", "1");
        fields.put("price", "1.000");
        TradingApi api = new TradingApi(context, 1);
        DetailRecordParser refused = new DetailRecordParser(StubJobTestSupport.send(api, api.service.requestCancelOrder(fields)));
        refused.parse();
        assertEquals("invalid trading pin", refused.info.message);

        fields.put("pwd", pin("123456"));
        DetailRecordParser done = new DetailRecordParser(StubJobTestSupport.send(api, api.service.requestCancelOrder(fields)));
        done.parse();
        assertEquals("1", done.info.type);
        assertEquals("Cancelled", status(orderNo).status);
    }
}
