package com.selbero.azimov.fragments;

import kotlin.z.c.l_2;

/**
 * Hands each impression event to InterstitialDialogFragment and returns it unchanged.
 */
public final class RecordPersister
  implements l_2
{
  /**
   * This is a stateless singleton, and the private constructor keeps INSTANCE the only instance.
   */
  public static final RecordPersister INSTANCE = new RecordPersister();


  private RecordPersister()
  {

  }


  @Override
  public final Object b(Object p1)
  {
    // Any argument that is not an AdInterstitialImpressionEvent throws ClassCastException here.
    AdInterstitialImpressionEvent item = (AdInterstitialImpressionEvent) p1;
    InterstitialDialogFragment.trackImpression(item);
    return item;
  }
}
