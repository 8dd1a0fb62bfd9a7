package app.ui.listeners;

import android.support.v4.view.ViewPager;

import com.briletia.msebroker.activities.fragment.OrderStatusFragment;

public class OrderStatusPageChangeListener implements ViewPager.i {
    public final OrderStatusFragment fragment;

    @Override
    public void a(int i, float v, int i2) {
    }

    @Override
    public void b(int value) {
    }

    public OrderStatusPageChangeListener(OrderStatusFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Only this callback has an effect: it stores the page position as the fragment's current tab.
     * a and b do nothing.
     */
    @Override
    public void c(int position) {
        this.fragment.currentTab = position;
    }
}
