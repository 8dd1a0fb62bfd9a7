/*
 * Drives whole account flows through the activity and the server that JobTestSupport provides.
 * Each test logs in or starts from the login screen, opens a menu entry by number, and checks
 * screens, dialogs, toasts and the server's recorded state. Results that follow a click are
 * awaited through waitFor before any assertion. Static helpers wait on the latest dialog or toast
 * and tap a list row found by its text.
 */
package com.briletia.msebroker.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ListView;
import android.widget.TextView;

import app.ui.dialog.ChangePasswordDialog;
import app.ui.dialog.ForgotPasswordDialog;
import app.ui.dialog.NoticeDialog;
import app.util.DateFormatter;

import com.briletia.msebroker.activities.fragment.AccSummaryFragment;
import com.briletia.msebroker.activities.fragment.LoginFragment;
import com.briletia.msebroker.activities.fragment.MessageFragment;
import com.briletia.msebroker.activities.fragment.MsgDetailFragment;
import com.briletia.msebroker.activities.fragment.NewListingFragment;
import com.briletia.msebroker.activities.fragment.NewsDetailFragment;
import com.briletia.msebroker.activities.fragment.NewsFragment;
import com.briletia.msebroker.activities.fragment.SettingsFragment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends JobTestSupport {

    static String text(TextView v) {
        return v.getText().toString();
    }

    /** Waits for a dialog of this class to be the latest shown. */
    @SuppressWarnings("unchecked")
    static <T extends Dialog> T waitForDialog(final Class<T> type) throws Exception {
        // Both the type and isShowing are checked, so a dismissed dialog of the same class from an
        // earlier step cannot satisfy the wait.
        waitFor(type.getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        // The unchecked cast matches the isInstance test in the wait condition.
        return (T) ShadowDialog.getLatestDialog();
    }

    static void waitForToast(final String message) throws Exception {
        waitFor("the toast " + message, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // message is the receiver, so a null latest toast yields false rather than an
                // exception.
                return message.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Taps the row on screen whose view of this id shows this text. */
    static void tapRowShowing(ListView list, int id, String shown) {
        // Only rows laid out on screen are searched; getPositionForView turns the row into its
        // adapter position, which differs from the child index once the list scrolls.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i), v = row.findViewById(id);
            if (v != null && text((TextView) v).equals(shown)) {
                list.performItemClick(row, list.getPositionForView(row), 0);
                return;
            }
        }
        throw new AssertionError("no row shows " + shown);
    }

    /** The floating menu button is on screen in place of the menu icon. */
    void waitForFloatingMenu() throws Exception {
        waitFor("the floating menu", () -> DateFormatter.floatingMenu != null && DateFormatter.floatingMenu.isShown());
        assertEquals(View.GONE, activity.menuIcon.getVisibility());
    }

    @Test
    public void aWrongPasswordIsRefusedOnTheLoginScreen() throws Exception {
        typeLogin("demo", "");
        NoticeDialog empty = waitForDialog(NoticeDialog.class);
        assertEquals(activity.getString(R.string.empty_userid_password), text(empty.messageView));
        // The server's received log doubles as the failure message; the absence of "dopwd" shows
        // the empty password was refused before any request with that text went out.
        assertTrue(server.trading.received.toString(), !server.trading.received.toString().contains("dopwd"));
        // Dismissing the first notice keeps it from satisfying the next waitForDialog.
        empty.okButton.performClick();
        typeLogin("demo", "wrong");
        NoticeDialog notice = waitForDialog(NoticeDialog.class);
        assertEquals("Invalid User ID or Password.", text(notice.messageView));
        assertTrue(loginScreen() instanceof LoginFragment);
        // The failed login leaves the password field empty.
        assertEquals("", text(((LoginFragment) loginScreen()).passwordField));
    }

    @Test
    public void newsListsTheStubsNewsAndOpensOne() throws Exception {
        login("demo", "demo123");
        openMenu(9);
        NewsFragment news = waitForScreen(NewsFragment.class);
        // The listing page is the news screen's first child fragment; it is final so the wait
        // condition can read it.
        final NewListingFragment page = (NewListingFragment) news.getChildFragmentManager().getFragments().get(0);
        waitFor("the news list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return page.adapter != null && page.adapter.items != null && page.adapter.items.size() == 2;
            }
        });
        assertEquals("RIVERBANK announces quarterly results", page.adapter.items.get(0).getString(activity.getString(R.string.key_title)));
        // Rows are found by their shown name, not their position, so the test does not rely on
        // list order; this row's detail URL carries id N2.
        tapRowShowing(page.listView, R.id.stock_news_item_stock_name, "SUNPOWER");
        NewsDetailFragment detail = waitForScreen(NewsDetailFragment.class);
        assertTrue(detail.detailUrl, detail.detailUrl.endsWith("getMasaNewsDetail.aspx?id=N2&theme=0"));
        // The WebView must actually have loaded the URL the fragment holds.
        assertEquals(detail.detailUrl, Shadows.shadowOf(detail.webView).getLastLoadedUrl());
        activity.onBackPressed();
        // Idling after back lets the pop finish before the list is searched again.
        idle();
        tapRowShowing(page.listView, R.id.stock_news_item_stock_name, "RIVERBANK");
        assertTrue(waitForScreen(NewsDetailFragment.class).detailUrl.endsWith("?id=N1&theme=0"));
    }

    @Test
    public void messagesListTheStubsMessagesAndOpenOne() throws Exception {
        login("demo", "demo123");
        openMenu(12);
        final MessageFragment messages = waitForScreen(MessageFragment.class);
        waitFor("the messages", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return messages.messages != null && messages.messageListView.getAdapter() != null;
            }
        });
        assertEquals(2, messages.messageListView.getAdapter().getCount());
        // Position 1 is the second message; the view argument is null.
        messages.messageListView.performItemClick(null, 1, 1);
        final MsgDetailFragment detail = waitForScreen(MsgDetailFragment.class);
        waitFor("the message", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wait is on the message text itself, which may fill in after the screen
                // appears.
                return text(detail.messageLabel).length() > 0;
            }
        });
        assertEquals("Welcome to mobile trading", text(detail.titleLabel));
        assertEquals("Thank you for trading with us.", text(detail.messageLabel));
    }

    /**
     * A wrong current password is refused; the new one then logs in and the old one is refused.
     * The floating menu style picked here is on screen at once and after the next login.
     */
    @Test
    public void settingsChangeThePassword() throws Exception {
        login("demo", "demo123");
        openMenu(15);
        SettingsFragment settings = waitForScreen(SettingsFragment.class);
        // The preference is looked up by its key string and its click handler is called directly.
        settings.onPreferenceClick(settings.findPreference(activity.getString(R.string.menu_styles)));
        MoneyJobsTest.pick(settings.listDialog, "Floating");
        waitForFloatingMenu();
        settings.onPreferenceClick(settings.findPreference(activity.getString(R.string.change_password)));
        ChangePasswordDialog dialog = waitForDialog(ChangePasswordDialog.class);
        dialog.currentPassword.setText("not-it");
        dialog.newPassword.setText("new-pw-1");
        dialog.confirmPassword.setText("new-pw-1");
        dialog.okButton.performClick();
        // The same dialog and fields are reused for the retry with the right password.
        waitForToast("Invalid old password.");
        dialog.currentPassword.setText("demo123");
        // Advances the main looper two seconds and runs whatever falls due before the second
        // click.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        dialog.okButton.performClick();
        waitForToast(activity.getString(R.string.chg_pwd_success));
        // The server's stored password must now be the new one.
        assertEquals("new-pw-1", server.state.user("demo").password);

        // Tab 16 raises the activity's confirmation dialog; confirming it leads back to the login
        // screen, which is awaited.
        activity.switchTab(16);
        idle();
        activity.confirmDialog.positiveButton.performClick();
        waitFor("the login screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return loginScreen() != null;
            }
        });
        typeLogin("demo", "demo123");
        // After the change the old password is refused.
        assertEquals("Invalid User ID or Password.", text(waitForDialog(NoticeDialog.class).messageView));
        login("demo", "new-pw-1");
        waitForFloatingMenu();
    }

    @Test
    public void forgotPasswordAsksTheQuestionAndSetsANewPassword() throws Exception {
        TextView link = ((LoginFragment) loginScreen()).forgotPasswordText;
        ((Spannable) link.getText()).getSpans(0, 1, ClickableSpan.class)[0].onClick(link);
        ForgotPasswordDialog dialog = waitForDialog(ForgotPasswordDialog.class);
        dialog.icInput.setText("000000-00-0000");
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        dialog.okButton.performClick();
        waitForToast("IC Number / Passport No. not found.");

        dialog.icInput.setText("900101-01-1234");
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        dialog.okButton.performClick();
        final ForgotPasswordDialog step = dialog;
        waitFor("the security question", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The second step counts as shown once its layout is VISIBLE, which happens after
                // the IC number is accepted.
                return step.stepTwoLayout.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("Name of your first school?", text(dialog.questionView));
        dialog.answerInput.setText("Hillside");
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        dialog.okButton.performClick();
        // A wrong answer gives a toast, and the same dialog then takes the corrected answer.
        waitForToast("Incorrect answer.");
        dialog.answerInput.setText("Riverside");
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        dialog.okButton.performClick();
        ChangePasswordDialog change = waitForDialog(ChangePasswordDialog.class);
        // The change dialog opens with "demo" already in its current-password field.
        assertEquals("demo", text(change.currentPassword));
        change.newPassword.setText("fresh-pw");
        change.confirmPassword.setText("fresh-pw");
        change.okButton.performClick();
        waitForToast(activity.getString(R.string.chg_pwd_success));
        assertEquals("fresh-pw", server.state.user("demo").password);
    }

    /** The page is the stub's, for the selected account's branch, with the login's session cookie. */
    @Test
    public void accountSummaryLoadsTheAccountPage() throws Exception {
        // on a device the WebView provider allows CookieSyncManager.getInstance(); Robolectric's
        // shadow wants createInstance first
        CookieSyncManager.createInstance(activity);
        login("demo", "demo123");
        openMenu(8);
        AccSummaryFragment summary = waitForScreen(AccSummaryFragment.class);
        idle();
        // An identity check: after idling, the summary must be the top screen, not merely have
        // been created.
        assertTrue(topScreen() == summary);
        String url = Shadows.shadowOf(summary.webView).getLastLoadedUrl();
        // The URL carries branch code 001 and the user id demo.
        assertTrue(url, url.endsWith("getAcctSummary.aspx?brchcode=001&usrid=demo"));
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        // HttpURLConnection does not consult CookieManager, so the cookie stored there is copied
        // into the request header by hand.
        page.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(url));
        try (Scanner in = new Scanner(page.getInputStream(), "UTF-8")) {
            // The "\\A" delimiter makes the Scanner return the whole body as one token.
            assertTrue(in.useDelimiter("\\A").next().contains("<td>C1001</td><td>Demo Trader</td>"));
        }
    }
}
