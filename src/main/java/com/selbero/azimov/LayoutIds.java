/*
 * Holds int constants for layout lookups: one hexadecimal literal, plus fields copied from the
 * generated R class, mostly from R.layout.
 */
package com.selbero.azimov;

public final class LayoutIds {
  /**
   * layoutA is a compile-time constant, so javac copies its value into each class that reads it,
   * and those classes need recompiling after it changes.
   */
  public static final int layoutA = 0x7f040089;

  // named resources (R)
  public static final int tab_header = R.layout.tab_header;
  public static final int activity_loader = R.layout.activity_loader;
  public static final int activity_dual_panel = R.layout.activity_dual_panel;
  public static final int action_bar_custom_view = R.layout.action_bar_custom_view;
  public static final int drawer_menu_item = R.layout.drawer_menu_item;
  public static final int fragment_roles_list = R.layout.fragment_roles_list;
  /**
   * Field names do not always match the resource they copy: fragmentMyProfile copies
   * fragment_my_profile and layoutVenueMap copies fragment_venue_map, so search by the R name.
   */
  public static final int fragmentMyProfile = R.layout.fragment_my_profile;
  public static final int dialog_claim_attendee = R.layout.dialog_claim_attendee;
  /**
   * azimovButtonStyle copies R.attr, not R.layout, the only such field here.
   */
  public static final int azimovButtonStyle = R.attr.azimovButtonStyle;
  public static final int fragment_list = R.layout.fragment_list;
  public static final int toggle_row = R.layout.toggle_row;
  public static final int calendar_row = R.layout.calendar_row;
  public static final int layoutVenueMap = R.layout.fragment_venue_map;
  public static final int layoutInfoWindow = R.layout.venue_info_window;
  public static final int fragmentAroundMe = R.layout.fragment_around_me;
  public static final int tagsFragment = R.layout.fragment_tags;
  public static final int tagItem = R.layout.item_tag;
  public static final int radarFragment = R.layout.fragment_radar;
  public static final int eventRow = R.layout.event_row;
  public static final int detailDescriptionEdit = R.layout.detail_description_edit;
  public static final int detailDescriptionShowMore = R.layout.detail_description_show_more;
  public static final int detailEmbeddedWebsite = R.layout.detail_embedded_website;
  public static final int detailQuestion = R.layout.detail_question;
  public static final int detailEditField = R.layout.detail_edit_field;
  public static final int detailItemBadge = R.layout.detail_item_badge;
  public static final int detailItemThumbRight = R.layout.detail_item_thumb_right;
  public static final int detailItem = R.layout.detail_item;
  public static final int share_item = R.layout.share_item;
  public static final int favoriteListItem = R.layout.favorite_list_item;
}
