/*
 * Turns the shared accelerometer-based ShakeDetector's landscape and portrait readings into
 * switching the top stock or indices fragment into and out of a full-screen landscape chart. It
 * also shows or hides the floating menu according to the stored menu style and the gridMenuOpen,
 * inSearchMode and floatingEnabled flags. onCreate fetches the session, prefs and shared detector
 * and builds this activity's handler. onResume then installs that handler as the detector's
 * callback and registers the listener, while onPause and onDestroy unregister it. The orientation
 * handlers and the permission result cast this activity to MainActivity and read its
 * fragmentStack.
 */
package com.briletia.msebroker.activities;

import shared.ui.platform.permissions.PermissionHelper;
import app.util.DateFormatter;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;

import app.payment.AppSession;
import app.request.chart.ChartQuote;
import app.session2.SessionPrefs;
import app.ui.listeners.ScrollToEndRunnable;
import app.services.system.startup.lifecycle.ActivityLifecycleHelper;
import sensor.ShakeDetector;

import com.briletia.msebroker.activities.R;
import com.briletia.msebroker.activities.custom_views.grid_menu.GridMenuFragment;
import com.briletia.msebroker.activities.fragment.IndicesFragment;
import com.briletia.msebroker.activities.fragment.OfflineDepositFragment;
import com.briletia.msebroker.activities.fragment.StockFragment;

public abstract class BaseActivity extends FragmentActivity implements ActivityLifecycleHelper.ActivityLifecycleListener {
    public GridMenuFragment gridMenuFragment;
    public SessionPrefs prefs;
    public AppSession session;
    public ShakeDetector orientationSensor;
    /**
     * Kept so onResume can reinstall this activity's handler on the shared detector, and onDestroy
     * can tell whether the detector still belongs to this activity.
     */
    private ShakeHandler shakeHandler;
    /**
     * While true, onResume and onPause leave the floating menu alone, and onLandscape ignores
     * landscape readings.
     */
    public boolean gridMenuOpen = false;
    public boolean inSearchMode = false;


    /**
     * Recomputed on every onResume: false for the classic menu style and true for any other style.
     */
    public boolean floatingEnabled = false;

    /** ShakeDetector's callback: a reading along the side axis means landscape, along the vertical one portrait. */
    public interface ShakeHandler extends ShakeDetector.ShakeCallback {
        void onLandscape();

        void onPortrait();
    }

    /**
     * Acts only when the stored style is the floating option and DateFormatter.floatingMenu
     * exists; otherwise the call does nothing.
     */
    public void setFloatingVisible(boolean visible) {
        if (prefs == null)
            prefs = SessionPrefs.getInstance(this);

        if (prefs.getMenuStyle().equals(getString(R.string.floating_opt))) {
            if (DateFormatter.floatingMenu != null)
                DateFormatter.floatingMenu.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept across calls; the session is only fetched when none is held yet.
        if (session == null)
            session = AppSession.getInstance();

        prefs = SessionPrefs.getInstance(this);

        // One shared detector serves every activity; each onCreate and onResume replaces its
        // callback, so the most recently resumed activity gets the orientation events.
        if (ShakeDetector.instance == null)
            ShakeDetector.instance = new ShakeDetector(this);
        orientationSensor = ShakeDetector.instance;

        // Switches the chart screens between landscape and portrait
        orientationSensor.callback = shakeHandler = new ShakeHandler() {
            @Override
            public void onLandscape() {
                MainActivity activity = (MainActivity) BaseActivity.this;

                try {
                    // Only the top of the fragment stack decides; an empty or null stack leaves
                    // the orientation unchanged.
                    if (activity.fragmentStack != null && activity.fragmentStack.size() > 0) {
                        android.support.v4.app.Fragment fragment = activity.fragmentStack.lastElement();

                        if (fragment instanceof StockFragment) {
                            final StockFragment f = (StockFragment) fragment;
                            // A stock fragment switches only on page 4, the same page onPortrait
                            // restores on the way back.
                            if (f.getCurrentPage() != 4)
                                return;

                            if (gridMenuOpen)
                                return;

                            String code = (f.stockInfo != null) ? f.stockInfo.stockCode : null;
                            // fullScreenMode blocks re-entry, so repeated landscape readings while
                            // already full screen do nothing.
                            if (code == null || activity.fullScreenMode)
                                return;

                            activity.fullScreenMode = true;
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

                            ChartQuote quote = f.buildOrderParams();

                            // Adding FLAG_FULLSCREEN and clearing FLAG_FORCE_NOT_FULLSCREEN hides
                            // the status bar; onPortrait reverses both flags.
                            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

                            activity.showFullScreenStock(quote);

                            if (activity.prefs == null)
                                activity.prefs = SessionPrefs.getInstance(activity);

                            // With the classic style this returns before the floating menu is
                            // hidden below; any other style falls through to hide it.
                            if (activity.prefs.getMenuStyle().equals(activity.getString(R.string.classic_opt)))
                                return;

                        } else if (fragment instanceof IndicesFragment) {
                            final IndicesFragment f = (IndicesFragment) fragment;
                            // Unlike the stock branch, indices need no particular page or code;
                            // only the full-screen and grid-menu flags gate the switch.
                            if (activity.fullScreenMode)
                                return;

                            if (gridMenuOpen)
                                return;

                            activity.fullScreenMode = true;
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

                            ChartQuote quote = f.createChartData();

                            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

                            activity.showFullScreenChart(quote);

                            if (activity.prefs == null)
                                activity.prefs = SessionPrefs.getInstance(activity);

                            if (activity.prefs.getMenuStyle().equals(activity.getString(R.string.classic_opt)))
                                return;
                        } else
                            return;


                        // Reached only from the stock or indices branch when the menu style is not
                        // classic.
                        activity.setFloatingVisible(false);
                    }
                } catch (Exception ex) {
                    // Any failure, including the cast to MainActivity, is only printed, so the
                    // reading is dropped.
                    ex.printStackTrace();
                }
            }

            @Override
            public void onPortrait() {
                MainActivity activity = (MainActivity) BaseActivity.this;

                try {
                    // Portrait undoes only a switch that onLandscape made; otherwise nothing
                    // changes.
                    if (!activity.fullScreenMode)
                        return;

                    activity.fullScreenMode = false;

                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

                    if (activity.prefs == null)
                        activity.prefs = SessionPrefs.getInstance(activity);

                    // setFloatingVisible itself acts only in the floating style, so with another
                    // non-classic style this call has no visible effect.
                    if (!activity.prefs.getMenuStyle()
                            .equals(activity.getString(R.string.classic_opt)))
                        activity.setFloatingVisible(true);

                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                    // Pops the top fragment before the stack is checked again for the stock screen
                    // beneath it.
                    activity.popFragment(false);

                    if (activity.fragmentStack != null && activity.fragmentStack.size() > 0) {
                        android.support.v4.app.Fragment fragment = activity.fragmentStack.lastElement();

                        if (fragment instanceof StockFragment) {
                            StockFragment f = (StockFragment) fragment;
                            // Returns the stock fragment to page 4, the page landscape required,
                            // then scrolls its tab strip 100 ms later.
                            if (f.pager != null)
                                f.pager.setCurrentItem(4);

                            if (f.tabStrip != null) {
                                f.tabStrip.postDelayed(new ScrollToEndRunnable(f), 100);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        ActivityLifecycleHelper.register(this, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Hides the floating menu on destroy whatever the flags say.
        DateFormatter.hideFloatingMenu(this);
        // Listening is registered in onResume, so it is stopped at pause, and at destroy unless
        // another activity has taken the shared detector since.
        if (orientationSensor != null && orientationSensor.callback == shakeHandler) {
            orientationSensor.sensorManager.unregisterListener(orientationSensor.listener);
            orientationSensor.callback = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Mirrors the condition under which onResume showed the menu.
        if (!gridMenuOpen && !inSearchMode && floatingEnabled)
            DateFormatter.hideFloatingMenu(this);

        // Listening stops on every pause regardless of who owns the callback; onResume registers
        // it again.
        if (orientationSensor != null)
            orientationSensor.sensorManager.unregisterListener(orientationSensor.listener);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {

            // Matches the request code used by checkPermissions.
            case 200:

                // The request may have been interrupted, leaving the results empty
                if (grantResults.length < 3)
                    break;

                // Index 2 is CAMERA, following the order of the array requested in
                // checkPermissions; the camera opens only when the top fragment is an
                // OfflineDepositFragment.
                if (grantResults[2] == PackageManager.PERMISSION_GRANTED) {

                    MainActivity activity = (MainActivity) this;

                    if (activity.fragmentStack.lastElement() instanceof OfflineDepositFragment) {
                        OfflineDepositFragment offlineDepositFragment = (OfflineDepositFragment) activity.fragmentStack.lastElement();
                        offlineDepositFragment.openCamera();
                    }
                } else {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    }
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (prefs == null)
            prefs = SessionPrefs.getInstance(this);

        // Classic style disables the floating menu; every other style enables it.
        if (prefs.getMenuStyle().equals(getString(R.string.classic_opt))) {
            floatingEnabled = false;
        } else {
            floatingEnabled = true;
        }

        if (!gridMenuOpen && !inSearchMode && floatingEnabled)
            DateFormatter.showFloatingMenu(this);

        if (orientationSensor != null) {
            // Reclaims the shared detector for this activity and listens to the default
            // accelerometer at normal delay.
            orientationSensor.callback = shakeHandler;
            SensorManager sensorManager = orientationSensor.sensorManager;
            sensorManager.registerListener(orientationSensor.listener,
                    sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public abstract void toggleGridMenu();

    /**
     * Returns true only when storage write, storage read and camera are all granted; otherwise it
     * requests all three under code 200 and returns false, and the answer arrives in
     * onRequestPermissionsResult.
     */
    public boolean checkPermissions() {
        if (PermissionHelper.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
                || PermissionHelper.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
                || PermissionHelper.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA},
                    200);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Ignored unless the style is floating, and the next onResume recomputes floatingEnabled from
     * the style anyway.
     */
    public void setFloatingEnabled(boolean enabled) {
        if (prefs == null)
            prefs = SessionPrefs.getInstance(this);

        if (prefs.getMenuStyle().equals(getString(R.string.floating_opt))) {
            floatingEnabled = enabled;
        }
    }

    /**
     * Hides the menu only when floatingEnabled is set, without changing the flag.
     */
    public void releaseFloating() {
        if (floatingEnabled)
            DateFormatter.hideFloatingMenu(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }
}
