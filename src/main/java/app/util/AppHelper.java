package app.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import app.net.AddCookieInterceptor;
import app.net.SaveCookieInterceptor;

import com.briletia.msebroker.activities.R;

import java.util.ArrayList;

import okhttp3.OkHttpClient;

import org.json.JSONException;

/**
 * The app's static helpers beside DateFormatter: the server url, the HTTP client, the
 * preferences' encryption, favourite-group requests and the floating menu.
 */
public class AppHelper {

    /** The trading server's url, set by TradingApi. */
    public static String serverUrl;

    /** Told when the floating menu button is tapped (MainActivity's DateFormatCallback). */
    public static View.OnClickListener floatingMenuListener;

    /**
     * The OkHttp client of TradingApi. The guest client (login and other calls before a session)
     * keeps the cookies the server sets; the session client also sends them.
     */
    public static OkHttpClient httpClient(Context context, boolean guest) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        if (!guest) builder.addInterceptor(new AddCookieInterceptor(context));
        builder.addInterceptor(new SaveCookieInterceptor(context));
        return builder.build();
    }

    /** Encrypts a value kept in the preferences with R.string.EN_KEY. */
    public static String encryptPreference(Context context, String text) {
        return DateFormatter.encrypt(text, context.getString(R.string.EN_KEY));
    }

    /** The inverse of encryptPreference. */
    public static String decryptPreference(Context context, String text) {
        return DateFormatter.decrypt(text, context.getString(R.string.EN_KEY));
    }

    /** A favourite group's stocks ("1155,1295") under the group's id. */
    public static String groupQuoteRequest(String groupId, String stocks, int mode) throws JSONException {
        ArrayList<String> ids = new ArrayList<>();
        for (String id : stocks.split(",")) ids.add(id);
        return DateFormatter.buildQuoteRequest(Integer.parseInt(groupId), ids, mode);
    }

    /** Makes the floating menu button once and puts it on the activity's screen; a tap goes to floatingMenuListener. */
    public static void showFloatingMenu(Activity activity) {
        if (DateFormatter.floatingMenu == null) {
            ImageView button = new ImageView(activity.getApplicationContext());
            button.setImageResource(android.R.drawable.ic_menu_more);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (floatingMenuListener != null) floatingMenuListener.onClick(v);
                }
            });
            DateFormatter.floatingMenu = button;
        }
        DateFormatter.showFloatingMenu(activity);
    }
}
