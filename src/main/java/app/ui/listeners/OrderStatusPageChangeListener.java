package app.ui.listeners;

import android.support.v4.view.ViewPager;

import com.briletia.msebroker.activities.fragment.OrderStatusFragment;

public class OrderStatusPageChangeListener implements ViewPager.OnPageChangeListener {
    public final OrderStatusFragment fragment;

    @Override
    public void onPageScrolled(int i, float v, int i2) {
    }

    @Override
    public void onPageScrollStateChanged(int value) {
    }

    public OrderStatusPageChangeListener(OrderStatusFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Only this callback has an effect: it stores the page position as the fragment's current tab.
     * onPageScrolled and onPageScrollStateChanged do nothing.
     */
    @Override
    public void onPageSelected(int position) {
        this.fragment.currentTab = position;
    }
}
