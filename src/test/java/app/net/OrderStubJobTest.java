package app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.network.parser.DetailRecordParser;
import app.network.parser.OrderStatusParser;
import app.session.ResponseParser;
import app.session.model.AccountInfo;

import com.briletia.msebroker.activities.api.parser.data.OrderStatusModel;

import java.util.LinkedHashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Orders through mtjvg.aspx, their status and the portfolio, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class OrderStubJobTest extends StubJobTestSupport {
    AccountInfo account = new AccountInfo();

    @Before
    public void setUp() throws Exception {
        login(context, "demo", "demo123");
        account.clientCode = "C1001";
        account.branchCode = "001";
    }

    OrderStatusModel status(String orderNo) throws Exception {
        Reply reply = new Reply();
        new TradingApi(context, 1).fetchOrderStatus(account, "demo", "0", "99", reply);
        OrderStatusParser parser = new OrderStatusParser(reply.await());
        parser.parse();
        for (OrderStatusModel m : parser.orderStatuses) if (m.statusCode.equals(orderNo)) return m;
        throw new AssertionError("order " + orderNo + " not listed");
    }

    @Test
    public void matchedBuyShowsInStatusAndPortfolio() throws Exception {
        String orderNo = placeOrder(context, "B", "1155", "1", "9.000");
        OrderStatusModel model = status(orderNo);
        assertEquals("1155", model.stockCode);
        assertEquals("B", model.side);
        assertEquals("All Matched", model.status);

        Reply reply = new Reply();
        new TradingApi(context, 1).getPortfolioSummary("C1001", "001", "a", reply);
        ResponseParser parser = ResponseParser.getInstance(context);
        parser.parseStockDetails(reply.await());
        assertTrue(parser.stockTexts.toString(), parser.stockTexts.get(0).startsWith("1155,RIVERBANK,1100,"));
    }

    @Test
    public void restingOrderCancelsOnlyWithRightPin() throws Exception {
        String orderNo = placeOrder(context, "B", "5347", "1", "1.000");
        assertEquals("Confirmed", status(orderNo).status);

        LinkedHashMap<String, String> fields = new LinkedHashMap<>();
        fields.put("", "reducecancelorder");
        fields.put("msg", "10");
        fields.put("uid", "demo");
        fields.put("pwd", pin(context, "000000"));
        fields.put("status", orderNo);
        fields.put("lot", "1");
        fields.put("price", "1.000");
        TradingApi api = new TradingApi(context, 1);
        DetailRecordParser refused = new DetailRecordParser(send(api, api.service.requestCancelOrder(fields)));
        refused.parse();
        assertEquals("invalid trading pin", refused.info.message);

        fields.put("pwd", pin(context, "123456"));
        DetailRecordParser done = new DetailRecordParser(send(api, api.service.requestCancelOrder(fields)));
        done.parse();
        assertEquals("1", done.info.type);
        assertEquals("Cancelled", status(orderNo).status);
    }
}
