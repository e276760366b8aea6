package com.selbero.azimov.fragments;

import e.c.b.g.p;

import kotlin.jvm.functions.Function1;

/**
 * A stateless function that passes its argument to ProfileSettingsFragment.access$900 and returns
 * the same object. Any argument that is not a p throws ClassCastException.
 */
public final class ProtoPostProcessor implements Function1 {
  public static final ProtoPostProcessor INSTANCE = new ProtoPostProcessor();

  private ProtoPostProcessor() {}

  @Override
  public final Object invoke(Object obj) {
    p value = (p) obj;
    ProfileSettingsFragment.access$900(value);
    return value;
  }
}
