/*
 * Robolectric test that adds a GridMenuFragment to an activity's content view. It checks that a
 * click on the fragment's root view calls the dismiss listener once and passes no position to the
 * grid listener.
 */
package com.briletia.msebroker.activities.custom_views.grid_menu;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GridMenuViewsTest {

    /** A tap on the scrim only closes the menu. */
    @Test
    public void aScrimTapClosesTheMenu() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GridMenuFragment menu = new GridMenuFragment();
        final List<Integer> positions = new ArrayList<>();
        final int[] dismissals = {0};
        // Both listeners are set as fields before the fragment is added, so they are in place when
        // its view is built.
        menu.gridMenuListener = new GridMenuFragment.GridMenuListener() {
            @Override public void onGridMenuListener(int position) { positions.add(position); }
        };
        menu.dismissListener = new GridMenuFragment.DismissListener() {
            @Override public void onDismissListener() { dismissals[0]++; }
        };
        // commitNow builds the fragment's view synchronously, so getView() below already returns
        // it.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, menu).commitNow();

        menu.getView().performClick();
        assertEquals(0, positions.size());
        assertEquals(1, dismissals[0]);
    }
}
