/*
 * Checks the first screen the app shows and a full login and logout against the stub server that
 * JobTestSupport starts before each test. The first test reads the state right after setup. The
 * second logs in, waits for the dashboard's pager to fill from the feed, then confirms logout and
 * checks that the socket session and the screen stack are gone.
 */
package com.briletia.msebroker.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;

import app.request.WebSocketManager;
import app.ui.adapter.MarketPagerAdapter;

import com.briletia.msebroker.activities.fragment.DashboardFragment;
import com.briletia.msebroker.activities.fragment.LoginFragment;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest extends JobTestSupport {

    @Test
    public void startShowsTheLoginScreen() {
        Fragment login = loginScreen();
        assertTrue(login instanceof LoginFragment);
        assertTrue(login.isVisible());
        // The login fragment's root view's parent is the container it was added to, so its id
        // shows which frame holds it.
        assertEquals(R.id.login_frame, ((View) login.getView().getParent()).getId());
        // Logged out: nothing on the screen stack, the toolbar hidden under the login screen.
        assertEquals(0, activity.fragmentStack.size());
        assertEquals(View.GONE, activity.toolbar.getVisibility());
    }

    /**
     * A login opens the socket session; once it is open the login screen gives way to the
     * dashboard, which shows the feed's market summary. The menu's logout, confirmed, closes the
     * socket and brings the login screen back.
     */
    @Test
    public void loginShowsTheDashboardAndLogoutTheLoginScreen() throws Exception {
        login("demo", "demo123");
        // login() returns once the dashboard has replaced the login screen; the socket flag is
        // read only after that.
        assertTrue(WebSocketManager.getInstance(activity).connected);
        assertTrue(topScreen() instanceof DashboardFragment);
        assertEquals(View.VISIBLE, activity.toolbar.getVisibility());
        assertEquals(activity.getString(R.string.dashboard), activity.titleView.getText().toString());
        assertFalse(MainActivity.loggedOut);
        // The pager's summary page can still be null and its text empty when the dashboard
        // appears, so the adapter is held and polled until both feed values have arrived.
        final MarketPagerAdapter pages = ((DashboardFragment) topScreen()).pagerAdapter;
        waitFor("the market summary and the index", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pages.mktSummaryFragment != null && "Whole Market".equals(pages.mktSummaryFragment.nameView.getText().toString())
                        && "FBM KLCI".equals(pages.indicesFragment.nameText.getText().toString());
            }
        });
        assertEquals("1", pages.mktSummaryFragment.suspendValueView.getText().toString());

        // Switching to tab 16 raises the confirm dialog, and the logout only goes ahead through
        // its positive button.
        activity.switchTab(16);
        idle();
        activity.confirmDialog.positiveButton.performClick();
        waitFor("the login screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return loginScreen() != null;
            }
        });
        assertTrue(MainActivity.loggedOut);
        assertTrue(activity.fragmentStack.isEmpty());
        assertFalse(WebSocketManager.getInstance(activity).connected);
    }
}
