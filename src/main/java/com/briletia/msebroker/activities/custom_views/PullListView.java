package com.briletia.msebroker.activities.custom_views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import com.briletia.msebroker.activities.R;

/**
 * A ListView with pull-to-refresh: dragging down from the top of the list past the threshold and
 * letting go calls the listener once, and the list shows it is refreshing until
 * onRefreshComplete.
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
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PullListView(Context context) {
        this(context, null);
    }

    public PullListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        threshold = (int) (60 * density);
        basePaddingTop = getPaddingTop();
        textPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(getResources().getColor(R.color.pull_text_color));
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
        return getChildCount() == 0
                || (getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= basePaddingTop);
    }

    public void setPull(int distance) {
        pullDistance = distance;
        setPadding(getPaddingLeft(), basePaddingTop + distance, getPaddingRight(), getPaddingBottom());
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startY = atTop() && !refreshing ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (startY < 0 && atTop() && !refreshing) {
                    startY = ev.getY();
                }
                if (startY >= 0) {
                    int distance = (int) ((ev.getY() - startY) / 2);
                    if (distance > 0) {
                        setPull(distance);
                        return true;
                    }
                    setPull(0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean release = startY >= 0 && pullDistance >= threshold && ev.getAction() == MotionEvent.ACTION_UP;
                startY = -1;
                if (release) {
                    refreshing = true;
                    setPull(threshold);
                    if (refreshListener != null) {
                        refreshListener.onRefresh();
                    }
                    return true;
                }
                if (pullDistance > 0) {
                    setPull(0);
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (pullDistance > 0) {
            int text = refreshing ? R.string.pull_refreshing
                    : pullDistance >= threshold ? R.string.pull_release : R.string.pull_to_refresh;
            canvas.drawText(getContext().getString(text), getWidth() / 2f,
                    basePaddingTop + pullDistance / 2f + textPaint.getTextSize() / 3f, textPaint);
        }
    }
}
