package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The app's formatting, request and small platform helpers.
 *
 * Prices travel as integers in thousandths: 1250 is "1.250". Status and side codes travel as
 * character codes: 83 is "S". Push-feed requests are {"data":{...},"mt":TYPE} with the security
 * id under "1", the start or index under "34", the count or page under "35", the sort under "36",
 * the mode under "67" and the subscription id (echoed back in the replies) under "66".
 */
public class DateFormatter {

    /** The floating menu button of the floating menu style; made by AppHelper.showFloatingMenu. */
    public static View floatingMenu;

    // ---- numbers and prices

    /** A price in thousandths: 1250 gives "1.250", 0 gives "0.000". */
    public static String formatPrice(int price) {
        return String.format(Locale.US, "%.3f", price / 1000.0);
    }

    public static String formatNumber(Integer price) {
        return formatPrice(price);
    }

    public static String formatPriceValue(Integer price) {
        return formatPrice(price);
    }

    public static String getReferencePrice(int price) {
        return formatPrice(price);
    }

    /** The change of last against ref as a price, "+" when up: (1300, 1250) gives "+0.050". */
    public static String formatChange(int last, int ref) {
        return (last > ref ? "+" : "") + formatPrice(last - ref);
    }

    public static String getChange(int last, int ref) {
        return formatChange(last, ref);
    }

    /** The change of last against ref in percent, "+" when up: (1300, 1250) gives "+4.00%". */
    public static String formatChangePercent(int last, int ref) {
        if (ref == 0) return "0.00%";
        return (last > ref ? "+" : "") + String.format(Locale.US, "%.2f%%", (last - ref) * 100.0 / ref);
    }

    public static String getChangePercent(int last, int ref) {
        return formatChangePercent(last, ref);
    }

    public static String percentChange(int last, int ref) {
        return formatChangePercent(last, ref);
    }

    /** The gain of market over cost in percent: (8.5, 8.925) gives "+5.00%". */
    public static String formatChangePercent(double cost, double market) {
        if (cost == 0) return "0.00%";
        double gain = (market - cost) * 100.0 / cost;
        return (gain > 0 ? "+" : "") + String.format(Locale.US, "%.2f%%", gain);
    }

    /** (market - cost) * quantity with 2 decimals: (9.0, 8.5, 1000) gives "500.00". */
    public static String formatGainLoss(double market, double cost, int quantity) {
        return String.format(Locale.US, "%.2f", (market - cost) * quantity);
    }

    public static String calculateProfitLoss(double market, double cost, int quantity) {
        return formatGainLoss(market, cost, quantity);
    }

    /**
     * A number with thousands separators and the given decimals, rounded half up:
     * ("1234567", 0) gives "1,234,567", ("250.0", 2) gives "250.00". Text that is not a number
     * (e.g. "null") comes back unchanged.
     */
    public static String formatNumber(String number, int decimals) {
        try {
            return grouping(decimals).format(new BigDecimal(number.trim()).setScale(decimals, RoundingMode.HALF_UP));
        } catch (NumberFormatException e) {
            return number;
        }
    }

    public static String formatDecimal(String number, int decimals) {
        return formatNumber(number, decimals);
    }

    public static String formatAmount(String number, int decimals) {
        return formatNumber(number, decimals);
    }

    /** Thousands separators, keeping the decimals given: "1234.5" gives "1,234.5". */
    public static String formatNumber(String number) {
        try {
            BigDecimal value = new BigDecimal(number.trim());
            return grouping(Math.max(value.scale(), 0)).format(value);
        } catch (NumberFormatException e) {
            return number;
        }
    }

    public static String formatQuantity(String number) {
        return formatNumber(number);
    }

    /** A count with thousands separators: 12345 gives "12,345". */
    public static String formatCount(int count) {
        return grouping(0).format(count);
    }

    /** A rate given in whole percent: "45" gives "45%". */
    public static String formatRate(String rate) {
        return rate + "%";
    }

    public static String formatPercent(String rate) {
        return formatRate(rate);
    }

    /** part of total in whole percent: (300, 400) gives "75%", a zero total "0%". */
    public static String formatPercent(int part, int total) {
        if (total == 0) return "0%";
        return Math.round(part * 100.0 / total) + "%";
    }

    public static String formatShare(int part, int total) {
        return formatPercent(part, total);
    }

    /** Market value over net profit (in thousands): (5000000, 250) gives "20.00"; no profit "-". */
    public static String formatPeRatio(long marketValue, int netProfit) {
        if (netProfit == 0) return "-";
        return String.format(Locale.US, "%.2f", marketValue / (netProfit * 1000.0));
    }

    /** A dividend in hundredths over the price: (25, 5.0) gives "5.00%". */
    public static String formatDividendYield(int dividend, double price) {
        return String.format(Locale.US, "%.2f%%", dividend / price);
    }

    /** A character code as text: 83 gives "S", 49 gives "1". */
    public static String formatSide(int code) {
        return String.valueOf((char) code);
    }

    /** Only status "S" (suspended) passes. */
    public static boolean isSuspended(String status) {
        return "S".equals(status);
    }

    public static boolean isSuspendedStatus(String status) {
        return isSuspended(status);
    }

    /** "2026-12-16T09:30:00" (or "2026-12-16") gives "16/12/2026"; other text is kept. */
    public static String formatDate(String date) {
        if (date == null) return null;
        for (String pattern : new String[]{"yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"}) {
            try {
                SimpleDateFormat in = new SimpleDateFormat(pattern, Locale.US);
                return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(in.parse(date));
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        return date;
    }

    public static void logCode(int code) {
        Log.d("DateFormatter", "code " + code);
    }

    private static DecimalFormat grouping(int decimals) {
        DecimalFormat format = new DecimalFormat("#,##0", DecimalFormatSymbols.getInstance(Locale.US));
        format.setMinimumFractionDigits(decimals);
        format.setMaximumFractionDigits(decimals);
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format;
    }

    // ---- push-feed requests

    /** Subscribes (mode 1) or drops (0) one security's stream "sub": "RR". */
    public static String buildRequest(String sub, int mode, String securityId, String a, String b, String c) {
        return "{\"data\":{\"1\":" + securityId + ",\"34\":-1,\"67\":" + mode + ",\"66\":" + sub + "},\"mt\":\"RR\"}";
    }

    /** Subscribes a list of securities under one subscription id: "RR" with "1" an array. */
    public static String buildQuoteRequest(int sub, Collection<String> securityIds, int mode) {
        JSONArray ids = new JSONArray();
        for (String id : securityIds) {
            if (id.trim().length() > 0) ids.put(Integer.parseInt(id.trim()));
        }
        try {
            return new JSONObject().put("data", new JSONObject().put("1", ids).put("34", -1).put("67", mode)
                    .put("66", sub)).put("mt", "RR").toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The trades of a security from index "34" on (-1: the latest): "RT", answered under "66" 1000, which StockTDFragment takes. */
    public static String tradeListRequest(int securityId, int from) {
        return trades(securityId, from, 0, 0, 1000);
    }

    public static String tradeSummaryRequest(int securityId, int start, int count) {
        return trades(securityId, start, count, 0, 1000);
    }

    public static String streamRequest(int securityId, int start, int count, int sub) {
        return trades(securityId, start, count, 0, sub);
    }

    public static String trades(int securityId, int start, int count, int sort, int sub) {
        return "{\"data\":{\"1\":" + securityId + ",\"34\":" + start + ",\"35\":" + count + ",\"36\":" + sort
                + ",\"66\":" + sub + "},\"mt\":\"RT\"}";
    }

    // ---- payment results

    /** The result of a payment page: TxnStatus, TxnMessage and TxnData (the reply as JSON). */
    public static Intent createResultIntent(int status, String message, String data) {
        Intent intent = new Intent();
        intent.putExtra("TxnStatus", status);
        intent.putExtra("TxnMessage", message);
        intent.putExtra("TxnData", data);
        return intent;
    }

    /** The query parameters of a return url as a JSON object text. */
    public static String getResponseData(Uri uri) {
        JSONObject data = new JSONObject();
        try {
            for (String name : uri.getQueryParameterNames()) {
                data.put(name, uri.getQueryParameter(name));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data.toString();
    }

    /** Lower case, without query, scheme and "www.", so that url forms compare by contains. */
    public static String normalizeUrl(String url) {
        return url.split("\\?")[0].toLowerCase(Locale.US).replaceFirst("^[a-z]+://", "").replaceFirst("^www\\.", "");
    }

    /** SHA-256 of the UTF-8 text, lower-case hex. */
    public static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- encryption of passwords and pins (the server reads them with the same key)

    /** AES/ECB/PKCS5Padding with the key's first 16 UTF-8 bytes (zero-padded); Base64 NO_WRAP. */
    public static String encrypt(String text, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, aesKey(key));
            return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The inverse of encrypt. */
    public static String decrypt(String text, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, aesKey(key));
            return new String(cipher.doFinal(Base64.decode(text, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static SecretKeySpec aesKey(String key) {
        return new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16), "AES");
    }

    // ---- platform

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Puts the floating menu button on the activity's content, visible. */
    public static void showFloatingMenu(Activity activity) {
        if (floatingMenu == null) return;
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        if (floatingMenu.getParent() != content) {
            hideFloatingMenu(activity);
            content.addView(floatingMenu, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.BOTTOM | android.view.Gravity.END));
        }
        floatingMenu.setVisibility(View.VISIBLE);
    }

    /** Takes the floating menu button off the screen it is on. */
    public static void hideFloatingMenu(Activity activity) {
        if (floatingMenu != null && floatingMenu.getParent() != null) {
            ((ViewGroup) floatingMenu.getParent()).removeView(floatingMenu);
        }
    }
}
