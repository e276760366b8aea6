/*
 * Holds int constants: attrA and attrB are hexadecimal literals, and the remaining fields copy
 * entries from the generated R class's attr and anim tables.
 */
package com.selbero.azimov;

public final class AttrIds {
  public static final int attrA = 0x7f01000d;

  public static final int attrB = 0x7f01000e;

  // named resources (R)
  public static final int alert_tint = R.attr.alert_tint;
  public static final int fade_in = R.anim.fade_in;
  public static final int fade_out = R.anim.fade_out;
  public static final int filterActiveText = R.attr.filterActiveText;
  public static final int filterBackground = R.attr.filterBackground;
  public static final int filterText = R.attr.filterText;
}
