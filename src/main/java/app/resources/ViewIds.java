/*
 * Copies five view ids from the app's R class into constants, so payment code can name them from
 * this package.
 */
package app.resources;

import com.briletia.msebroker.activities.R;

/** Views of the payment pages' layouts. */
public final class ViewIds {
  public static final int webView = R.id.webView;
  public static final int webView2 = R.id.webView2;
  public static final int progress_layout = R.id.progress_layout;
  public static final int progressText = R.id.progressText;
  public static final int popupView = R.id.popupView;
}
