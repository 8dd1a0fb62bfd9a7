package com.briletia.msebroker.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;

import app.request.WebSocketManager;
import app.session.ResponseParser;
import app.session2.SessionPrefs;

import com.briletia.msebroker.activities.fragment.LoginFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {

    @Before
    public void loggedOutStart() {
        // the app's singletons outlive an activity: each test starts logged out
        MainActivity.loggedOut = true;
        ResponseParser.instance = null;
        SessionPrefs.instance = null;
        WebSocketManager.instance = null;
    }

    static Fragment login(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentByTag("LoginTag");
    }

    @Test
    public void startShowsTheLoginScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        Fragment login = login(activity);
        assertNotNull(login);
        assertTrue(login instanceof LoginFragment);
        assertTrue(login.isVisible());
        assertEquals(R.id.login_frame, ((View) login.getView().getParent()).getId());
        // Logged out: nothing on the screen stack, the toolbar hidden under the login screen.
        assertEquals(0, activity.fragmentStack.size());
        assertEquals(View.GONE, activity.toolbar.getVisibility());
    }
}
