/*
 * Sends the LG login message over the WebSocket in the background, then refreshes the UI for the
 * logged-in state. Both steps run only while ResponseParser holds login data. onPostExecute, on
 * the UI thread, hides the loading layout and, unless loggedOut is set, either opens the first tab
 * with a board-message request or reloads the fragment on top of the stack. It reads
 * activity.prefs, which DeferredInitRunnable sets before execute().
 */
package app.callbacks;

import android.os.AsyncTask;
import android.view.View;

import app.net.TradingApi;
import app.request.WebSocketManager;
import app.session.ResponseParser;

import com.briletia.msebroker.activities.MainActivity;
import com.briletia.msebroker.activities.R;
import com.briletia.msebroker.activities.fragment.BaseFragment;
import com.briletia.msebroker.activities.fragment.DashboardFragment;
import com.briletia.msebroker.activities.fragment.SettingsFragment;

/**
 * Sends the LG message via WebSocket when logged in.
 * Also handles post-login UI updates on completion.
 */
public class SessionCheckTask extends AsyncTask<Void, Void, Void> {

    public final MainActivity activity;

    public SessionCheckTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... args) {
        ResponseParser responseParser = ResponseParser.getInstance(activity);
        if (responseParser.getLoginData() != null) {
            // The USER_ID and SESSION_ID placeholders are replaced with the stored user id and the
            // login data's session id; all other fields are sent as written.
            String msg = "{\"data\":{\"16\":\"[USER_ID]\",\"14\":\"this is hash value\",\"64\":196608,\"65\":3,\"37\":4325,\"271\":\"[SESSION_ID]\"},\"mt\":\"LG\"}"
                    .replace("[USER_ID]", activity.prefs.getUserId())
                    .replace("[SESSION_ID]", responseParser.getLoginData().sessionId);
            WebSocketManager webSocketManager = WebSocketManager.getInstance(activity);
            webSocketManager.send(msg);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        ResponseParser responseParser = ResponseParser.getInstance(activity);
        if (responseParser.getLoginData() != null) {
            if (activity.loadingLayout != null) {
                activity.loadingLayout.setVisibility(View.GONE);
            }
            // While loggedOut is set, nothing is refreshed, though the progress layout is still
            // hidden.
            if (!MainActivity.loggedOut) {
                // A missing or empty stack means a fresh start: tab 0 is selected, board messages
                // go to MainResponseHandler and streaming starts.
                if (activity.fragmentStack == null || activity.fragmentStack.size() == 0) {
                    activity.switchTab(0);
                    TradingApi tradingApi = new TradingApi(activity, 1);
                    tradingApi.callback = new MainResponseHandler(activity);
                    tradingApi.enqueue(tradingApi.service.requestUsrBrdMsg());
                    activity.startStreaming();
                } else if (!(activity.fragmentStack.lastElement() instanceof SettingsFragment)) {
                    BaseFragment f = (BaseFragment) activity.fragmentStack.lastElement();
                    // 1 when streaming is selected, otherwise 2
                    f.onTabSelected(activity.prefs.getIntervals().equals(activity.getString(R.string.streaming)) ? 1 : 2);
                    f.onLoadData();
                    // A dashboard also re-requests indices and, with a portfolio widget, pauses
                    // its streaming before requesting portfolio data.
                    if (activity.fragmentStack.lastElement() instanceof DashboardFragment) {
                        DashboardFragment f1 = (DashboardFragment) activity.fragmentStack.lastElement();
                        f1.requestIndices();
                        if (f1.hasPortfolioWidget()) {
                            f1.pauseStreaming();
                            f1.requestPortfolioData();
                        }
                    }
                }
            }
        }
    }
}
