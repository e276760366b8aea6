/*
 * Analytics event for an ad interstitial click, carrying the url, which may be null.
 */
package com.selbero.azimov.fragments

import app.analytics.tracking.EventSink

class AdInterstitialClickEvent(private val url: String?) : EventSink {

    override val name: String = "ad_interstitial_click.v1"

    override val parameters: Map<String, Any?> = mapOf("url" to url)
}
