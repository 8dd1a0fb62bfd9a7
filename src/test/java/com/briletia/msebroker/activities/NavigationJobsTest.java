package com.briletia.msebroker.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import app.session.ResponseParser;
import app.ui.dialog.NoticeDialog;

import com.briletia.msebroker.activities.fragment.DashboardFragment;
import com.briletia.msebroker.activities.fragment.MarketSummaryFragment;
import com.briletia.msebroker.activities.fragment.MktSummaryDetailFragment;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** Back from a pushed screen, the session's idle timers, and a lost network. */
@RunWith(RobolectricTestRunner.class)
public class NavigationJobsTest extends JobTestSupport {

    @Test
    public void backFromTheSummaryDetailReturnsToTheSummary() throws Exception {
        login("demo", "demo123");
        waitForScreen(DashboardFragment.class);
        openMenu(3);
        final MarketSummaryFragment summary = waitForScreen(MarketSummaryFragment.class);
        waitFor("the boards", () -> summary.summaryModel != null && summary.summaryModel.getCount() == 4);
        View wholeMarket = summary.summaryModel.getView(0, null, summary.marketList);
        wholeMarket.findViewById(R.id.marketSuspend).performClick();
        waitForScreen(MktSummaryDetailFragment.class);
        // one back, though the screen was reached through the grid menu
        activity.onBackPressed();
        idle();
        assertSame(summary, topScreen());
        assertFalse(summary.isHidden());
        assertEquals(1, activity.fragmentStack.size());
    }

    @Test
    public void theFeedsSummaryKeepsTheSessionAndTwentySilentSecondsEndIt() throws Exception {
        login("demo", "demo123");
        waitForScreen(DashboardFragment.class);
        // 30 s on the app's clock with an "MS" every 10 s: still logged in
        for (int i = 0; i < 3; i++) {
            final int acks = acks();
            waitFor("an MS", () -> acks() > acks); // the app answers each MS with AC
            ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        }
        assertFalse(MainActivity.loggedOut);
        assertEquals(1, server.state.sessions.size());
        assertNull(activity.minuteWatcher); // no five-minute logout for a user in session
        // 21 s with no MS: the idle timer logs out
        ShadowLooper.idleMainLooper(21, TimeUnit.SECONDS);
        waitFor("the login screen", () -> loginScreen() != null);
        assertEquals(0, server.state.sessions.size());
    }

    @Test
    public void fiveMinutesAfterComingBackToTheAppEndTheSession() throws Exception {
        login("demo", "demo123");
        waitForScreen(DashboardFragment.class);
        // the user leaves the app and comes back: the five-minute watcher starts
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        activity.minuteWatcher.interrupt(); // its sleep ends as when the five minutes are up
        waitFor("the login screen", () -> loginScreen() != null);
        assertEquals(0, server.state.sessions.size());
        activity.minuteWatcher.pause(); // no second round after this test
    }

    /** Back in the app, the session reply names no feed: the session ends at the login screen. */
    @Test
    public void aSessionWithoutAFeedAddressEndsAtTheLoginScreen() throws Exception {
        login("demo", "demo123");
        waitForScreen(DashboardFragment.class);
        ResponseParser.getInstance(activity).getLoginData().smisWs = "";
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        waitFor("the login screen", () -> loginScreen() != null);
        assertEquals(0, server.state.sessions.size());
        activity.minuteWatcher.pause(); // no second round after this test
    }

    /** The system tells of a connectivity change with the network gone. */
    @Test
    public void losingTheNetworkShowsTheNotice() throws Exception {
        login("demo", "demo123");
        waitForScreen(DashboardFragment.class);
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(null);
        activity.getApplicationContext().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        NoticeDialog notice = AccountJobsTest.waitForDialog(NoticeDialog.class);
        assertEquals(activity.getString(R.string.no_network), AccountJobsTest.text(notice.messageView));
    }

    int acks() {
        int n = 0;
        synchronized (server.feed.received) {
            for (String m : server.feed.received) if (m.contains("\"mt\":\"AC\"")) n++;
        }
        return n;
    }
}
