/*
 * Shows VISIBLE_ITEMS rows centred on currentItem and rebuilds every child view from the adapter
 * whenever the item or the data changes; data changes arrive through dataObserver. Every touch is
 * taken from the children and from the parent, and vertical drags are turned into whole-row steps
 * for scrollBy, which clamps the index and reports the old and new index to changingListeners.
 */
package com.briletia.msebroker.activities.custom_views.antistatic.spinnerwheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import app.ui.wheel.listener.WheelListener;
import app.widget.picker.adapters.ListPickerAdapter;

import java.util.LinkedList;
import java.util.List;

/**
 * A vertical wheel showing the current item between its neighbours. Dragging moves it one item
 * per row height and tells changingListeners; setCurrentItem moves it without telling them.
 */
public class AbstractWheel extends LinearLayout {

    /**
     * VISIBLE_ITEMS / 2 gives one row on each side; an odd count keeps the current item in the
     * middle row.
     */
    public static final int VISIBLE_ITEMS = 3;

    public ListPickerAdapter viewAdapter;
    public int currentItem = 0;
    public final List<WheelListener> changingListeners = new LinkedList<>();
    /**
     * Finger Y at the last whole step rather than at the last event, so partial moves add up.
     */
    public float lastY;

    public final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }

        @Override
        public void onInvalidated() {
            rebuild();
        }
    };

    public AbstractWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setViewAdapter(ListPickerAdapter adapter) {
        // The old adapter is unregistered so its changes stop rebuilding this wheel.
        if (viewAdapter != null) {
            viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        viewAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        rebuild();
    }

    public int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getPriceCount();
    }

    /** Out-of-range indexes (an empty list gives -1) are ignored. */
    public void setCurrentItem(int index) {
        if (index < 0 || index >= getItemsCount()) {
            return;
        }
        currentItem = index;
        rebuild();
    }

    public void rebuild() {
        removeAllViews();
        int count = getItemsCount();
        // Clamps after the data shrinks: 5 items with currentItem 7 gives 4, and no items gives 0.
        if (currentItem >= count) {
            currentItem = Math.max(0, count - 1);
        }
        for (int i = currentItem - VISIBLE_ITEMS / 2; i <= currentItem + VISIBLE_ITEMS / 2; i++) {
            // Positions outside the data get blank views so the current item stays in the middle:
            // with currentItem 0 the rows are blank, 0, 1.
            View row = (i >= 0 && i < count) ? viewAdapter.getView(i, null, this) : new View(getContext());
            row.setSelected(i == currentItem);
            row.setAlpha(i == currentItem ? 1f : 0.5f);
            // Zero height with weight 1 splits the wheel's height equally among the rows.
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Children never receive touches; every gesture is handled by onTouchEvent.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                // Stops enclosing scroll views from taking the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // The floor of 1 avoids dividing by zero before the wheel has a height.
                float rowHeight = Math.max(1f, getHeight() / (float) VISIBLE_ITEMS);
                // With height 300 a row is 100; a 250 px move upward gives 2 steps, lastY moves by
                // 200, and the remaining 50 counts towards the next step.
                int steps = (int) ((lastY - ev.getY()) / rowHeight);
                if (steps != 0) {
                    lastY -= steps * rowHeight;
                    scrollBy(steps);
                }
                return true;
            default:
                // Up and cancel let the parent intercept again.
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
        }
    }

    /** Moves by steps items (positive: down the list) and tells the listeners of a change. */
    public void scrollBy(int steps) {
        int old = currentItem;
        // With 10 items, currentItem 8 and 3 steps, next is 9; when the wheel is already clamped
        // at an end, next equals old and nothing is rebuilt or reported.
        int next = Math.max(0, Math.min(getItemsCount() - 1, currentItem + steps));
        if (next == old || next < 0) {
            return;
        }
        currentItem = next;
        rebuild();
        for (WheelListener listener : changingListeners) {
            listener.onChanged(this, old, next);
        }
    }
}
