/*
 * Runs a login request off the UI thread, parses the HTML reply into LoginData on the shared
 * ResponseParser, and saves it through SessionPrefs. onPreExecute fetches the parser,
 * doInBackground fills and saves the data, and onPostExecute reads it back to drive the login
 * screen. The flag S or W counts as a login: it stores the user, sets the news and chart URLs and
 * calls autoLogin. N shows the server message or a first-time notice, and any other flag offers an
 * upgrade or shows the message.
 */
package app.ui.listeners;

import android.os.AsyncTask;
import android.view.View;

import app.net.AppConfig;
import app.session.ResponseParser;
import app.session.model.AccountInfo;
import app.session.model.LoginData;
import app.session2.SessionPrefs;
import app.session2.UiHelper;
import app.ui.dialog.ConfirmationDialog;
import app.ui.dialog.NoticeDialog;

import com.briletia.msebroker.activities.MainActivity;
import com.briletia.msebroker.activities.R;
import com.briletia.msebroker.activities.fragment.LoginFragment;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class LoginTask extends AsyncTask<String, Void, Void> {
	public final LoginFragment fragment;
	/**
	 * Set in onPreExecute and read in both later steps, so it must not be replaced while the task
	 * runs.
	 */
	public ResponseParser session;

	public LoginTask(LoginFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onPreExecute() {
		super.onPreExecute();
		session = ResponseParser.getInstance(fragment.activity);
	}

	@Override
	public Void doInBackground(String... params) {
		ResponseParser parser = session;
		// The first parameter is the request passed to buildHtml; further parameters are ignored.
		String request = params[0];
		// Login data starts fresh on each attempt; pendingMessage (the FPX minimum) lives on the
		// parser and keeps its old value when no FPXMIN cell arrives.
		parser.loginData = new LoginData();
		String response = parser.buildHtml(request);
		// A null response skips parsing, and the empty LoginData is still saved below.
		if (response != null) {
			Document document = Jsoup.parse(response);
			Element body = document.body();
			// Cells are read only when an element with id "table" exists; otherwise LoginData
			// stays empty.
			if (document.getElementById("table") != null) {
				// every result value is a TD cell identified by its id
				for (Element cell : body.getElementsByTag("TD")) {
					String id = cell.attr("id");
					if (id.equals("LGFLAG")) {
						parser.loginData.lgFlag = cell.text();
					} else if (id.equals("LGMSG")) {
						parser.loginData.lgMsg = cell.text();
					} else if (id.contains("CLNT")) {
						String text = cell.text();
						LoginData data = parser.loginData;
						if (data.accounts == null) {
							data.accounts = new ArrayList<>();
						}
						// comma separated account record; the third column is not kept
						String[] parts = text.split("\\,");
						// At least four columns are needed; for example "C1,Ann,X,T" gives four
						// parts and an account with no branch. Split drops trailing empty fields,
						// so "C1,Ann,X,T,," still counts as four.
						if (parts.length > 3) {
							AccountInfo account = new AccountInfo();
							account.clientCode = parts[0];
							account.clientName = parts[1];
							String skipped = parts[2];
							account.accountType = parts[3];
							if (parts.length > 5) {
								account.branchCode = parts[5];
							}
							if (parts.length > 6) {
								account.dealerCode = parts[6];
							}
							if (parts.length > 7) {
								account.creditLimit = parts[7];
							}
							// Margin and deposit flags need ten columns; with nine, parts[8] is
							// not read.
							if (parts.length > 9) {
								account.marginAccount = parts[8];
								account.depositAllowed = parts[9];
							}
							data.accounts.add(account);
						}
					} else if (id.contains("NEXTTDAY")) {
						parser.loginData.nextTradeDate = cell.text();
					} else if (id.contains("MARKETDEPTHLVL")) {
						parser.loginData.marketDepthLevel = cell.text();
					} else if (id.equals("SSID")) {
						parser.loginData.sessionId = cell.text();
					} else if (id.equals("ALLOWGTD")) {
						// the GTD flag is read but not stored
						String allowGtd = cell.text();
						if (!allowGtd.equals("N")) {
							allowGtd.equals("Y");
						}
					} else if (id.equals("SMISWS")) {
						parser.loginData.smisWs = cell.text();
					} else if (id.equals("BURSANEWS") || id.equals("NEWSDOMAIN")) {
						parser.loginData.newsDomain = cell.text();
					} else if (id.equals("CHARTDOMAIN")) {
						parser.loginData.chartDomain = cell.text();
					} else if (id.equals("FPXMIN")) {
						parser.pendingMessage = cell.text();
					} else if (id.equals("SAFLAG")) {
						parser.loginData.saFlag = cell.text();
					}
				}
			}
		}
		// Saved on every path, even when no response came back.
		SessionPrefs.getInstance(parser.context).saveLogin(parser.loginData);
		return null;
	}

	@Override
	public void onPostExecute(Void result) {
		super.onPostExecute(result);
		// Null login data means the login failed, handled in the last branch.
		if (session.getLoginData() != null) {
			if (session.getLoginData().nextTradeDate != null) {
				fragment.session.setNextTradeDate(session.getLoginData().nextTradeDate);
			}
			String lgFlag = session.getLoginData().lgFlag;
			if (lgFlag.equals("S") || lgFlag.equals("W")) {
				// logged in
				fragment.session.setUserId(fragment.userNameField.getText().toString().trim());

				// rememberMeChecked is kept in step by RememberCheckListener; when it is false,
				// the saved name is cleared only if it belongs to this user.
				if (fragment.rememberMeChecked) {
					fragment.session.prefs.edit().putString("remember_me", fragment.userNameField.getText().toString().trim()).apply();
				} else if (fragment.session.getRememberMe() != null && fragment.session.getRememberMe().length() > 0) {
					if (fragment.userNameField.getText().toString().trim().equals(fragment.session.getRememberMe())) {
						fragment.session.prefs.edit().putString("remember_me", "").apply();
					}
				}
				if (!fragment.rememberMeCheck.isChecked()) {
					fragment.userNameField.setText("");
					fragment.userNameField.requestFocus();
					UiHelper.hideKeyboard(fragment.activity, fragment.userNameField);
				} else {
					fragment.passwordField.requestFocus();
					UiHelper.hideKeyboard(fragment.activity, fragment.passwordField);
				}
				// An empty domain falls back to the server URL resources.
				AppConfig.newsUrl = session.getLoginData().newsDomain.length() > 0 ? session.getLoginData().newsDomain : fragment.getString(R.string.server_url_news);
				AppConfig.chartUrl = session.getLoginData().chartDomain.length() > 0 ? session.getLoginData().chartDomain : fragment.getString(R.string.chart_url);

				fragment.passwordField.setText("");
				if (fragment.loginCallback != null) {
					// Before autoLogin, newsUrl is set again, with null also taking the fallback.
					AppConfig.newsUrl = (session.getLoginData().newsDomain != null && !session.getLoginData().newsDomain.equals("")) ? session.getLoginData().newsDomain : fragment.getString(R.string.server_url_news);
					((MainActivity) fragment.loginCallback).autoLogin();
				}
			} else if (lgFlag.equals("N")) {
				// Only an exact match with the first_time_login text gives the notice whose OK
				// leads, through LoginPinCallback, to the change password dialog.
				if (session.getLoginData().lgMsg != null && session.getLoginData().lgMsg.equals(fragment.getString(R.string.first_time_login))) {
					String message = session.getLoginData().lgMsg;
					LoginPinCallback callback = new LoginPinCallback(this);
					// Closes a notice that is still showing so two do not stack.
					if (fragment.helper != null && fragment.helper.isShowing()) {
						fragment.helper.dismiss();
					}
					// A failure while showing the notice is printed and the task carries on.
					try {
						fragment.helper = new NoticeDialog(fragment.activity);
						fragment.helper.setCanceledOnTouchOutside(true);
						fragment.helper.setCancelable(true);
						fragment.helper.message = message;
						fragment.helper.listener = callback;
						fragment.helper.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					fragment.showLoading(session.getLoginData().lgMsg);
				}
				fragment.passwordField.setText("");
			} else {
				// Show version upgrade popup
				fragment.progressBar.setVisibility(View.GONE);
				// A message containing the newer_version text gets a version dialog with no cancel
				// button; confirming goes to RetryLoginCallback.
				if (session.getLoginData().lgMsg != null && session.getLoginData().lgMsg.contains(fragment.getString(R.string.newer_version))) {
					String message = session.getLoginData().lgMsg;
					if (fragment.dialog != null && fragment.dialog.isShowing()) {
						fragment.dialog.dismiss();
					}
					fragment.dialog = new ConfirmationDialog(fragment.activity, new RetryLoginCallback(fragment));
					fragment.dialog.title = fragment.getString(R.string.version);
					fragment.dialog.message = message;
					fragment.dialog.hideCancel = true;
					fragment.dialog.show();
				} else {
					fragment.showLoading(session.getLoginData().lgMsg);
				}
				fragment.passwordField.setText("");
			}
		} else {
			fragment.progressBar.setVisibility(View.GONE);
			fragment.showLoading(fragment.getString(R.string.login_failed));
		}
	}
}
