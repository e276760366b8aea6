package com.selbero.azimov.agenda.updates

import shared.core.analytics.AnalyticsComponent
import shared.core.analytics.model.ScreenView
import shared.core.app.extensions.getAppComponent
import shared.core.app.product.Product

/**
 * This sends the screen view through the event tracker. trackScreenViewAlternate uses the screen
 * tracker instead.
 */
fun trackScreenView(screenView: ScreenView) {
    val appComponent = getAppComponent(Product.getInstance(), AnalyticsComponent::class)
    // The lambda returns its argument as is.
    appComponent.eventTracker().track(screenView) {
        it
    }
}

fun trackScreenViewAlternate(screenView: ScreenView) {
    val appComponent = getAppComponent(Product.getInstance(), AnalyticsComponent::class)
    appComponent.screenTracker().track(screenView) {
        it
    }
}
