package com.selbero.azimov;

/**
 * This value is inlined at compile time, so recompile callers after changing it.
 */
public final class LayoutIds {
  public static final int layoutA = 0x7f040089;
}
