/*
 * Fixed-name analytics event for an ad interstitial impression, with no parameters.
 */
package com.selbero.azimov.fragments

import app.analytics.tracking.EventSink

class AdInterstitialImpressionEvent() : EventSink {

    override val name: String = "ad_interstitial_impression.v1"

    override val parameters: Map<String, Any> = emptyMap()
}
