package com.pritelor.ui.theme.image

import com.pritelor.ui.theme.feature.ThemeForFeatureUseCase
import com.pritelor.ui.theme.feature.ThemeSource
import g.a.h0.h_2
import g.a.m_2
import g.a.r

open class ViewThemeProviderImpl(private val themeForFeatureUseCase: ThemeForFeatureUseCase) : ViewThemeProvider {

    /**
     * A null feature goes straight to the built-in theme. Any non-null name, even an empty one,
     * goes through the use case.
     */
    override fun forFeature(feature: String?): r<ViewTheme> {
        return feature?.let {
            themeForFeature(it)
        } ?: defaultTheme()
    }

    open fun defaultTheme(): r<ViewTheme> {
        return r
            .j0(BuildViewTheme())
    }

    open fun themeForFeature(feature: String): r<ViewTheme> {
        return themeForFeatureUseCase
            .execute(feature)
            .p(ThemeToViewThemeMapper)
            .D(m_2.o(BuildViewTheme()))
            .J()
    }

    /**
     * Lookups on the wrapper try the loaded entries first, then the app resources.
     */
    object ThemeToViewThemeMapper : h_2<ThemeSource, ViewTheme> {
        override fun apply(it: ThemeSource): ViewTheme {
            return ThemeBackedViewTheme(it)
        }
    }
}
