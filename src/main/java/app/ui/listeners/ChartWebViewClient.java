/*
 * Once a page finishes loading, sends the fragment's current price, price change and change
 * percent to the chart by calling the page's liveUpdatePrice JavaScript function through the
 * fragment's chartView. It reads and writes the fragment's fields directly, and stores the percent
 * without its percent sign in the fragment's changePercent.
 */
package app.ui.listeners;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.briletia.msebroker.activities.fragment.FullScreenChartFragment;

public class ChartWebViewClient extends WebViewClient {

    private final FullScreenChartFragment chartFragment;

    public ChartWebViewClient(FullScreenChartFragment fragment) {
        chartFragment = fragment;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // All three values must be present, or nothing is sent; a page that loads before the stock
        // info is set gets no update here.
        if (chartFragment.stockInfo != null
                && chartFragment.stockInfo.price != null
                && chartFragment.stockInfo.priceChg != null
                && chartFragment.stockInfo.priceChgPer != null) {
            chartFragment.changePercent = chartFragment.stockInfo.priceChgPer;
            if (chartFragment.changePercent.contains("%")) {
                chartFragment.changePercent = chartFragment.changePercent.replace("%", "");
            }
            // Builds javascript:liveUpdatePrice('p','c','pc'), so price 1.50, change 0.05 and
            // "3.45%" give liveUpdatePrice('1.50','0.05','3.45').
            chartFragment.chartView.loadUrl(new StringBuilder("javascript:liveUpdatePrice('")
                    .append(chartFragment.stockInfo.price)
                    .append("','")
                    .append(chartFragment.stockInfo.priceChg)
                    .append("','")
                    .append(chartFragment.changePercent)
                    .append("')")
                    .toString());
        }
    }
}
