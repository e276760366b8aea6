package com.pritelor.push.feature

import androidx.lifecycle.ViewModelProvider
import app.feature.Feature

/** The inbox screen's feature: its path and the factory of its view model. */
interface ScreenComponent : Feature {
    val viewModelFactory: ViewModelProvider.Factory
}
