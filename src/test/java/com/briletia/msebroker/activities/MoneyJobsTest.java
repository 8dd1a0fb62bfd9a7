/*
 * Runs the deposit, withdrawal and statement jobs from the grid menu as the demo user, and checks
 * both the screens and what the stub server records in its payments and orders. Small helpers tap
 * list rows and dialog options by their label, read a row's text from a freshly built view, and
 * fill the offline deposit form up to its amount. An online deposit goes through the payment
 * screen the app starts for a result; leaveUnpaid builds that screen, follows the gateway page's
 * cancel link and hands the result back to the app. The statement tests add a matched order on the
 * server before login, then check that the downloaded PDF is handed to a viewer.
 */
package com.briletia.msebroker.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import app.ui.dialog.OptionListDialog;

import com.briletia.msebroker.activities.fragment.CashWithdrawStatusListingFragment;
import com.briletia.msebroker.activities.fragment.CashWithdrawalFragment;
import com.briletia.msebroker.activities.fragment.ClientSettlementFragment;
import com.briletia.msebroker.activities.fragment.ContractNoteFragment;
import com.briletia.msebroker.activities.fragment.OfflineDepositFragment;
import com.briletia.msebroker.activities.fragment.OfflineDepositListingFragment;
import com.briletia.msebroker.activities.fragment.OnlineDepositFragment;
import com.briletia.msebroker.activities.fragment.PaymentFragment;
import com.briletia.msebroker.activities.fragment.PaymentStatusInfoFragment;
import com.briletia.msebroker.activities.fragment.PaymentStatusListingFragment;
import com.briletia.msebroker.activities.fragment.WithdrawalFragment;

import com.obsaria.sdk.payment.PaymentActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.StubState;

@RunWith(RobolectricTestRunner.class)
public class MoneyJobsTest extends JobTestSupport {

    static void tapRow(ListView list, List<String> labels, String label) {
        // The label's index in the given labels is used as the list position, so the labels must
        // be in the same order as the list's rows; an unknown label fails the test.
        for (int i = 0; i < labels.size(); i++) {
            if (labels.get(i).equals(label)) {
                list.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no row " + label);
    }

    static String rowText(ListView list, int position, int id) {
        // The row is built from the adapter, so a row that is off screen or not yet laid out can
        // still be read.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /** Picks the option of this label in a shown option dialog. */
    static void pick(OptionListDialog dialog, String label) {
        assertTrue(dialog.isShowing());
        for (int i = 0; i < dialog.adapter.getCount(); i++) {
            // Each option is a string array whose first entry is its label; the radio button in a
            // freshly built row is clicked rather than the row itself.
            if (((String[]) dialog.adapter.getItem(i))[0].equals(label)) {
                dialog.adapter.getView(i, null, dialog.listView).findViewById(R.id.custom_dialog_list_view_item_radio_btn).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no option " + label);
    }

    /** The deposit bank cashDepositForm picked. */
    String pickedBank;

    /** demo's offline deposit form, filled for cash paid in at the first bank but for the amount. */
    OfflineDepositFragment cashDepositForm() throws Exception {
        login("demo", "demo123");
        // Menu position 13 opens the payment screen; the second tap looks up "Offline Deposit" in
        // menuItems after the Deposit tap has changed the rows.
        openMenu(13);
        PaymentFragment payment = waitForScreen(PaymentFragment.class);
        tapRow(payment.paymentList, payment.menuItems, "Deposit");
        tapRow(payment.paymentList, payment.menuItems, "Offline Deposit");
        final OfflineDepositFragment form = waitForScreen(OfflineDepositFragment.class);
        // Both bank lists are filled by server replies, so the form is filled in only once each
        // has at least one entry.
        waitFor("the bank lists", new Callable<Boolean>() {
            public Boolean call() { return form.depositBankItems.size() > 0 && form.draweeBankItems.size() > 0; }
        });
        // Each spinner opens its picker dialog on click, and idle() lets the dialog show before
        // pick asserts that it is showing.
        form.payTypeSpinner.performClick();
        idle();
        pick(form.payTypePicker, "Cash");
        form.depositBankSpinner.performClick();
        idle();
        // The first deposit bank's label is kept in pickedBank so the test can compare it with the
        // bank the server records.
        pickedBank = form.depositBankItems.get(0)[0];
        pick(form.depositBankPicker, pickedBank);
        form.bankInDateSpinner.performClick();
        idle();
        // Both the date and the time picker hand their current selection back to the form through
        // this call.
        form.datePickerDialog.notifyOnDateListener();
        form.bankInTimeSpinner.performClick();
        idle();
        form.timePickerDialog.notifyOnDateListener();
        form.depositBranchEt.setText("Main");
        return form;
    }

    @Test
    public void offlineDepositIsSubmitted() throws Exception {
        OfflineDepositFragment form = cashDepositForm();
        form.amountEt.setText("250");
        form.addDepositButton.performClick();
        idle();
        final OfflineDepositListingFragment listing = waitForScreen(OfflineDepositListingFragment.class);
        // An amount of 250 shows as 250.00 in the listing's total before anything is sent.
        assertEquals("250.00", listing.totalDepositText.getText().toString());
        listing.remarksEditText.setText("first");
        listing.submitButton.performClick();
        // Submitting waits on the server's reply, so the notice is polled; the progress dialog
        // carries the result message.
        waitFor("the submitted notice", new Callable<Boolean>() {
            public Boolean call() { return listing.progressDialog != null && listing.progressDialog.isShowing(); }
        });
        assertEquals("Deposit Submitted", listing.progressDialog.message);
        // The first recorded payment is this deposit: pay type CSH for cash, the picked bank and
        // the remark typed in.
        StubState.Payment p = server.state.payments.get(0);
        assertEquals("CSH", p.payType);
        assertEquals(pickedBank, p.bank);
        assertEquals("first", p.remark);
        // the notice's OK opens the deposit status list, which shows the deposit
        listing.progressDialog.okButton.performClick();
        final PaymentStatusListingFragment status = waitForScreen(PaymentStatusListingFragment.class);
        waitFor("the status list", new Callable<Boolean>() {
            public Boolean call() { return status.listView.getAdapter() != null && status.listView.getAdapter().getCount() == 1; }
        });
        // The status row puts the pay type, the amount and the stub's status on three lines.
        assertEquals("CSH\n250.00\n" + p.status, rowText(status.listView, 0, R.id.row2));
        status.listView.performItemClick(null, 0, 0);
        PaymentStatusInfoFragment info = waitForScreen(PaymentStatusInfoFragment.class);
        assertTrue(info.listView.getAdapter().getCount() > 0);
    }

    /** A point alone is no amount; on a device that writes 12,50 the deposit still goes as 12.50. */
    @Test
    public void offlineDepositAmountOnADeviceWithADecimalComma() throws Exception {
        OfflineDepositFragment form = cashDepositForm();
        form.amountEt.setText(".");
        form.addDepositButton.performClick();
        idle();
        // A lone point is refused on the form itself, before any listing opens.
        assertEquals("Invalid Amount.", form.progressDialog.message);
        form.progressDialog.okButton.performClick();
        Locale device = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            form.amountEt.setText("12.5");
            // The looper is moved on 1.1 s before the next tap on the add button, as the other
            // tests do before tapping again.
            ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
            form.addDepositButton.performClick();
            idle();
            final OfflineDepositListingFragment listing = waitForScreen(OfflineDepositListingFragment.class);
            // Under German defaults the listing's first row still shows the amount as 12.50 with a
            // point.
            assertEquals("12.50", rowText(listing.depositListView, 0, R.id.h2row1));
            listing.remarksEditText.setText("comma");
            listing.submitButton.performClick();
            waitFor("the submitted notice", new Callable<Boolean>() {
                public Boolean call() { return listing.progressDialog != null && listing.progressDialog.isShowing(); }
            });
        } finally {
            // The device's locale is put back even when an assertion fails, so later tests keep
            // their number formatting.
            Locale.setDefault(device);
        }
        // The stub's stored amount is compared as a double with zero tolerance: exactly 12.5.
        assertEquals(12.5, server.state.payments.get(0).amount, 0);
    }

    /** demo's online FPX deposit form, once it shows the available limit. */
    OnlineDepositFragment openOnlineDeposit() throws Exception {
        login("demo", "demo123");
        openMenu(13);
        PaymentFragment payment = waitForScreen(PaymentFragment.class);
        tapRow(payment.paymentList, payment.menuItems, "Deposit");
        tapRow(payment.paymentList, payment.menuItems, "Online FPX Deposit");
        final OnlineDepositFragment deposit = waitForScreen(OnlineDepositFragment.class);
        // The available limit is empty until the server's reply fills it, which marks the form as
        // ready.
        waitFor("the available limit", new Callable<Boolean>() {
            public Boolean call() { return deposit.availableLimitText.getText().length() > 0; }
        });
        return deposit;
    }

    /** The same on the online form: a point alone is refused, 50.5 goes as 50.50. */
    @Test
    public void onlineDepositAmountOnADeviceWithADecimalComma() throws Exception {
        OnlineDepositFragment deposit = openOnlineDeposit();
        deposit.amountEditText.setText(".");
        deposit.submitButton.performClick();
        idle();
        // As on the offline form, the refusal shows at once, without any request.
        assertEquals("Invalid Amount.", deposit.progressDialog.message);
        deposit.progressDialog.okButton.performClick();
        Locale device = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            deposit.amountEditText.setText("50.5");
            ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
            deposit.submitButton.performClick();
            // A valid amount makes the app start the payment screen for a result; the shadow only
            // records the start, so nothing runs until a test builds that screen.
            waitFor("the payment screen", new Callable<Boolean>() {
                public Boolean call() { return shadowOf(activity).peekNextStartedActivityForResult() != null; }
            });
        } finally {
            Locale.setDefault(device);
        }
        // The stub recorded 50.5, not a value read with the comma as a separator.
        assertEquals(50.5, server.state.payments.get(0).amount, 0);
    }

    @Test
    public void unpaidOnlineDepositShowsPaymentFailed() throws Exception {
        OnlineDepositFragment deposit = openOnlineDeposit();
        // below the login reply's FPX minimum: refused on the screen
        deposit.amountEditText.setText("5");
        deposit.submitButton.performClick();
        idle();
        // 5 is below the minimum the login reply carries, so the form refuses it and sends
        // nothing, as the empty payments list shows.
        assertEquals("Amount cannot less than 10", deposit.progressDialog.message);
        assertTrue(server.state.payments.isEmpty());
        deposit.progressDialog.okButton.performClick();
        deposit.amountEditText.setText("50");
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        deposit.submitButton.performClick();
        // leaveUnpaid ends the payment without paying, and the app then reports the failure in a
        // toast.
        StubState.Payment p = leaveUnpaid(this, 0);
        assertEquals("FPX", p.payType);
        assertEquals("Payment Failed", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Waits for the payment screen the app starts for the stub's payment at this index, follows the
     * gateway page's link back to the merchant (unpaid) and hands the screen's result to the app.
     */
    static StubState.Payment leaveUnpaid(JobTestSupport job, int index) throws Exception {
        final MainActivity activity = job.activity;
        waitFor("the payment screen", new Callable<Boolean>() {
            public Boolean call() { return shadowOf(activity).peekNextStartedActivityForResult() != null; }
        });
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The app starts the payment screen with request code 321, and the result is later handed
        // back with the same intent.
        assertEquals(321, started.requestCode);
        StubState.Payment p = job.server.state.payments.get(index);

        // The payment screen is built from the intent the app sent, so it loads the gateway page
        // for this payment.
        PaymentActivity pay = Robolectric.buildActivity(PaymentActivity.class, started.intent).setup().get();
        WebView web = pay.webView;
        String page = shadowOf(web).getLastLoadedUrl();
        // The loaded URL must carry the stub payment's number.
        assertTrue(page, page.contains("PaymentID=" + p.no));
        // the WebView fetches the gateway's page: not taken for the merchant's return
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A null answer leaves the WebView to fetch the gateway page itself, and finishing that
        // page must not close the screen.
        assertNull(client.shouldInterceptRequest(web, page));
        client.onPageFinished(web, page);
        assertFalse(pay.isFinishing());
        // the buyer follows the page's link back to the merchant, which carries the unpaid status
        Matcher link = Pattern.compile("id=\"acancel\" href=\"([^\"]+)\"").matcher(new Scanner(new URL(page).openStream(), "UTF-8").useDelimiter("\\A").next());
        // The gateway page is fetched again straight from the stub to find its cancel link.
        assertTrue(link.find());
        // The link is relative to the payment path: the URL up to and including "/payment/" (its
        // index plus 9 characters) is put in front, and &amp; is turned back into &.
        final String back = page.substring(0, page.indexOf("/payment/") + 9) + link.group(1).replace("&amp;", "&");
        // The client's interception hook gets a main-frame GET with a gesture for the return URL,
        // the request the WebView would make when the link is followed.
        client.shouldInterceptRequest(web, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(back); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        });
        assertTrue(pay.isFinishing());
        // The screen finishes with result code 1, and receiveResult passes that code and the
        // result intent to the app as if the screen had closed.
        assertEquals(1, shadowOf(pay).getResultCode());
        shadowOf(activity).receiveResult(started.intent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        idle();
        return p;
    }

    @Test
    public void withdrawalWithinTheAvailableAmountIsListedAndAnOverdrawRefused() throws Exception {
        login("demo", "demo123");
        openMenu(14);
        WithdrawalFragment menu = waitForScreen(WithdrawalFragment.class);
        tapRow(menu.listView, menu.items, "Cash Withdrawal");
        final CashWithdrawalFragment form = waitForScreen(CashWithdrawalFragment.class);
        waitFor("the banks and the available amount", new Callable<Boolean>() {
            public Boolean call() { return form.bankList.size() > 0 && form.availWithdrawText.getText().length() > 0; }
        });
        // The stub's available amount is 20000.00, which the steps below test against.
        assertEquals("20000.00", form.availWithdrawText.getText().toString());
        form.withdrawalTypeSpinner.performClick();
        idle();
        // The IBG type takes a bank and an account number, filled next from the first bank the
        // server listed.
        pick(form.withdrawalTypeDialog, "WITHDRAWAL AS IBG");
        String bank = form.bankList.get(0)[0];
        form.bankSpinner.performClick();
        idle();
        pick(form.bankDialog, bank);
        form.bankAccEdit.setText("123-456");
        // a lone decimal point is no amount: refused, and the button comes back
        form.amountEdit.setText(".");
        form.submitButton.performClick();
        idle();
        assertEquals("Withdrawal Amount must be more than RM0.00!", form.progressDialog.message);
        // After the refusal the submit button is visible again, so the form can be sent once more.
        assertEquals(View.VISIBLE, form.submitButton.getVisibility());
        form.progressDialog.okButton.performClick();
        form.amountEdit.setText("20000.01");
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        form.submitButton.performClick();
        // 20000.01 is one cent over the available amount; the refusal is polled, and nothing is
        // recorded.
        waitFor("the refusal", new Callable<Boolean>() {
            public Boolean call() { return form.progressDialog != null && form.progressDialog.isShowing(); }
        });
        assertEquals("Amount exceeds the available trust amount of RM 20000.00.", form.progressDialog.message);
        assertTrue(server.state.payments.isEmpty());
        form.progressDialog.okButton.performClick();

        form.amountEdit.setText("500");
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        form.submitButton.performClick();
        waitFor("the submitted notice", new Callable<Boolean>() {
            public Boolean call() { return form.progressDialog.isShowing(); }
        });
        // 500 is within the available amount, so the withdrawal is accepted and listed.
        assertEquals("Submitted Successful", form.progressDialog.message);
        form.progressDialog.okButton.performClick();
        final CashWithdrawStatusListingFragment status = waitForScreen(CashWithdrawStatusListingFragment.class);
        waitFor("the status list", new Callable<Boolean>() {
            public Boolean call() { return status.mListView.getAdapter().getCount() == 1; }
        });
        StubState.Payment p = server.state.payments.get(0);
        // The status row puts the amount, the type and the stub's payment number on three lines.
        assertEquals("500.00\nIBG\n" + p.no, rowText(status.mListView, 0, R.id.h1row2));
    }

    /** A bought order of demo's first account, matched today, as the stub keeps it. */
    StubState.Order matchedOrder() {
        StubState.Order o = new StubState.Order();
        // The order number comes from the stub's counter for "O", and the tests repeat it in the
        // row titles.
        o.orderNo = server.state.nextNo("O");
        o.userId = "demo"; o.clientCode = "C1001"; o.branchCode = "001"; o.side = "B"; o.stockCode = "1155";
        // Quantity and price are set equal to the matched ones, so the order is fully matched: 100
        // × 8.6 gives the RM 860.00 the settlement row shows.
        o.qty = o.matchedQty = 100; o.price = o.matchedPrice = 8.6;
        o.status = StubState.MATCHED; o.date = server.state.tradeDate;
        // The order is added straight to the server's list before login, so the statements list it
        // when first loaded.
        server.state.orders.add(o);
        return o;
    }

    /** Taps a row's title, then waits for the downloaded PDF to be handed to a viewer. */
    void openPdf(ListView list, int position) throws Exception {
        // FileProvider's static cache may hold an earlier test's storage folder
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // The storage and camera permissions are granted so the download can write to external
        // storage without a prompt.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // The title view in a freshly built row is clicked, which starts the download and then the
        // viewer.
        list.getAdapter().getView(position, null, list).findViewById(R.id.title).performClick();
        waitFor("the PDF viewer", new Callable<Boolean>() {
            public Boolean call() { return shadowOf(activity).peekNextStartedActivity() != null; }
        });
        // The viewer intent's data ends with the file's name, which is looked up in the app's
        // folder under external storage.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        File pdf = new File(new File(Environment.getExternalStorageDirectory(), "MPLUSONINEPDF"), view.getData().getLastPathSegment());
        // The file must begin with the %PDF marker; ISO-8859-1 maps each byte to one character, so
        // any bytes can be read.
        assertTrue(pdf.getPath(), new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1).startsWith("%PDF"));
    }

    @Test
    public void clientSettlementListsTheStatementAndOpensIt() throws Exception {
        StubState.Order o = matchedOrder();
        login("demo", "demo123");
        openMenu(10);
        final ClientSettlementFragment settlement = waitForScreen(ClientSettlementFragment.class);
        waitFor("the statements", new Callable<Boolean>() {
            public Boolean call() { return settlement.listView.getAdapter() != null; }
        });
        assertEquals(1, settlement.listView.getAdapter().getCount());
        // The row title gives Purchase, the order number and the matched amount, 100 × 8.6 = RM
        // 860.00.
        assertEquals("Purchase " + o.orderNo + " RM 860.00", rowText(settlement.listView, 0, R.id.title));
        openPdf(settlement.listView, 0);
        // offline, the saved copy still opens
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        openPdf(settlement.listView, 0);
    }

    @Test
    public void contractNoteListedAndItsPdfOpens() throws Exception {
        StubState.Order o = matchedOrder();
        login("demo", "demo123");
        openMenu(11);
        final ContractNoteFragment notes = waitForScreen(ContractNoteFragment.class);
        waitFor("the notes", new Callable<Boolean>() {
            public Boolean call() { return notes.listView.getAdapter() != null; }
        });
        assertEquals(1, notes.listView.getAdapter().getCount());
        // The title gives Bought, the quantity, the stub's name for 1155 and the price to three
        // decimals, 8.600.
        assertEquals("Contract " + o.orderNo + " Bought 100 " + server.state.stock("1155").name + " @ 8.600",
                rowText(notes.listView, 0, R.id.title));
        openPdf(notes.listView, 0);
    }
}
