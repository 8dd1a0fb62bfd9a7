/*
 * Tests PaymentActivity against a local HTTP gateway, started on a free port before each test and
 * stopped after it. depositIntent builds the deposit extras with HashKeys.PaymentRequestBuilder
 * and points the configured payment URL at that server. payAndExit launches the activity and
 * checks the first URL loaded. It reports a finished bank page, presses back, confirms the dialog,
 * and waits for the activity to finish after querying the gateway. The result code is 1 while the
 * deposit is unpaid and 0 once the gateway marks it paid.
 */
package com.obsaria.sdk.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.briletia.msebroker.activities.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

import app.payment.keys.HashKeys;
import stubs.gateway.PaymentGateway;

/** The online deposit's payment page: the gateway's status answer comes back as the activity's result. */
@RunWith(RobolectricTestRunner.class)
public class PaymentActivityPayTest {
    private final PaymentGateway gateway = new PaymentGateway();
    private HttpServer server;

    @Before
    public void startGateway() throws Exception {
        // Port 0 lets the system pick a free port, which is read back when building the payment
        // URL.
        server = PaymentGateway.start(gateway, 0, "/payment/");
    }

    @After
    public void stopGateway() {
        server.stop(0);
    }

    /** The extras OnlineDepositCallback3 builds for deposit D100, the gateway setting pointed at the stub's port. */
    private Intent depositIntent(Context context) {
        HashKeys.PaymentRequestBuilder builder = new HashKeys.PaymentRequestBuilder();
        builder.source = "SDK";
        builder.serviceId = context.getString(R.string.cuseghl_serviceid);
        builder.password = context.getString(R.string.cuseghl_password);
        builder.merchantName = context.getString(R.string.cuseghl_merchant);
        builder.draftText = "12.50";
        builder.remark = "top up";
        builder.clientId = "C001";
        // The chained assignment gives the order and the payment the same id, D100.
        builder.orderId = builder.paymentId = "D100";
        builder.currency = "MYR";
        builder.language = "EN";
        builder.paymentType = "500";
        builder.txnType = "SALE";
        builder.paymentChannel = "ANY";
        builder.callbackUrl = "http://127.0.0.1/callback";
        Uri setting = Uri.parse(context.getString(R.string.cuseghl_url));
        builder.paymentUrl = setting.buildUpon().encodedAuthority("127.0.0.1:" + server.getAddress().getPort()).toString();
        Bundle bundle = builder.toBundle();
        return new Intent(context, PaymentActivity.class).putExtras(bundle);
    }

    /** The buyer leaves the bank's page and exits: the app asks the gateway and finishes with its answer. */
    private PaymentActivity payAndExit() throws Exception {
        PaymentActivity activity = Robolectric.buildActivity(PaymentActivity.class,
                depositIntent(RuntimeEnvironment.getApplication())).setup().get();
        // The loaded URL is passed as each assertion's message, so a failure prints it; it must
        // carry the payment id and amount but no Password= parameter.
        String loaded = shadowOf(activity.webView).getLastLoadedUrl();
        assertTrue(loaded, loaded.contains("PaymentID=D100") && loaded.contains("Amount=12.50"));
        assertFalse(loaded, loaded.contains("Password="));

        // Calls the WebView client's onPageFinished directly with a bank page URL, as though that
        // page had just loaded.
        shadowOf(activity.webView).getWebViewClient().onPageFinished(activity.webView, "http://127.0.0.1/bank/confirm");
        activity.onBackPressed();
        // Pressing back opens a confirmation dialog; its positive button starts the exit that
        // queries the gateway.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles the main looper and sleeps 50 ms up to 200 times, about 10 seconds, until the
        // activity finishes; the next assertion fails if it never does.
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(activity.isFinishing());
        // The gateway's most recent request must be a QUERY for payment D100.
        Map<String, String> query = gateway.received.get(gateway.received.size() - 1);
        assertEquals("QUERY", query.get("TransactionType"));
        assertEquals("D100", query.get("PaymentID"));
        assertNotNull(shadowOf(activity).getResultIntent());
        return activity;
    }

    @Test
    public void unpaidDepositComesBackAsFailed() throws Exception {
        // MainActivity.onActivityResult shows code 1 as "Payment Failed"
        assertEquals(1, shadowOf(payAndExit()).getResultCode());
    }

    @Test
    public void depositPaidAtTheGatewayComesBackAsSuccessful() throws Exception {
        // Marks D100 as paid, so the gateway's answer to the query leads to result code 0 instead
        // of 1.
        gateway.setPaid("D100");
        assertEquals(0, shadowOf(payAndExit()).getResultCode());
    }
}
