package com.selbero.azimov.fragments;

import app.analytics.tracking.EventSink;

import kotlin.jvm.functions.Function1;

/**
 * A stateless function, the tracker's mapper: returns the analytics event it is given. Any argument
 * that is not an EventSink throws ClassCastException.
 */
public final class ProtoPostProcessor implements Function1 {
  public static final ProtoPostProcessor INSTANCE = new ProtoPostProcessor();

  private ProtoPostProcessor() {}

  @Override
  public final Object invoke(Object event) {
    return (EventSink) event;
  }
}
