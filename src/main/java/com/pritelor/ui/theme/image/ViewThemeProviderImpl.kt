/*
 * Turns an optional feature name into a single-item ViewTheme stream. A null name gives the
 * packaged BuildViewTheme, and a feature name loads that feature's theme through the use case.
 */
package com.pritelor.ui.theme.image

import com.pritelor.ui.theme.feature.ThemeForFeatureUseCase
import com.pritelor.ui.theme.feature.ThemeSource
import io.reactivex.functions.Function
import io.reactivex.Maybe
import io.reactivex.Observable

open class ViewThemeProviderImpl(private val themeForFeatureUseCase: ThemeForFeatureUseCase) : ViewThemeProvider {

    override fun forFeature(feature: String?): Observable<ViewTheme> {
        return feature?.let {
            themeForFeature(it)
        } ?: defaultTheme()
    }

    open fun defaultTheme(): Observable<ViewTheme> {
        return Observable
            .just(BuildViewTheme())
    }

    open fun themeForFeature(feature: String): Observable<ViewTheme> {
        // A non-empty theme is wrapped in ThemeBackedViewTheme. If the use case completes empty
        // because nothing loaded or the theme had no values, BuildViewTheme is emitted instead.
        return themeForFeatureUseCase
            .execute(feature)
            .map(ThemeToViewThemeMapper)
            .switchIfEmpty(Maybe.just(BuildViewTheme()))
            .toObservable()
    }

    object ThemeToViewThemeMapper : Function<ThemeSource, ViewTheme> {
        override fun apply(it: ThemeSource): ViewTheme {
            return ThemeBackedViewTheme(it)
        }
    }
}
