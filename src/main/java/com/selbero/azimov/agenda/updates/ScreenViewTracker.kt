/*
 * Sends a screen view to analytics by resolving the analytics component from the app component of
 * the Product singleton and passing the view to its track use case. The track and
 * trackScreenViewAlternate methods only forward to trackScreenView.
 */
package com.selbero.azimov.agenda.updates

import app.analytics.AnalyticsComponent
import app.component.shortcut.Product
import app.extensions.getAppComponent
import shared.core.analytics.model.ScreenView

/**
 * Sends screen views through the app's analytics tracker.
 */
object ScreenViewTracker {

    @JvmStatic
    fun trackScreenView(screenView: ScreenView) {
        val appComponent = getAppComponent(Product.getInstance(), AnalyticsComponent::class)
        // The lambda hands back its argument unchanged.
        appComponent.analyticsTrackUseCase.track(screenView) {
            it
        }
    }

    @JvmStatic
    fun track(screenView: ScreenView) = trackScreenView(screenView)

    @JvmStatic
    fun trackScreenViewAlternate(screenView: ScreenView) = trackScreenView(screenView)
}
