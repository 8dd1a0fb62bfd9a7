/*
 * Drives the settlement and deposit screens end to end against the stub server, using the login,
 * menu and screen-waiting helpers from JobTestSupport and the row and picker helpers from
 * MoneyJobsTest. The helpers build on each other: unpaidPurchaseSettlements seeds a matched
 * purchase into server.state before login so the settlement list shows it, makePayment ticks that
 * contract and opens the payment menu, and addCash or addTrust fill the offline form and return
 * the listing that submit sends. Each test then checks the values on screen, the Payment record
 * the stub stored and the order's settled flag.
 */
package com.briletia.msebroker.activities;

import static com.briletia.msebroker.activities.MoneyJobsTest.leaveUnpaid;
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

import com.briletia.msebroker.activities.fragment.CashWithdrawalFragment;
import com.briletia.msebroker.activities.fragment.OfflineDepositFragment;
import com.briletia.msebroker.activities.fragment.OfflineDepositListingFragment;
import com.briletia.msebroker.activities.fragment.OnlineDepositFragment;
import com.briletia.msebroker.activities.fragment.PaymentFragment;
import com.briletia.msebroker.activities.fragment.PaymentStatusListingFragment;
import com.briletia.msebroker.activities.fragment.SettlementListingFragment;
import com.briletia.msebroker.activities.fragment.WithdrawalFragment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.StubState;

@RunWith(RobolectricTestRunner.class)
public class SettlementJobsTest extends JobTestSupport {

    /** Fills the offline form with a cash payment of this amount and adds it to the listing. */
    OfflineDepositListingFragment addCash(final OfflineDepositFragment form, String amount) throws Exception {
        // The bank list fills from a reply, and the pick below reads its first entry, so an empty
        // list would throw there instead of failing with a clear wait message.
        waitFor("the bank lists", new Callable<Boolean>() {
            public Boolean call() { return form.depositBankItems.size() > 0; }
        });
        // Each spinner tap is followed by idle() so its picker is showing before pick looks in it.
        form.payTypeSpinner.performClick();
        idle();
        pick(form.payTypePicker, "Cash");
        form.depositBankSpinner.performClick();
        idle();
        pick(form.depositBankPicker, form.depositBankItems.get(0)[0]);
        form.bankInDateSpinner.performClick();
        idle();
        // Fires the date dialog's listener the way a chosen date would, so the form holds a
        // bank-in date; the time dialog is handled the same way next.
        form.datePickerDialog.notifyOnDateListener();
        form.bankInTimeSpinner.performClick();
        idle();
        form.timePickerDialog.notifyOnDateListener();
        form.amountEt.setText(amount);
        form.depositBranchEt.setText("Main");
        form.addDepositButton.performClick();
        idle();
        // Adding a deposit leaves the form for the listing, and the listing instance is returned
        // so callers can submit it or add more rows to it.
        return waitForScreen(OfflineDepositListingFragment.class);
    }

    /**
     * Waits only until the progress dialog shows, whatever its outcome; callers read
     * progressDialog.message to tell a success from a refusal.
     */
    void submit(final OfflineDepositListingFragment listing) throws Exception {
        listing.submitButton.performClick();
        waitFor("the submitted notice", new Callable<Boolean>() {
            public Boolean call() { return listing.progressDialog != null && listing.progressDialog.isShowing(); }
        });
    }

    /** Ticks the first listed contract and taps Make Payment. */
    PaymentFragment makePayment(SettlementListingFragment settlements) throws Exception {
        // Builds a fresh view for row 0, the only seeded contract, and clicks its checkbox so that
        // contract is the one Make Payment covers.
        settlements.adapter.getView(0, null, settlements.listView).findViewById(R.id.checkbox).performClick();
        settlements.makePaymentButton.performClick();
        idle();
        return waitForScreen(PaymentFragment.class);
    }

    /** Makes o a matched purchase of 100 RIVERBANK at 8.60 for C1001, then opens demo's settlement list showing it. */
    SettlementListingFragment unpaidPurchaseSettlements(StubState.Order o) throws Exception {
        // A fresh number from the stub keeps the order unique, so the listing row, the Payment's
        // contracts and the status row can all be matched against it.
        o.orderNo = server.state.nextNo("O");
        o.userId = "demo"; o.clientCode = "C1001"; o.branchCode = "001"; o.side = "B"; o.stockCode = "1155";
        // 100 shares at 8.6 make the 860.00 contract total that later assertions expect.
        o.qty = o.matchedQty = 100; o.price = o.matchedPrice = 8.6;
        o.status = StubState.MATCHED; o.date = server.state.tradeDate;
        // The order goes into the stub's state before login, so the session's first settlement
        // query already finds it.
        server.state.orders.add(o);
        login("demo", "demo123");
        openMenu(13);
        PaymentFragment payment = waitForScreen(PaymentFragment.class);
        tapRow(payment.paymentList, payment.menuItems, "Settlement");
        final SettlementListingFragment settlements = waitForScreen(SettlementListingFragment.class);
        // The settlement rows arrive from a reply after the screen opens, so the count is polled
        // instead of read at once.
        waitFor("the settlements", new Callable<Boolean>() {
            public Boolean call() { return settlements.adapter.getCount() > 0; }
        });
        return settlements;
    }

    @Test
    public void purchaseLeftUnpaidOnlineStaysListedAndIsPaidFromTrust() throws Exception {
        StubState.Order o = new StubState.Order();
        SettlementListingFragment settlements = unpaidPurchaseSettlements(o);
        // one row per outstanding contract; the list view's count adds the footer note
        assertEquals(1, settlements.adapter.getCount());
        assertEquals(2, settlements.listView.getAdapter().getCount());
        View row = settlements.adapter.getView(0, null, settlements.listView);
        // The row's first header field shows the contract's order number.
        assertEquals(o.orderNo, ((android.widget.TextView) row.findViewById(R.id.h1row1)).getText().toString());
        // paid online, but the gateway reports it unpaid: back in the list, the contract is still due
        PaymentFragment pay = makePayment(settlements);
        tapRow(pay.paymentList, pay.menuItems, "Online FPX Settlement");
        OnlineDepositFragment online = waitForScreen(OnlineDepositFragment.class);
        // the excess follows the amount as it is typed, from a first decimal point on
        online.amountEditText.setText(".");
        online.amountEditText.setText("900");
        // 900 typed against the 860.00 contract gives 900 − 860 = 40.00 excess.
        assertEquals("40.00", online.excessValueText.getText().toString());
        // Runs main-looper work scheduled up to 1.1 s ahead, so anything posted while the amount
        // was typed has run before the submit.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        online.submitButton.performClick();
        leaveUnpaid(this, 0);
        assertEquals("Payment Failed", ShadowToast.getTextOfLatestToast());
        // Two backs: the first leaves the online screen for the payment menu, the second returns
        // to the settlement list.
        activity.onBackPressed();
        activity.onBackPressed();
        // The same fragment on top with one row again shows the unpaid contract was not dropped by
        // the failed attempt.
        waitFor("the unpaid contract listed again", new Callable<Boolean>() {
            public Boolean call() { return topScreen() == settlements && settlements.adapter.getCount() == 1; }
        });

        // 900.00 from the trust amount for the 860.00 contract: 40.00 excess
        pay = makePayment(settlements);
        tapRow(pay.paymentList, pay.menuItems, "Offline Settlement");
        OfflineDepositFragment form = waitForScreen(OfflineDepositFragment.class);
        form.payTypeSpinner.performClick();
        idle();
        pick(form.payTypePicker, "Trust Amount");
        form.amountEt.setText("900");
        form.addDepositButton.performClick();
        idle();
        OfflineDepositListingFragment listing = waitForScreen(OfflineDepositListingFragment.class);
        assertEquals("860.00", listing.totalPayValueText.getText().toString());
        // 900.00 from trust against 860.00 due: 860.00 is paid and 40.00 is the excess.
        assertEquals("40.00", listing.excessValueText.getText().toString());
        submit(listing);
        assertEquals("Payment Submitted", listing.progressDialog.message);
        // The trust payment is read at index 1, after the record left by the earlier online
        // attempt.
        StubState.Payment p = server.state.payments.get(1);
        assertEquals("SETTLEMENT", p.kind);
        assertEquals(o.orderNo, p.contracts);
        // The Trust Amount choice reaches the stub as pay type "TA".
        assertEquals("TA", p.payType);
        assertTrue(o.settled);
        listing.progressDialog.okButton.performClick();
        final PaymentStatusListingFragment status = waitForScreen(PaymentStatusListingFragment.class);
        // The status list holds two rows, with the contract's row at index 1 as read below.
        waitFor("the settlement status", new Callable<Boolean>() {
            public Boolean call() { return status.listView.getAdapter() != null && status.listView.getAdapter().getCount() == 2; }
        });
        assertEquals("Settlement", status.typeHeaderText.getText().toString());
        // The row's second field joins stock name, price to three decimals and amount, one per
        // line.
        assertEquals(server.state.stock("1155").name + "\n8.600\n860.00", rowText(status.listView, 1, R.id.row2));
        // the withdrawal screen's trust amount: less the payment, plus the excess
        openMenu(14);
        WithdrawalFragment menu = waitForScreen(WithdrawalFragment.class);
        tapRow(menu.listView, menu.items, "Cash Withdrawal");
        final CashWithdrawalFragment withdrawal = waitForScreen(CashWithdrawalFragment.class);
        waitFor("the trust amount", new Callable<Boolean>() {
            public Boolean call() { return withdrawal.trustAmountText.getText().length() > 0; }
        });
        // 19140.00 = start − 860.00 + 40.00, so the trust amount began at 19960.00 in the stub's
        // state.
        assertEquals("19140.00", withdrawal.trustAmountText.getText().toString());
    }

    /** Adds a payment from the trust amount on the form, and returns to the listing. */
    OfflineDepositListingFragment addTrust(OfflineDepositFragment form, String amount) throws Exception {
        form.payTypeSpinner.performClick();
        idle();
        pick(form.payTypePicker, "Trust Amount");
        form.amountEt.setText(amount);
        form.addDepositButton.performClick();
        idle();
        return waitForScreen(OfflineDepositListingFragment.class);
    }

    @Test
    public void paymentShortOfTheContractIsRefusedThenToppedUpAndSubmitted() throws Exception {
        StubState.Order o = new StubState.Order();
        SettlementListingFragment settlements = unpaidPurchaseSettlements(o);
        PaymentFragment pay = makePayment(settlements);
        tapRow(pay.paymentList, pay.menuItems, "Offline Settlement");
        // 800.00 for the 860.00 contract: refused on the screen, and Submit stays usable
        OfflineDepositListingFragment listing = addTrust(waitForScreen(OfflineDepositFragment.class), "800");
        submit(listing);
        assertEquals("Please deposit the amount not less than the total pay amount. Thank you!", listing.progressDialog.message);
        // Submit stays enabled after the refusal so the same listing can be topped up and sent
        // again.
        assertTrue(listing.submitButton.isEnabled());
        listing.progressDialog.okButton.performClick();
        // 100.00 more, then submitted again
        listing.footerView.performClick();
        idle();
        // The form returns to the same listing instance, so rows add up: 800 + 100 = 900.00.
        assertTrue(listing == addTrust(waitForScreen(OfflineDepositFragment.class), "100"));
        assertEquals("900.00", listing.totalDepositText.getText().toString());
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        submit(listing);
        assertEquals("Payment Submitted", listing.progressDialog.message);
        assertTrue(o.settled);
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
        // The chooser is started for a result with this request code, which the receiveResult call
        // below answers.
        assertEquals(42579, started.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
        // A small PNG is written into the cache directory so the Uri handed back points at a
        // readable image file.
        File slip = new File(activity.getCacheDir(), "slip.png");
        Files.write(slip.toPath(), Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==", 0));
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(slip)));
        idle();
        // The form keeps the read image as a string; it must be set and non-empty for the check at
        // the end to mean anything.
        String image = form.uploadedImage;
        assertFalse(image == null || image.isEmpty());
        // With an attachment the upload button hides and the delete control shows in its place.
        assertEquals(View.GONE, form.uploadButton.getVisibility());
        assertEquals(View.VISIBLE, form.deleteAttachmentLay.getVisibility());
        submit(addCash(form, "100"));
        // The stored deposit carries the exact image string the form held, so the attachment
        // travelled with the submit.
        assertEquals(image, server.state.payments.get(0).image);
    }
}
