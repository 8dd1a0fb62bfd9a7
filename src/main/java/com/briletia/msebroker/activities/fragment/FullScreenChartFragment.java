/*
 * Shows a full-screen history chart for one stock or index in a web view: chart parameters are
 * posted to a chart page, and live prices are pushed into it through liveUpdatePrice JavaScript
 * calls. subscribeStreaming sends requests over the shared WebSocketManager. It passes interval 1
 * in streaming mode and 2 otherwise, 0 when the fragment is hidden or destroyed in streaming mode,
 * and the tab position from onTabSelected. onPause blanks the page and onResume posts it again,
 * while updateLivePrice and onQuoteUpdate each match incoming quotes against stockInfo.
 * SslErrorViewClient accepts an untrusted certificate only when a trust manager from the app's
 * factory accepts it.
 */
package com.briletia.msebroker.activities.fragment;

import app.util.DateFormatter;

import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.net.AppConfig;
import app.ui.listeners.ChartWebViewClient;
import app.session2.UiHelper;
import app.request.chart.ChartQuote;
import app.request.state.MainState;
import app.request.WebSocketManager;
import app.model.ObservableStore;

import com.briletia.msebroker.activities.R;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.security.cert.X509Certificate;
import java.util.Iterator;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class FullScreenChartFragment extends BaseFragment {
   public String changePercent;
   /**
    * The stock or index being charted; loadChartUrl reads it and updateLivePrice writes the latest
    * price back into it.
    */
   public ChartQuote stockInfo;
   public WebView chartView;
   /**
    * Source of the index quotes scanned by updateLivePrice, taken from the activity's main state.
    */
   public MainState quoteCache;

   // Posts the chart parameters to the history chart page.
   public final void loadChartUrl() {
      String chartUrl = null;
      String appendParams = null;
      if (this.stockInfo != null) {
         // Index charts use the index page and parameters; every other chart type uses the stock
         // page, which also carries the market. Bracketed tokens are placeholders filled in below.
         if (this.stockInfo.chartType.equals("CHART_INDEX")) {
            chartUrl = "/history_index_land.asp";
            appendParams = "index_code=[STOCK_CODE]&index_name=[STOCK_NAME]&price=[PRICE]&change=[CHANGE]&change_per=[CHANGE_PER]&theme=dark&bank=macs";
         } else {
            chartUrl = "/history_stock_land.asp";
            appendParams = "stock_code=[STOCK_CODE]&stock_name=[STOCK_NAME]&price=[PRICE]&change=[CHANGE]&change_per=[CHANGE_PER]&market=[MARKET]&theme=dark&bank=macs".replace("[MARKET]", this.stockInfo.market);
         }

         String stock_name = null;
         stock_name = this.stockInfo.stockName;
         // Only & and space are percent-encoded in the name, because the parameters are posted as
         // a form body where & separates fields; other characters pass through unchanged.
         if (stock_name != null && stock_name.contains("&")) {
            stock_name = stock_name.replace("&", "%26");
         }

         if (stock_name != null && stock_name.contains(" ")) {
            stock_name = stock_name.replace(" ", "%20");
         }

         String fullPath = AppConfig.chartUrl;
         fullPath =   fullPath + getString(R.string.mchart);

         // A null code, name or price leaves its placeholder text in the posted body.
         if (this.stockInfo.stockCode != null) {
            appendParams = appendParams.replace("[STOCK_CODE]", this.stockInfo.stockCode);
         }

         if (stock_name != null) {
            appendParams = appendParams.replace("[STOCK_NAME]", stock_name);
         }

         if (this.stockInfo.price != null) {
            appendParams = appendParams.replace("[PRICE]", this.stockInfo.price);
         }

         String data;
         if (this.stockInfo.priceChg != null && !this.stockInfo.priceChg.equals("-")) {
            data = appendParams.replace("[CHANGE]", this.stockInfo.priceChg);
         } else {
            data = appendParams.replace("[CHANGE]", "-");
         }

         // A percent sign is stripped, e.g. "1.25%" becomes "1.25"; a null value or "-" sends "-".
         if (this.stockInfo.priceChgPer != null && !this.stockInfo.priceChgPer.equals("-")) {
            this.changePercent = this.stockInfo.priceChgPer;
            if (this.changePercent.contains("%")) {
               this.changePercent = this.changePercent.replace("%", "");
            }

            data = data.replace("[CHANGE_PER]", this.changePercent);
         } else {
            data = data.replace("[CHANGE_PER]", "-");
         }

         WebView webView = this.chartView;
         String url = fullPath + chartUrl;
         if (data == null) {
            throw new IllegalArgumentException("data may not be null");
         }

         byte[] postData;
         try {
            // UTF-8 is a charset every Java platform must support, so the default-charset fallback
            // is not expected to run.
            postData = data.getBytes("UTF-8");
         } catch (UnsupportedEncodingException e) {
            postData = data.getBytes();
         }

         // Posts the body to the configured chart URL, followed by the mchart string resource and
         // the page path.
         webView.postUrl(url, postData);
      }

   }

   public void updateLivePrice() {
      if (this.isAdded() && this.quoteCache != null) {
         this.quoteCache.getIndices();
         // Looks for the first quote whose key 23 value, written as a decimal string, equals
         // stockCode; if none matches, the method returns without touching the chart.
         Iterator<ObservableStore> iterator = this.quoteCache.getIndices().iterator();
         ObservableStore quote;

         // Find the first quote matching the charted stock.
         do {
            if (!iterator.hasNext()) {
               return;
            }

            quote = iterator.next();
         } while(!String.valueOf(((Integer)quote.values.get("23")).intValue()).equals(this.stockInfo.stockCode));

         String price = DateFormatter.formatPrice((Integer)quote.values.get("28"));
         String changePer;
         String change;
         // A zero key 28 price yields fixed zero strings, which the check below turns into "-";
         // otherwise change is measured against key 24.
         if (((Integer)quote.values.get("28")).intValue() == 0) {
            changePer = "0.00%";
            change = "0.000";
         } else {
            change = DateFormatter.formatChange((Integer)quote.values.get("28"), (Integer)quote.values.get("24"));
            changePer = DateFormatter.formatChangePercent((Integer)quote.values.get("28"), (Integer)quote.values.get("24"));
         }

         if (change.equals("0.000")) {
            change = "-";
            changePer = "-";
         }

         // Storing the values back means the next loadChartUrl, such as on resume, posts the
         // latest price.
         if (this.stockInfo != null) {
            this.stockInfo.priceChgPer = changePer;
            this.stockInfo.priceChg = change;
            this.stockInfo.price = price;
         }

         this.chartView.loadUrl("javascript:liveUpdatePrice('" + price + "','" + change + "','" + changePer + "')");
      }
   }

   public void onQuoteUpdate(ObservableStore quote) {
      if (this.isAdded()) {
         // Matches key 1 against securityId; the key must be present because its value is unboxed
         // to int.
         int id = (Integer)quote.values.get(String.valueOf(1));
         if (this.stockInfo != null && this.stockInfo.securityId != null && id == Integer.parseInt(this.stockInfo.securityId)) {
            // With key 153 missing, the base stays 0 and the change equals the whole last price.
            // The change is formatPrice(l - c); e.g. last 1520 and base 1500 pass 20.
            int c = 0;
            if (quote.values.get(String.valueOf(153)) != null) {
               c = (Integer)quote.values.get(String.valueOf(153));
            }

            // Unlike updateLivePrice, this only updates the page and leaves stockInfo unchanged;
            // without key 87 nothing is sent.
            if (quote.values.get(String.valueOf(87)) != null) {
               int l = (Integer)quote.values.get(String.valueOf(87));
               String lp = DateFormatter.formatPrice(l);
               String ch = String.valueOf(DateFormatter.formatPrice(l - c));
               String ch_per = String.valueOf(DateFormatter.formatChangePercent(l, c));
               if (ch.equals("0.000")) {
                  ch_per = "-";
                  ch = "-";
               }

               if (this.chartView != null && lp != null) {
                  this.chartView.loadUrl("javascript:liveUpdatePrice('" + lp + "','" + ch + "','" + ch_per + "')");
               }
            }

         }
      }
   }

   /**
    * Does nothing without a security id. The request uses message type 7003 with the interval, the
    * security id and three "0" fields, and goes out on the socket manager obtained for this
    * activity.
    */
   public final void subscribeStreaming(int interval) {
      if (this.stockInfo != null && this.stockInfo.securityId != null) {
         String messageType = "7003";
         String payload = DateFormatter.buildRequest(messageType, interval, this.stockInfo.securityId, "0", "0", "0");
         WebSocketManager.getInstance(this.activity).send(payload);
      }

   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = null;

      // Any failure here is logged and the possibly null view returned; streaming is requested
      // before the page loads.
      try {
         view = inflater.inflate(R.layout.fragment_fs_stock_chart, container, false);
         if (this.session != null) {
            if (this.session.getIntervals().equals(this.getString(R.string.streaming))) {
               this.subscribeStreaming(1);
            } else {
               this.subscribeStreaming(2);
            }
         }

         this.quoteCache = this.activity.mainState;
         this.initWebView(view);
         // A WebView holds one client, so this replaces the SslErrorViewClient set in initWebView.
         this.chartView.setWebViewClient(new ChartWebViewClient(this));
         this.loadChartUrl();
      } catch (Exception e) {
         e.printStackTrace();
      }

      return view;
   }

   @Override
   public void onTabSelected(int pos) {
      // Sends the tab position as the interval, only while the fragment is visible and attached.
      if (!this.isHidden() && !this.isDetached()) {
         this.subscribeStreaming(pos);
      }

   }

   public final void initWebView(View rootView) {
      this.chartView = (WebView)rootView.findViewById(R.id.webChart);
      this.chartView.setScrollContainer(false);
      this.chartView.setVerticalScrollBarEnabled(false);
      this.chartView.setHorizontalScrollBarEnabled(false);
      this.chartView.setWebChromeClient(new WebChromeClient());
      this.chartView.setWebViewClient(new SslErrorViewClient());
      // Colour 0 is fully transparent.
      this.chartView.setBackgroundColor(0);
      WebSettings settings = this.chartView.getSettings();
      settings.setJavaScriptEnabled(true);
      settings.setSupportZoom(false);
      settings.setLoadWithOverviewMode(true);
      settings.setUseWideViewPort(true);
      // Cache mode 2 is LOAD_NO_CACHE, so every load is fetched from the network.
      settings.setCacheMode(2);
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      // The unsubscribe runs before activity is nulled, because subscribeStreaming passes
      // this.activity to WebSocketManager.
      if (this.session != null && this.session.getIntervals().equals(this.getString(R.string.streaming))) {
         this.subscribeStreaming(0);
      }

      if (this.chartView != null) {
         this.chartView.clearCache(true);
         this.chartView.loadUrl("about:blank");
         this.chartView.removeAllViews();
      }

      this.stockInfo = null;
      this.activity = null;
      this.quoteCache = null;
      this.session = null;
   }

   @Override
   public void onHiddenChanged(boolean hidden) {
      super.onHiddenChanged(hidden);
      // On hide, streaming is stopped and the page blanked, both only when a session exists;
      // showing again resubscribes but does not post the page.
      if (hidden) {
         if (this.session != null) {
            if (this.session.getIntervals().equals(this.getString(R.string.streaming))) {
               this.subscribeStreaming(0);
            }

            if (this.chartView != null) {
               this.chartView.clearCache(true);
               this.chartView.loadUrl("about:blank");
            }
         }
      } else if (this.session != null) {
         if (this.session.getIntervals().equals(this.getString(R.string.streaming))) {
            this.subscribeStreaming(1);
         } else {
            this.subscribeStreaming(2);
         }
      }

   }

   @Override
   public void onPause() {
      super.onPause();
      // Blanking on pause pairs with onResume, which posts the page again through loadChartUrl.
      if (this.chartView != null) {
         this.chartView.clearCache(true);
         this.chartView.loadUrl("about:blank");
      }

   }

   @Override
   public void onResume() {
      super.onResume();
      if (this.chartView != null) {
         this.loadChartUrl();
      }

   }

   public class SslErrorViewClient extends WebViewClient {
      // Proceeds on an untrusted certificate only if the app's own trust store accepts it.
      @Override
      public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
         boolean trustCertificate = false;
         int primaryError;
         // Only error 3, SslError.SSL_UNTRUSTED, is examined further; every other error cancels
         // the load.
         if ((primaryError = error.getPrimaryError()) == 3) {
            SslCertificate cert = error.getCertificate();

            try {
               TrustManagerFactory tmf = UiHelper.getInstance().createTrustManagerFactory(FullScreenChartFragment.this.activity);
               // The X509Certificate is read from the private mX509Certificate field by
               // reflection; any failure in this block cancels the load.
               Field field = cert.getClass().getDeclaredField("mX509Certificate");
               field.setAccessible(true);
               X509Certificate x509Certificate = (X509Certificate)field.get(cert);
               X509Certificate[] certificates = new X509Certificate[]{x509Certificate};

               // Each X509TrustManager from the factory checks the one-certificate chain with auth
               // type "generic"; the first one that accepts it ends the loop and the load
               // proceeds.
               for (TrustManager trustManager : tmf.getTrustManagers()) {
                  if (trustManager instanceof X509TrustManager) {
                     X509TrustManager trustManager1 = (X509TrustManager)trustManager;

                     try {
                        trustManager1.checkServerTrusted(certificates, "generic");
                        trustCertificate = true;
                        break;
                     } catch (Exception e) {
                        trustCertificate = false;
                     }
                  }
               }
            } catch (Exception e) {
               trustCertificate = false;
            }
         }

         if (trustCertificate == true) {
            handler.proceed();
         } else {
            handler.cancel();
         }
      }
   }
}
