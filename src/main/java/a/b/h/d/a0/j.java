package a.b.h.d.a0;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import app.net.AddCookieInterceptor;
import app.net.SaveCookieInterceptor;
import app.util.DateFormatter;

import com.briletia.msebroker.activities.R;

import java.util.ArrayList;

import okhttp3.OkHttpClient;

import org.json.JSONException;

/**
 * The app's static helper under its short names; the work is DateFormatter's.
 */
public class j {

    /** The trading server's url, set by TradingApi. */
    public static String t;

    /** Told when the floating menu button is tapped (MainActivity's DateFormatCallback). */
    public static View.OnClickListener x;

    /**
     * The OkHttp client of TradingApi. The guest client (login and other calls before a session)
     * keeps the cookies the server sets; the session client also sends them.
     */
    public static OkHttpClient S(Context context, boolean guest) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        if (!guest) builder.addInterceptor(new AddCookieInterceptor(context));
        builder.addInterceptor(new SaveCookieInterceptor(context));
        return builder.build();
    }

    /** Password encryption with the given key (see DateFormatter.encrypt). */
    public static String a(String text, String key) {
        return DateFormatter.encrypt(text, key);
    }

    /** Encrypts a value kept in the preferences with R.string.EN_KEY. */
    public static String f0(Context context, String text) {
        return DateFormatter.encrypt(text, context.getString(R.string.EN_KEY));
    }

    /** The inverse of f0. */
    public static String b0(Context context, String text) {
        return DateFormatter.decrypt(text, context.getString(R.string.EN_KEY));
    }

    public static String K(int price) {
        return DateFormatter.formatPrice(price);
    }

    public static String c0(int price) {
        return DateFormatter.formatPrice(price);
    }

    public static String M(String number, int decimals) {
        return DateFormatter.formatNumber(number, decimals);
    }

    public static String e(String number, int decimals) {
        return DateFormatter.formatNumber(number, decimals);
    }

    public static String d(String number) {
        return DateFormatter.formatNumber(number);
    }

    public static String c(int count) {
        return DateFormatter.formatCount(count);
    }

    public static String o0(String rate) {
        return DateFormatter.formatRate(rate);
    }

    public static String b1(String date) {
        return DateFormatter.formatDate(date);
    }

    public static String m0(int code) {
        return DateFormatter.formatSide(code);
    }

    public static boolean O0(String status) {
        return DateFormatter.isSuspended(status);
    }

    public static String m(int last, int ref) {
        return DateFormatter.formatChange(last, ref);
    }

    public static String n(int last, int ref) {
        return DateFormatter.formatChange(last, ref);
    }

    public static String w0(int last, int ref) {
        return DateFormatter.formatChange(last, ref);
    }

    public static String o(int last, int ref) {
        return DateFormatter.formatChangePercent(last, ref);
    }

    public static String p(int last, int ref) {
        return DateFormatter.formatChangePercent(last, ref);
    }

    public static String q(int last, int ref) {
        return DateFormatter.formatChangePercent(last, ref);
    }

    public static String r(double market, double cost, int quantity) {
        return DateFormatter.formatGainLoss(market, cost, quantity);
    }

    public static String s(double cost, double market) {
        return DateFormatter.formatChangePercent(cost, market);
    }

    public static String p0(int part, int total) {
        return DateFormatter.formatPercent(part, total);
    }

    public static String G0(int part, int total) {
        return DateFormatter.formatShare(part, total);
    }

    public static String z0(String sub, int mode, String securityId, String a, String b, String c) {
        return DateFormatter.buildRequest(sub, mode, securityId, a, b, c);
    }

    /** A favourite group's stocks ("1155,1295") under the group's id. */
    public static String s0(String groupId, String stocks, int mode) throws JSONException {
        ArrayList<String> ids = new ArrayList<>();
        for (String id : stocks.split(",")) ids.add(id);
        return DateFormatter.buildQuoteRequest(Integer.parseInt(groupId), ids, mode);
    }

    public static String r0(int sub, ArrayList<String> securityIds, int mode) {
        return DateFormatter.buildQuoteRequest(sub, securityIds, mode);
    }

    public static String B0(int securityId, int from) {
        return DateFormatter.tradeListRequest(securityId, from);
    }

    public static String A0(int securityId, int from, int page) {
        return DateFormatter.trades(securityId, from, page, 0, 1000);
    }

    public static String C0(int securityId, int page, int sort, int from) {
        return DateFormatter.trades(securityId, from, page, sort, 1000);
    }

    public static String E0(String url) {
        return DateFormatter.normalizeUrl(url);
    }

    public static Intent k(int status, String message, String data) {
        return DateFormatter.createResultIntent(status, message, data);
    }

    public static boolean M0(Context context) {
        return DateFormatter.isNetworkAvailable(context);
    }

    /** Makes the floating menu button once and puts it on the activity's screen; a tap goes to x. */
    public static void V(Activity activity) {
        if (DateFormatter.floatingMenu == null) {
            ImageView button = new ImageView(activity.getApplicationContext());
            button.setImageResource(android.R.drawable.ic_menu_more);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (x != null) x.onClick(v);
                }
            });
            DateFormatter.floatingMenu = button;
        }
        DateFormatter.showFloatingMenu(activity);
    }
}
