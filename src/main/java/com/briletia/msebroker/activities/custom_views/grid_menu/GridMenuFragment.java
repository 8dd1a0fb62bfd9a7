/*
 * Builds a grid from menuItems when the view is created, scaling MenuStyle's dp margins and
 * padding by the screen density. menuItems is read only in onCreateView, so it must be filled
 * before the view is created. Closing only calls dismissListener; removing the fragment is left to
 * that listener. The hosts set the listener fields directly.
 */
package com.briletia.msebroker.activities.custom_views.grid_menu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import app.ui.menu.GridMenuItem;
import app.ui.menu.MenuAdapter;
import app.ui.menu.MenuStyle;

import com.briletia.msebroker.activities.R;

import java.util.ArrayList;

/**
 * The menu of the screens, as a grid over a scrim. A tap on the item at position p reports p to
 * gridMenuListener and closes the menu; a tap on the scrim only closes it.
 */
public class GridMenuFragment extends Fragment {

    public interface GridMenuListener {
        void onGridMenuListener(int position);
    }

    public interface DismissListener {
        void onDismissListener();
    }

    public static GridMenuFragment instance;

    public ArrayList<GridMenuItem> menuItems = new ArrayList<>();
    public GridMenuListener gridMenuListener;
    public DismissListener dismissListener;
    public GridView gridView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.grid_menu, container, false);
        // The root is the scrim; a click on it closes the menu, while taps on grid items come
        // through the item listener instead.
        root.setBackgroundColor(MenuStyle.scrimColor);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        float density = getResources().getDisplayMetrics().density;
        gridView = (GridView) root.findViewById(R.id.grid_menu);
        // dp to pixels: a margin of 8 at density 2 gives 16 px.
        gridView.setHorizontalSpacing((int) (MenuStyle.marginDp * density));
        gridView.setVerticalSpacing((int) (MenuStyle.marginDp * density));
        int padding = (int) (MenuStyle.paddingDp * density);
        gridView.setPadding(padding, padding, padding, padding);
        MenuAdapter adapter = new MenuAdapter(getActivity());
        // Items are read once here, so later edits to menuItems appear only when the view is
        // created again.
        adapter.addAll(menuItems);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onItemSelected(position);
            }
        });
        return root;
    }

    public void onItemSelected(int position) {
        if (gridMenuListener != null) {
            gridMenuListener.onGridMenuListener(position);
        }
        dismiss();
    }

    public void dismiss() {
        // Without a dismissListener, closing does nothing.
        if (dismissListener != null) {
            dismissListener.onDismissListener();
        }
    }
}
