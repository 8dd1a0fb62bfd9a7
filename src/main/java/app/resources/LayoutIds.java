package app.resources;

import com.briletia.msebroker.activities.R;

/** Layouts of the payment pages. */
public final class LayoutIds {
  public static final int payment_layout = R.layout.payment_layout;
  public static final int activity_popup = R.layout.activity_popup;
}
