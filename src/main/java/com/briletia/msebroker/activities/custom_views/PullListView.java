/*
 * Tracks a drag that begins while the list is at its top, grows the zero-height header to half the
 * finger's travel, and on a release past threshold sets refreshing and calls the listener. startY
 * is -1 whenever no pull is being tracked, pullDistance always equals the header height last set,
 * and refreshing blocks new pulls until onRefreshComplete.
 */
package com.briletia.msebroker.activities.custom_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.briletia.msebroker.activities.R;

/**
 * A ListView with pull-to-refresh: dragging down from the top of the list past the threshold and
 * letting go calls the listener once, and the list shows it is refreshing until
 * onRefreshComplete. The pull header is the list's header view, so rows start at position 1.
 */
public class PullListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    public OnRefreshListener refreshListener;
    public boolean refreshing = false;
    public float startY = -1;
    public int pullDistance = 0;
    public final int threshold;
    public final int basePaddingTop;
    public final TextView header;

    public PullListView(Context context) {
        this(context, null);
    }

    public PullListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // 60dp: at density 3 the header needs 180 px, so the finger has to travel 360 px.
        threshold = (int) (60 * density);
        // Saved so atTop measures the first row against the list's own top padding.
        basePaddingTop = getPaddingTop();
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setTextColor(getResources().getColor(R.color.pull_text_color));
        header.setHeight(0);
        // The header is not selectable and carries no data.
        addHeaderView(header, null, false);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    /** Ends the refreshing state and gives the list its place back. */
    public void onRefreshComplete() {
        refreshing = false;
        setPull(0);
    }

    public boolean atTop() {
        // An empty list counts as being at the top, so it can still be pulled.
        return getChildCount() == 0
                || (getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= basePaddingTop);
    }

    public void setPull(int distance) {
        pullDistance = distance;
        header.setHeight(distance);
        header.setText(refreshing ? R.string.pull_refreshing
                : distance >= threshold ? R.string.pull_release : R.string.pull_to_refresh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A down press while scrolled or while refreshing starts no pull.
                startY = atTop() && !refreshing ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag that began mid-list turns into a pull once the list reaches its top,
                // measured from that point.
                if (startY < 0 && atTop() && !refreshing) {
                    startY = ev.getY();
                }
                if (startY >= 0) {
                    // Half the finger's travel: a 300 px drag gives a 150 px header.
                    int distance = (int) ((ev.getY() - startY) / 2);
                    if (distance > 0) {
                        setPull(distance);
                        // Consuming the move keeps the list from scrolling while the header grows.
                        return true;
                    }
                    setPull(0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A cancel never starts a refresh, even past the threshold.
                boolean release = startY >= 0 && pullDistance >= threshold && ev.getAction() == MotionEvent.ACTION_UP;
                startY = -1;
                if (release) {
                    refreshing = true;
                    // The header stays at threshold height showing the refreshing text until
                    // onRefreshComplete.
                    setPull(threshold);
                    if (refreshListener != null) {
                        refreshListener.onRefresh();
                    }
                    return true;
                }
                // A short pull snaps back without refreshing.
                if (pullDistance > 0 && !refreshing) {
                    setPull(0);
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }
}
