package com.selbero.azimov;

/**
 * These values are inlined at compile time, so recompile callers after changing one.
 */
public final class AttrIds {
  public static final int attrA = 0x7f01000d;

  public static final int attrB = 0x7f01000e;
}
