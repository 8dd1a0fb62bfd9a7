/*
 * Stores login state and user settings in one private SharedPreferences file, reached through a
 * lazily created shared instance. The login record is serialized to JSON with Gson and, like the
 * user id and password, passed through AppHelper.encryptPreference before storing. getPassword and
 * getUserId reverse this with decryptPreference. Writes use apply, so they are queued rather than
 * written synchronously.
 */
package app.session2;

import app.util.AppHelper;

import android.content.Context;
import android.content.SharedPreferences;

import app.session.model.LoginData;

import com.briletia.msebroker.activities.R;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;

import java.io.IOException;
import java.io.StringWriter;

/**
 * Wrapper around the app's shared preferences file.
 */

public class SessionPrefs {

	/**
	 * All values share one private preferences file. The context is kept for string resources and
	 * the AppHelper preference encryption.
	 */
	public SessionPrefs(Context context) {
		this.context = context;
		this.prefs = context.getSharedPreferences("eftrading_prefs",
				Context.MODE_PRIVATE);
	}


	/**
	 * A null user stores an empty string rather than removing the key, so readers see "" instead
	 * of a missing value.
	 */
	public void saveLogin(LoginData user) {
		SharedPreferences.Editor ed;
		if (user != null) {
			Gson serializer = new Gson();
			String json;
			StringWriter out = new StringWriter();
			try {
				serializer.toJson(user, LoginData.class, serializer.newJsonWriter(out));
			} catch (IOException e) {
				// The IOException is wrapped in JsonIOException and rethrown.
				throw new JsonIOException(e);
			}

			json = out.toString();
			ed = prefs.edit().putString(USER_PREFERENCE, AppHelper.encryptPreference(context, json));
		} else {
			ed = prefs.edit().putString(USER_PREFERENCE, "");
		}
		ed.apply();
	}

	public Context context;
	public SharedPreferences prefs;
	private static final String USER_PREFERENCE = "login_data";
	private static final String LOGIN_SESSION = "login_session";
	private static final String INTERVALS = "intervals";
	private static final String MENU_STYLES = "menu_styles";
	private static final String SKIP_TRADING_PWD = "skip_trading_pwd";
	private static final String USER_ID = "user_id";
	private static final String PASSWORD = "password";
	private static final String REMEMBER_ME = "remember_me";

	/**
	 * Only the first caller's context is kept; contexts passed later are ignored.
	 */
	public static synchronized SessionPrefs getInstance(Context context) {
		if (instance == null) {
			instance = new SessionPrefs(context);
		}
		return instance;
	}

	public static SessionPrefs instance;

	/**
	 * Returns null when the key was never written.
	 */
	public String getPref(String key) {
		return prefs.getString(key, null);
	}

	public String getLoginSession() {
		return prefs.getString(LOGIN_SESSION, "");
	}

	public void setLoginSession(String session) {
		prefs.edit().putString(LOGIN_SESSION, session).apply();
	}

	public void setNextTradeDate(String date) {
		prefs.edit().putString("next_trade_date", date).apply();
	}

	public String getIntervals() {
		// Falls back to the streaming string resource when no interval has been saved.
		return prefs.getString(INTERVALS, context.getString(R.string.streaming));
	}

	public String getMenuStyle() {
		return prefs.getString(MENU_STYLES, context.getString(R.string.classic_opt));
	}

	public void setPassword(String password) {
		prefs.edit().putString(PASSWORD, AppHelper.encryptPreference(context, password)).apply();
	}

	/**
	 * Turning the option off also overwrites the saved password with an encrypted empty string.
	 */
	public void setSkipTradingPwd(boolean skipTradingPwd) {
		if (!skipTradingPwd)
			setPassword("");
		prefs.edit().putBoolean(SKIP_TRADING_PWD, skipTradingPwd).apply();
	}

	public void setUserId(String userId) {
		prefs.edit().putString(USER_ID, AppHelper.encryptPreference(context, userId)).apply();
	}

	public boolean isSkipTradingPwd() {
		return prefs.getBoolean(SKIP_TRADING_PWD, false);
	}

	public String getPassword() {
		// The stored value defaults to an empty string, so a missing password still goes through
		// decryptPreference.
		String password2 = prefs.getString(PASSWORD, "");
		if(password2!=null)
		password2=AppHelper.decryptPreference(context, password2);
		return password2;
	}

	public String getRememberMe() {
		return prefs.getString(REMEMBER_ME, "");
	}

	public String getUserId() {
		// Unlike getPassword, a missing id stays null and skips decryption.
		String usrId = prefs.getString(USER_ID, null);
		if(usrId!=null)
		usrId=AppHelper.decryptPreference(context, usrId);
		return usrId;
	}
}
