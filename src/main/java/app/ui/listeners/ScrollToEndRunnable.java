/*
 * Smoothly scrolls the fragment's tabStrip to its right edge. getRight and getTop are read when
 * run executes, so they reflect the layout at that moment.
 */
package app.ui.listeners;

import com.briletia.msebroker.activities.fragment.StockFragment;

public class ScrollToEndRunnable implements Runnable {
    public final StockFragment fragment;

    public ScrollToEndRunnable(StockFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.tabStrip.smoothScrollTo(fragment.tabStrip.getRight(), fragment.tabStrip.getTop());
    }
}
