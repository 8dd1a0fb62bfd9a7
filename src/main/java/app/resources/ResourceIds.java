/*
 * Holds int ids as compile-time constants, grouped by name prefix. MasterPassActivityView passes
 * eghl_no_internet_connection to Toast.makeText, which looks up a string resource by that id, so
 * any id handed to such a lookup must match an existing resource or Resources.NotFoundException is
 * thrown. Because static final int fields are inlined into the classes that read them, a changed
 * value only takes effect in those classes once they are recompiled.
 */
package app.resources;

/**
 * Final, with only static final fields, so it holds no state and cannot be subclassed.
 */
public final class ResourceIds {
  /**
   * The ids ascend from here to version_code, e.g. abc_action_bar_home_description 2131689473 then
   * abc_action_bar_up_description 2131689474.
   */
  public static final int abc_action_bar_home_description = 2131689473;
  public static final int abc_action_bar_up_description = 2131689474;
  public static final int abc_action_menu_overflow_description = 2131689475;
  public static final int abc_action_mode_done = 2131689476;
  public static final int abc_activity_chooser_view_see_all = 2131689477;
  public static final int abc_activitychooserview_choose_application = 2131689478;
  public static final int abc_capital_off = 2131689479;
  public static final int abc_capital_on = 2131689480;
  public static final int abc_font_family_body_1_material = 2131689481;
  public static final int abc_font_family_body_2_material = 2131689482;
  public static final int abc_font_family_button_material = 2131689483;
  public static final int abc_font_family_caption_material = 2131689484;
  public static final int abc_font_family_display_1_material = 2131689485;
  public static final int abc_font_family_display_2_material = 2131689486;
  public static final int abc_font_family_display_3_material = 2131689487;
  public static final int abc_font_family_display_4_material = 2131689488;
  public static final int abc_font_family_headline_material = 2131689489;
  public static final int abc_font_family_menu_material = 2131689490;
  public static final int abc_font_family_subhead_material = 2131689491;
  public static final int abc_font_family_title_material = 2131689492;
  public static final int abc_menu_alt_shortcut_label = 2131689493;
  public static final int abc_menu_ctrl_shortcut_label = 2131689494;
  public static final int abc_menu_delete_shortcut_label = 2131689495;
  public static final int abc_menu_enter_shortcut_label = 2131689496;
  public static final int abc_menu_function_shortcut_label = 2131689497;
  public static final int abc_menu_meta_shortcut_label = 2131689498;
  public static final int abc_menu_shift_shortcut_label = 2131689499;
  public static final int abc_menu_space_shortcut_label = 2131689500;
  public static final int abc_menu_sym_shortcut_label = 2131689501;
  public static final int abc_prepend_shortcut_label = 2131689502;
  public static final int abc_search_hint = 2131689503;
  public static final int abc_searchview_description_clear = 2131689504;
  public static final int abc_searchview_description_query = 2131689505;
  public static final int abc_searchview_description_search = 2131689506;
  public static final int abc_searchview_description_submit = 2131689507;
  public static final int abc_searchview_description_voice = 2131689508;
  public static final int abc_shareactionprovider_share_with = 2131689509;
  public static final int abc_shareactionprovider_share_with_application = 2131689510;
  public static final int abc_toolbar_collapse_description = 2131689511;
  /**
   * Values between 2131689511 and 2131689535 belong to no constant here, so neighbouring names
   * need not have neighbouring ids.
   */
  public static final int app_name = 2131689535;
  public static final int appbar_scrolling_view_behavior = 2131689536;
  public static final int bottom_sheet_behavior = 2131689546;
  public static final int character_counter_content_description = 2131689564;
  public static final int character_counter_pattern = 2131689565;
  /**
   * The eghl_card_ ids run contiguously from 2131689620 to 2131689632; the eghl_ block at the end
   * fills the values around them.
   */
  public static final int eghl_card_cvv = 2131689620;
  public static final int eghl_card_cvv_error = 2131689621;
  public static final int eghl_card_exp_date_date = 2131689622;
  public static final int eghl_card_exp_date_mm = 2131689623;
  public static final int eghl_card_exp_date_yy = 2131689624;
  public static final int eghl_card_no_error = 2131689625;
  public static final int eghl_card_no_label = 2131689626;
  public static final int eghl_card_tokenize_disclaimer = 2131689627;
  public static final int eghl_card_types_label = 2131689628;
  public static final int eghl_card_types_mastercard = 2131689629;
  public static final int eghl_card_types_visa = 2131689630;
  public static final int eghl_cardholder_error = 2131689631;
  public static final int eghl_cardholder_label = 2131689632;
  public static final int eghl_proceed_button_title = 2131689636;
  public static final int fab_transformation_scrim_behavior = 2131689659;
  public static final int fab_transformation_sheet_behavior = 2131689660;
  public static final int hide_bottom_view_on_scroll_behavior = 2131689694;
  public static final int mtrl_chip_close_icon_content_description = 2131689812;
  public static final int password_toggle_content_description = 2131689877;
  public static final int path_password_eye = 2131689878;
  public static final int path_password_eye_mask_strike_through = 2131689879;
  public static final int path_password_eye_mask_visible = 2131689880;
  public static final int path_password_strike_through = 2131689881;
  public static final int proceedButton = 2131689894;
  public static final int search_menu_title = 2131689924;
  public static final int status_bar_notification_info_overflow = 2131689955;
  /**
   * Ends the ascending run; declaration order has no effect in Java, so the block below can sit
   * out of numeric order.
   */
  public static final int version_code = 2131690021;
  /**
   * This block restarts below the values above, e.g. eghl_cancel_dialog_title 2131689619 comes
   * just before eghl_card_cvv 2131689620; no two constants here share a value.
   */
  public static final int eghl_cancel_dialog_message = 2131689618;
  public static final int eghl_cancel_dialog_title = 2131689619;
  public static final int eghl_masterpass_prevent_exit = 2131689633;
  /**
   * Used by MasterPassActivityView.showNoInternet as the toast text.
   */
  public static final int eghl_no_internet_connection = 2131689634;
  public static final int eghl_prevent_back_toast_message = 2131689635;
  /**
   * 2131689637 is one above eghl_proceed_button_title 2131689636 in the first run, so the two runs
   * interleave value by value.
   */
  public static final int eghl_progress_message = 2131689637;
  public static final int eghl_ssl_error_dialog_message = 2131689638;
  public static final int eghl_ssl_error_dialog_title = 2131689639;
  public static final int eghl_verification_message = 2131689640;
}
