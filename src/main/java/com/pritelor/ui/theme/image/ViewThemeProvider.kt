package com.pritelor.ui.theme.image

import io.reactivex.Observable

/**
 * A provider of a view theme
 *
 */
interface ViewThemeProvider {

    /**
     * Gets the theme for a feature
     *
     * @param [feature] the feature, could be null for the default theme
     * @return the stream
     */
    fun forFeature(feature: String?): Observable<ViewTheme>
}
