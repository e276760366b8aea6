/*
 * Stateless Kotlin function singleton. The cast to AdInterstitialImpressionEvent throws
 * ClassCastException for any other argument type, before anything is tracked.
 */
package com.selbero.azimov.fragments;

import kotlin.jvm.functions.Function1;

/**
 * Hands each impression event to InterstitialDialogFragment and returns it unchanged.
 */
public final class RecordPersister
  implements Function1
{
  public static final RecordPersister INSTANCE = new RecordPersister();


  private RecordPersister()
  {

  }


  @Override
  public final Object invoke(Object event)
  {
    AdInterstitialImpressionEvent item = (AdInterstitialImpressionEvent) event;
    InterstitialDialogFragment.trackImpression(item);
    return item;
  }
}
