/*
 * Static and singleton helpers for UI work. They cover dp-to-pixel conversion, theme colour
 * lookups chosen by numeric thresholds, and keyboard hiding and toggling. They also cache asset
 * fonts, parse JSON with Gson, and build a TrustManagerFactory whose trust store holds one
 * certificate loaded from assets.
 */
package app.session2;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import android.support.v4.content.ContextCompat;

import com.briletia.msebroker.activities.R;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.LongSerializationPolicy;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import javax.net.ssl.TrustManagerFactory;

public class UiHelper {
	public static Typeface robotoBoldFont, robotoMediumFont, varelaRoundFont;
	public static UiHelper instance;
	/**
	 * Uses the system display density, not an activity's, and truncates, e.g. 10 dp at density
	 * 2.75 gives 27.
	 */
	public static int dpToPx (int dp) {
		return (int)(dp * Resources.getSystem().getDisplayMetrics().density);
	}

	// builds a JSON parser with fixed settings and no extra type adapters
	public Object parseJson(String json, Class<?> type) {
		// Identity naming means JSON keys must match field names exactly; pretty printing affects
		// only output, not this parse.
		FieldNamingPolicy fieldNaming = FieldNamingPolicy.IDENTITY;
		LongSerializationPolicy LONG_POLICY = LongSerializationPolicy.DEFAULT;

		Gson gson = new GsonBuilder().setFieldNamingPolicy(fieldNaming).setLongSerializationPolicy(LONG_POLICY).setPrettyPrinting().create();

		return gson.fromJson(json, type);
	}

	/**
	 * Thresholds: 51 and above uses up_text_color, 1 to 50 uses down_text_color, and 0 or below
	 * uses non_selected_color_light, e.g. 50 gives the down colour.
	 */
	public static int getPercentTextColor (Context context, int percent) {
		if (percent >= 51) {
			return resolveThemeAttr(context, R.attr.up_text_color);
		} else if (percent > 0 && percent < 51) {
			return resolveThemeAttr(context, R.attr.down_text_color);
		} else {
			return resolveThemeAttr(context, R.attr.non_selected_color_light);
		}
	}

	/**
	 * 700 and above, then 400 to 499, each get their own colour; everything else, including 500 to
	 * 699, falls to main_text_color.
	 */
	public static int getTierTextColor (Context context, int tier) {
		if (tier >= 700) {
			return resolveThemeAttr(context, R.attr.leap_text_color);
		} else if (tier >= 400 && tier < 500) {
			return resolveThemeAttr(context, R.attr.ace_text_color);
		} else {
			return resolveThemeAttr(context, R.attr.main_text_color);
		}
	}

	public static final int getColorCompat(Context context, int id) {
		// From Android M the compat call resolves the colour against the context's theme; older
		// releases use the deprecated Resources.getColor.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return ContextCompat.getColor(context, id);
		} else {
			return context.getResources().getColor(id);
		}
	}

	public static synchronized UiHelper getInstance() {
		if (instance == null)
			instance = new UiHelper();
		return instance;
	}

	/**
	 * Returns the resource id the attribute points to, or 0 when the attribute is 0 or does not
	 * resolve to a resource.
	 */
	public static int resolveThemeResource(Context context, int attribute) {
		if (attribute == 0) {
			return 0;
		}
		TypedValue typedValue = new TypedValue();
		context.getTheme().resolveAttribute(attribute, typedValue, true);
		return typedValue.resourceId;
	}

	/**
	 * Returns the raw data word, which for colour attributes is the packed ARGB value; unlike
	 * resolveThemeResource, attribute 0 is not checked first.
	 */
	public static int resolveThemeAttr(Context context, int attribute) {
		TypedValue typedValue = new TypedValue();
		context.getTheme().resolveAttribute(attribute, typedValue, true);
		return typedValue.data;
	}

	public static void hideKeyboard(Context context, View view) {
		InputMethodManager ipm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (ipm != null)
			ipm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void toggleKeyboard(Context context) {
		InputMethodManager ipm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (ipm != null)
			ipm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
	}

	/**
	 * Each of the three known asset paths is loaded once and cached in a static field shared by
	 * all instances; any other path returns null.
	 */
	public Typeface getFont(Context context, String str) {
		Typeface typeface = null;
		if (str.equals("font/Roboto-Bold.ttf")) {
			if (robotoBoldFont == null)
				robotoBoldFont = Typeface.createFromAsset(
						context.getAssets(), str);
			typeface = robotoBoldFont;
		} else if (str.equals("font/Roboto-Medium.ttf")) {
			if (robotoMediumFont == null)
				robotoMediumFont = Typeface.createFromAsset(
						context.getAssets(), str);
			typeface = robotoMediumFont;
		} else if (str.equals("font/VarelaRound-Regular.otf")) {
			if (varelaRoundFont == null)
				varelaRoundFont = Typeface.createFromAsset(
						context.getAssets(), str);
			typeface = varelaRoundFont;
		}
		return typeface;
	}

	public TrustManagerFactory createTrustManagerFactory(Context context) throws CertificateException, FileNotFoundException, IOException, KeyStoreException, NoSuchAlgorithmException {
		final TrustManagerFactory trustManagerFactory;
		KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
		// Loading with null creates an empty keystore, so the certificate added below is its only
		// entry.
		keyStore.load(null, null);

		CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
		InputStream certificateInputStream = new BufferedInputStream(context.getResources().getAssets().open("macs_cer.crt"));
		Certificate certificate;
		try {
			certificate = certificateFactory.generateCertificate(certificateInputStream);
		} finally {
			certificateInputStream.close();
		}

		keyStore.setCertificateEntry("ca", certificate);

		trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trustManagerFactory.init(keyStore);
		return trustManagerFactory;
	}
}
