package app.gateway.ui.resources;

import com.briletia.msebroker.activities.R;

/** Drawables of the payment pages. */
public final class DrawableIds {
  public static final int mcpp_wllt_btn_chk_166x038px = R.drawable.mcpp_wllt_btn_chk_166x038px;
}
