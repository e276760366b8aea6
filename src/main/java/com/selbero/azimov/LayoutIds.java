package com.selbero.azimov;

/**
 * This value is inlined at compile time, so recompile callers after changing it.
 */
public final class LayoutIds {
  public static final int layoutA = 0x7f040089;

  // named resources (R)
  public static final int activity_loader = R.layout.activity_loader;
  public static final int azimovButtonStyle = R.attr.azimovButtonStyle;
}
