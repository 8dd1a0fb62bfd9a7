package app.net;

import static org.junit.Assert.assertEquals;

import app.net.parser.model.DepositItem;
import app.session2.UiHelper;

import com.briletia.msebroker.activities.api.parser.gson.CashWithdrawalListingObject;
import com.briletia.msebroker.activities.api.parser.gson.CashWithdrawalStatusObject;
import com.briletia.msebroker.activities.api.parser.gson.CommonReponseObject;
import com.briletia.msebroker.activities.api.parser.gson.OnlineDepositObject;
import com.briletia.msebroker.activities.api.parser.gson.PaymentStatusListObject;
import com.briletia.msebroker.activities.api.parser.gson.SettlementInfoItem;
import com.briletia.msebroker.activities.api.parser.gson.SettlementListObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Deposits, withdrawals and settlements (the .ashx calls) against the stub server, read through the app's gson objects. */
@RunWith(RobolectricTestRunner.class)
public class MoneyStubJobTest extends StubJobTestSupport {
    TradingApi api;

    @Before
    public void setUp() throws Exception {
        login(context, "demo", "demo123");
        api = new TradingApi(context, 1);
    }

    <T> T read(String json, Class<T> type) {
        return type.cast(UiHelper.getInstance().parseJson(json, type));
    }

    JSONObject account() throws Exception {
        return new JSONObject().put("clientCode", "C1001").put("branchCode", "001");
    }

    @Test
    public void offlineDepositIsListedInPaymentStatus() throws Exception {
        JSONObject deposit = new JSONObject().put("depositID", "1").put("PayType", "CHQ").put("Amount", "500.00").put("DepositBank", "BK01");
        JSONObject body = account().put("remarks", "top up").put("depositArray", new JSONArray().put(deposit));
        assertEquals("0", read(send(api, api.service.requestPassOfflineDeposit(body.toString())), CommonReponseObject.class).responseFlag);

        String status = send(api, api.service.requestPaymentStatusList(account().put("statusType", "DEPOSIT").toString()));
        PaymentStatusListObject list = read(status, PaymentStatusListObject.class);
        assertEquals("500.00", list.depositInfoItemList.get(0).amount);
        assertEquals("Pending", list.depositInfoItemList.get(0).status);
    }

    @Test
    public void withdrawalWithinTrustIsListed() throws Exception {
        Reply info = new Reply();
        api.getWithdrawalStatus("C1001", "001", info);
        assertEquals("20000.00", read(info.await(), CashWithdrawalStatusObject.class).clientInfo.wTrustAccount);

        JSONObject request = account().put("withdrawalType", "TRF").put("bankToBeDeposited", "BK01").put("bankAccNo", "123").put("amount", "25000");
        assertEquals("1", read(send(api, api.service.requestCashWithdrawal(request.toString())), CommonReponseObject.class).responseFlag);
        request.put("amount", "1500");
        assertEquals("0", read(send(api, api.service.requestCashWithdrawal(request.toString())), CommonReponseObject.class).responseFlag);

        CashWithdrawalListingObject list = read(send(api, api.service.requestWithdrawalStatusInfo(account().toString())), CashWithdrawalListingObject.class);
        assertEquals(1, list.withDrawalStatusInfoList.size());
        assertEquals("1500.00", list.withDrawalStatusInfoList.get(0).withdrawalAmt);
    }

    @Test
    public void paidContractLeavesSettlementList() throws Exception {
        String orderNo = placeOrder(context, "B", "1295", "2", "7.00");
        SettlementListObject due = read(send(api, api.service.requestSettlementInfo(account().toString())), SettlementListObject.class);
        SettlementInfoItem contract = due.settlementInfoItemList.get(0);
        assertEquals(orderNo, contract.documentNo);

        ArrayList<SettlementInfoItem> items = new ArrayList<>();
        items.add(contract);
        Reply paid = new Reply();
        api.submitSettlement(items, contract.grossNetValue, "C1001", "001", new ArrayList<DepositItem>(), "0", "", paid);
        assertEquals("0", read(paid.await(), OnlineDepositObject.class).responseFlag);

        due = read(send(api, api.service.requestSettlementInfo(account().toString())), SettlementListObject.class);
        assertEquals(0, due.settlementInfoItemList.size());
        PaymentStatusListObject payments = read(send(api, api.service.requestPaymentStatusList(account().put("statusType", "SETTLEMENT").toString())), PaymentStatusListObject.class);
        assertEquals(orderNo, payments.settlementInfoItemList.get(0).DocNo);
    }
}
