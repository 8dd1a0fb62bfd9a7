package com.briletia.msebroker.activities;

import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;

import app.request.WebSocketManager;
import app.session.ResponseParser;
import app.session2.SessionPrefs;
import app.session2.TimerHolder;

import com.briletia.msebroker.activities.fragment.LoginFragment;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import stubs.StubServer;

/**
 * Runs a job the way a user does: the app starts from MainActivity against the stub trading
 * server, logs in through the login screen and opens screens through the grid menu.
 */
public abstract class JobTestSupport {
    public StubServer server;
    public ActivityController<MainActivity> controller;
    public MainActivity activity;

    @Before
    public void startServerAndApp() throws Exception {
        // the app's singletons outlive an activity: each test starts logged out
        MainActivity.loggedOut = true;
        ResponseParser.instance = null;
        SessionPrefs.instance = null;
        WebSocketManager.instance = null;
        TimerHolder.instance = null;
        server = StubServer.start();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    @After
    public void stopServer() throws Exception {
        // the activity's polling threads end with it, before the next test's stub starts
        controller.pause().stop().destroy();
        WebSocketManager.getInstance(null).close();
        server.stop();
    }

    /** Runs the main looper until the condition holds, while replies arrive on other threads. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 150; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) return;
            Thread.sleep(100);
        }
        assertTrue("timed out waiting for " + what, condition.call());
    }

    public static void idle() {
        ShadowLooper.idleMainLooper();
    }

    public Fragment loginScreen() {
        return activity.getSupportFragmentManager().findFragmentByTag("LoginTag");
    }

    public Fragment topScreen() {
        return activity.fragmentStack == null || activity.fragmentStack.isEmpty() ? null : activity.fragmentStack.lastElement();
    }

    /** Types the user name and password into the login screen and taps login. */
    public void typeLogin(String user, String password) {
        LoginFragment login = (LoginFragment) loginScreen();
        login.userNameField.setText(user);
        login.passwordField.setText(password);
        // the login button ignores taps within its first second
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        login.loginButton.performClick();
    }

    /** Logs in and waits for the dashboard that follows the socket session. */
    public void login(String user, String password) throws Exception {
        typeLogin(user, password);
        waitFor("the first screen after login", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return topScreen() != null && loginScreen() == null;
            }
        });
    }

    /** Taps the menu icon, then the grid menu's item at this position. */
    public void openMenu(int position) {
        // the menu icon ignores taps within a second of the last one
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        activity.menuIcon.performClick();
        idle();
        activity.gridMenuFragment.gridView.performItemClick(null, position, position);
        idle();
    }

    /** Waits until the top screen is of this class, and returns it. */
    @SuppressWarnings("unchecked")
    public <T extends Fragment> T waitForScreen(final Class<T> type) throws Exception {
        waitFor(type.getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return type.isInstance(topScreen());
            }
        });
        return (T) topScreen();
    }
}
