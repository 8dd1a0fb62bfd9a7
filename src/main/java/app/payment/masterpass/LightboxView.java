/*
 * Lightbox-specific view callbacks added to WebCallback: load an HTML string and finish with a
 * result.
 */
package app.payment.masterpass;

import android.content.Intent;

import app.payment.web.WebCallback;

public interface LightboxView extends WebCallback {

	void loadHtml(String html);

	void finishWithResult(int resultCode, Intent intent);

}
