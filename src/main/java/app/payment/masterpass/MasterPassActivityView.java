/*
 * Implements LightboxView on a host that must be a MasterPassActivity: it reveals the WebView,
 * loads HTML into it and ends the activity with a result, and builds a LightboxInteractor on the
 * same Bundle.
 */
package app.payment.masterpass;

import app.util.DateFormatter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.obsaria.sdk.masterpass.MasterPassActivity;

import app.payment.web.WebViewHandler;
import app.resources.ResourceIds;

public class MasterPassActivityView implements LightboxView {

	/**
	 * Every method using it except onUrlChanged casts it to MasterPassActivity, so another
	 * HostActivity throws ClassCastException.
	 */
	public final HostActivity activity;
	public final Bundle args;
	public WebViewHandler<LightboxView> interactor;


	public MasterPassActivityView(HostActivity fragment, Context c, Bundle bundle) {
		activity = fragment;
		args = bundle;
		interactor = new LightboxInteractor(c, args);
	}

	@Override
	public void onUrlChanged(String targetUrl) {
	}

	@Override
	public void showContent() {
		MasterPassActivity masterPassActivity = ((MasterPassActivity) activity);
		masterPassActivity.progressLayout.setVisibility(View.GONE);
		masterPassActivity.webView.setVisibility(View.VISIBLE);
	}

	@Override
	public void showNoInternet() {
		MasterPassActivity masterPassActivity = ((MasterPassActivity) activity);
		Toast.makeText(masterPassActivity, ResourceIds.eghl_no_internet_connection, Toast.LENGTH_SHORT)
				.show();
		// Ends with -5454 as both result code and status, after a short toast whose text id comes
		// from ResourceIds.
		Intent intent = DateFormatter.createResultIntent(
				-5454, "No Internet connection", "");
		masterPassActivity.setResult(-5454, intent);
		masterPassActivity.finish();
	}

	@Override
	public void loadHtml(String html) {
		MasterPassActivity masterActivity = ((MasterPassActivity) activity);
		// The HTML is passed as data, not a URL, with text/html as MIME type and UTF-8 encoding.
		masterActivity.webView.loadData(html, "text/html", "UTF-8");

	}

	@Override
	public void finishWithResult(int result, Intent data) {
		MasterPassActivity masterActivity = ((MasterPassActivity) activity);
		masterActivity.setResult(result, data);
		masterActivity.finish();
	}
}
