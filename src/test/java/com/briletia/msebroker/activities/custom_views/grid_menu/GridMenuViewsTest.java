package com.briletia.msebroker.activities.custom_views.grid_menu;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;

import app.ui.menu.GridMenuItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GridMenuViewsTest {

    @Test
    public void eachItemTapReportsItsPositionAndClosesTheMenu() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GridMenuFragment menu = new GridMenuFragment();
        for (int i = 0; i < 17; i++) {
            menu.menuItems.add(new GridMenuItem("Item " + i, android.R.drawable.ic_menu_view));
        }
        final List<Integer> positions = new ArrayList<>();
        final int[] dismissals = {0};
        menu.gridMenuListener = new GridMenuFragment.GridMenuListener() {
            @Override public void onGridMenuListener(int position) { positions.add(position); }
        };
        menu.dismissListener = new GridMenuFragment.DismissListener() {
            @Override public void onDismissListener() { dismissals[0]++; }
        };
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, menu).commitNow();

        assertEquals(17, menu.gridView.getAdapter().getCount());
        List<Integer> expected = new ArrayList<>();
        for (int p = 0; p < 17; p++) {
            menu.gridView.performItemClick(null, p, p);
            expected.add(p);
        }
        assertEquals(expected, positions);
        assertEquals(17, dismissals[0]);

        // A tap on the scrim only closes the menu.
        menu.getView().performClick();
        assertEquals(17, positions.size());
        assertEquals(18, dismissals[0]);
    }
}
