package com.briletia.msebroker.activities;

import static com.briletia.msebroker.activities.MoneyJobsTest.pick;
import static com.briletia.msebroker.activities.MoneyJobsTest.rowText;
import static com.briletia.msebroker.activities.MoneyJobsTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.view.View;

import com.briletia.msebroker.activities.fragment.OfflineDepositFragment;
import com.briletia.msebroker.activities.fragment.OfflineDepositListingFragment;
import com.briletia.msebroker.activities.fragment.PaymentFragment;
import com.briletia.msebroker.activities.fragment.PaymentStatusListingFragment;
import com.briletia.msebroker.activities.fragment.SettlementListingFragment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import stubs.StubState;

@RunWith(RobolectricTestRunner.class)
public class SettlementJobsTest extends JobTestSupport {

    /** Fills the offline form with a cash payment of this amount and adds it to the listing. */
    OfflineDepositListingFragment addCash(final OfflineDepositFragment form, String amount) throws Exception {
        waitFor("the bank lists", new Callable<Boolean>() {
            public Boolean call() { return form.depositBankItems.size() > 0; }
        });
        form.payTypeSpinner.performClick();
        idle();
        pick(form.payTypePicker, "Cash");
        form.depositBankSpinner.performClick();
        idle();
        pick(form.depositBankPicker, form.depositBankItems.get(0)[0]);
        form.bankInDateSpinner.performClick();
        idle();
        form.datePickerDialog.notifyOnDateListener();
        form.bankInTimeSpinner.performClick();
        idle();
        form.timePickerDialog.notifyOnDateListener();
        form.amountEt.setText(amount);
        form.depositBranchEt.setText("Main");
        form.addDepositButton.performClick();
        idle();
        return waitForScreen(OfflineDepositListingFragment.class);
    }

    void submit(final OfflineDepositListingFragment listing) throws Exception {
        listing.submitButton.performClick();
        waitFor("the submitted notice", new Callable<Boolean>() {
            public Boolean call() { return listing.progressDialog != null && listing.progressDialog.isShowing(); }
        });
    }

    @Test
    public void offlineSettlementOfAMatchedPurchaseIsPaid() throws Exception {
        StubState.Order o = new StubState.Order();
        o.orderNo = server.state.nextNo("O");
        o.userId = "demo"; o.clientCode = "C1001"; o.branchCode = "001"; o.side = "B"; o.stockCode = "1155";
        o.qty = o.matchedQty = 100; o.price = o.matchedPrice = 8.6;
        o.status = StubState.MATCHED; o.date = server.state.tradeDate;
        server.state.orders.add(o);
        login("demo", "demo123");
        openMenu(13);
        PaymentFragment payment = waitForScreen(PaymentFragment.class);
        tapRow(payment.paymentList, payment.menuItems, "Settlement");
        final SettlementListingFragment settlements = waitForScreen(SettlementListingFragment.class);
        waitFor("the settlements", new Callable<Boolean>() {
            public Boolean call() { return settlements.adapter.getCount() > 0; }
        });
        // one row per outstanding contract; the list view's count adds the footer note
        assertEquals(1, settlements.adapter.getCount());
        assertEquals(2, settlements.listView.getAdapter().getCount());
        View row = settlements.adapter.getView(0, null, settlements.listView);
        assertEquals(o.orderNo, ((android.widget.TextView) row.findViewById(R.id.h1row1)).getText().toString());
        row.findViewById(R.id.checkbox).performClick();
        settlements.makePaymentButton.performClick();
        idle();
        PaymentFragment pay = waitForScreen(PaymentFragment.class);
        tapRow(pay.paymentList, pay.menuItems, "Offline Settlement");
        OfflineDepositListingFragment listing = addCash(waitForScreen(OfflineDepositFragment.class), "860");
        assertEquals("860.00", listing.totalPayValueText.getText().toString());
        submit(listing);
        assertEquals("Payment Submitted", listing.progressDialog.message);
        StubState.Payment p = server.state.payments.get(0);
        assertEquals("SETTLEMENT", p.kind);
        assertEquals(o.orderNo, p.contracts);
        assertEquals("CSH", p.payType);
        assertTrue(o.settled);
        listing.progressDialog.okButton.performClick();
        final PaymentStatusListingFragment status = waitForScreen(PaymentStatusListingFragment.class);
        waitFor("the settlement status", new Callable<Boolean>() {
            public Boolean call() { return status.listView.getAdapter() != null && status.listView.getAdapter().getCount() == 1; }
        });
        assertEquals("Settlement", status.typeHeaderText.getText().toString());
        assertEquals(server.state.stock("1155").name + "\n8.600\n860.00", rowText(status.listView, 0, R.id.row2));
    }

    @Test
    public void depositSlipFromTheGalleryIsSentWithTheDeposit() throws Exception {
        login("demo", "demo123");
        openMenu(13);
        PaymentFragment payment = waitForScreen(PaymentFragment.class);
        tapRow(payment.paymentList, payment.menuItems, "Deposit");
        tapRow(payment.paymentList, payment.menuItems, "Offline Deposit");
        OfflineDepositFragment form = waitForScreen(OfflineDepositFragment.class);
        form.uploadButton.performClick();
        idle();
        pick(form.uploadPicker, "Gallery");
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(42579, started.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
        File slip = new File(activity.getCacheDir(), "slip.png");
        Files.write(slip.toPath(), Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==", 0));
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(slip)));
        idle();
        String image = form.uploadedImage;
        assertFalse(image == null || image.isEmpty());
        assertEquals(View.GONE, form.uploadButton.getVisibility());
        assertEquals(View.VISIBLE, form.deleteAttachmentLay.getVisibility());
        submit(addCash(form, "100"));
        assertEquals(image, server.state.payments.get(0).image);
    }
}
