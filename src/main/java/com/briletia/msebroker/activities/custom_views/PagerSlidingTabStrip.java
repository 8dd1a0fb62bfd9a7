/*
 * Shows one tab per ViewPager page in a horizontally scrolling strip and draws dividers and a
 * sliding underline over them. setViewPager hooks pageListener into the pager and builds the tabs
 * through notifyDataSetChanged. From then on, page scroll and selection events update
 * currentPosition and currentOffset, which onDraw reads to place the underline, and scrollToTab
 * keeps the selected tab centred. Each event is forwarded to delegatePageListener after the strip
 * has handled it. The caps, background, expand and add-button setters only affect tabs built
 * afterwards, so call them before setViewPager or before the next notifyDataSetChanged.
 */
package com.briletia.msebroker.activities.custom_views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briletia.msebroker.activities.R;

/**
 * Tabs over a ViewPager. The first child is a LinearLayout holding one TextView per page (the
 * screens colour them); a tap on a tab selects its page and the selected tab is underlined.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /** Receives a long-pressed tab's Integer index, or a String for the add button. */
    public interface TabSelectListener {
        void onTabSelected(Object selected);
    }

    public final LinearLayout tabsContainer;
    public ViewPager pager;
    public ViewPager.OnPageChangeListener delegatePageListener;
    /**
     * Index of the tab the underline starts from; together with currentOffset (0 up to 1, the
     * fraction of the way to the next tab) it places the underline between two tabs during a
     * swipe.
     */
    public int currentPosition = 0;
    public float currentOffset = 0f;
    public int textSize;
    public boolean allCaps = true;
    public int tabBackgroundResId = 0;
    public int dividerWidth;
    public boolean shouldExpand = false;
    public boolean addButton = false;
    public TabSelectListener tabSelectListener;
    public final Paint indicatorPaint = new Paint();
    public final Paint dividerPaint = new Paint();
    /**
     * Both are fixed at construction from the screen density, 3dp and 16dp: at density 3 they are
     * 9 and 48 px.
     */
    public final int indicatorHeight, tabPadding;

    /**
     * A single listener instance lets setViewPager remove it before adding it, so calling
     * setViewPager twice on the same pager does not register it twice.
     */
    public final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            currentPosition = position;
            currentOffset = positionOffset;
            // Redraws on every scroll step so the underline follows the finger.
            invalidate();
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            currentPosition = position;
            // The offset is reset so the underline rests exactly under the selected tab.
            currentOffset = 0f;
            scrollToTab(position);
            invalidate();
            if (delegatePageListener != null) {
                delegatePageListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrollStateChanged(state);
            }
        }
    };

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill-viewport stretches the container to the strip's width, which the weighted tabs of
        // shouldExpand need in order to share it.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        // Without this a ViewGroup skips its own onDraw, and neither the dividers nor the
        // underline would appear.
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(tabsContainer);
        float density = getResources().getDisplayMetrics().density;
        indicatorHeight = (int) (3 * density);
        tabPadding = (int) (16 * density);
        dividerWidth = (int) density;
        // Pixels taken from scaledDensity, so the size follows the user's font scale: 13sp at
        // scaledDensity 2 gives 26 px, which createTab applies as raw pixels.
        textSize = (int) (13 * getResources().getDisplayMetrics().scaledDensity);
        indicatorPaint.setColor(getResources().getColor(R.color.tab_indicator_color));
        dividerPaint.setColor(getResources().getColor(R.color.tab_divider_color));
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        // notifyDataSetChanged reads pager, so this must run before any call to
        // notifyDataSetChanged.
        pager.removeOnPageChangeListener(pageListener);
        pager.addOnPageChangeListener(pageListener);
        // Starts from the pager's current page so the underline is right before any scroll event
        // arrives.
        currentPosition = pager.getCurrentItem();
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        delegatePageListener = listener;
    }

    /** Rebuilds the tabs from the pager adapter's titles, then the add button if it is on. */
    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // A pager without an adapter gets no page tabs, though the add button can still be added.
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getPageTitle(i);
            // A null title becomes an empty tab, because addTab calls toUpperCase on it.
            addTab(i, title == null ? "" : title.toString());
        }
        // The "+" tab is appended last, so child index i still equals page i for scrollToTab and
        // onDraw.
        if (addButton) {
            TextView add = createTab("+");
            add.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tabSelectListener != null) {
                        // Passes a String, while long presses pass an Integer, so the listener can
                        // tell the two apart by type.
                        tabSelectListener.onTabSelected("add");
                    }
                }
            });
            tabsContainer.addView(add, tabLayoutParams());
        }
        invalidate();
    }

    public void addTab(final int position, String title) {
        TextView tab = createTab(allCaps ? title.toUpperCase() : title);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(position);
            }
        });
        tab.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (tabSelectListener == null) {
                    // Returning false leaves the long press unconsumed, so normal handling goes
                    // on.
                    return false;
                }
                tabSelectListener.onTabSelected(Integer.valueOf(position));
                return true;
            }
        });
        tabsContainer.addView(tab, tabLayoutParams());
    }

    public TextView createTab(String text) {
        TextView tab = new TextView(getContext());
        tab.setText(text);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setPadding(tabPadding, 0, tabPadding, 0);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        tab.setFocusable(true);
        if (tabBackgroundResId != 0) {
            tab.setBackgroundResource(tabBackgroundResId);
        }
        return tab;
    }

    public LinearLayout.LayoutParams tabLayoutParams() {
        // With shouldExpand every tab gets zero width and weight 1, so all tabs share the strip
        // equally; otherwise each one is as wide as its text.
        return shouldExpand
                ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
                : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    }

    public void scrollToTab(int position) {
        View tab = tabsContainer.getChildAt(position);
        if (tab != null) {
            // Centres the tab: a strip 1000 wide and a tab at left 1200 with width 200 give 1200 -
            // 400 = 800. The max keeps tabs near the start from asking for a negative scroll.
            smoothScrollTo(Math.max(0, tab.getLeft() - (getWidth() - tab.getWidth()) / 2), 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        // A divider is drawn after each child except the last, over the middle half of the height:
        // at height 48 it runs from 12 to 36.
        for (int i = 0; i < tabsContainer.getChildCount() - 1; i++) {
            View tab = tabsContainer.getChildAt(i);
            canvas.drawRect(tab.getRight(), height / 4, tab.getRight() + dividerWidth, height - height / 4, dividerPaint);
        }
        View current = tabsContainer.getChildAt(currentPosition);
        // getChildAt gives null for an index with no child, for example when there are no tabs,
        // and then no underline is drawn.
        if (current == null) {
            return;
        }
        float left = current.getLeft(), right = current.getRight();
        View next = tabsContainer.getChildAt(currentPosition + 1);
        // Interpolates towards the next tab: current 0–100, next 100–300 and offset 0.5 give an
        // underline from 50 to 200.
        if (currentOffset > 0f && next != null) {
            left = left + currentOffset * (next.getLeft() - left);
            right = right + currentOffset * (next.getRight() - right);
        }
        canvas.drawRect(left, height - indicatorHeight, right, height, indicatorPaint);
    }

    public void setTextSize(int textSizePx) {
        textSize = textSizePx;
        // Unlike the other setters this updates existing tabs at once; the cast holds because
        // every child comes from createTab.
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            ((TextView) tabsContainer.getChildAt(i)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
        }
    }

    public void setAllCaps(boolean allCaps) {
        this.allCaps = allCaps;
    }

    /** 0 leaves the tabs without a background. */
    public void setTabBackground(int resId) {
        tabBackgroundResId = resId;
    }

    public void setDividerWidth(int widthPx) {
        dividerWidth = widthPx;
        // Redraws because the dividers are painted in onDraw, not by child views.
        invalidate();
    }

    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
    }

    /** With show set, a "+" tab follows the page tabs; the listener also gets long-pressed tabs. */
    public void setAddButtonToTab(boolean show, TabSelectListener listener) {
        // addButton is read only when the tabs are rebuilt, but the listener is read at tap time,
        // so it works at once for the long presses of existing tabs.
        addButton = show;
        tabSelectListener = listener;
    }
}
