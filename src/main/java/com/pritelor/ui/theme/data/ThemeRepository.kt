package com.pritelor.ui.theme.data

import com.pritelor.ui.theme.data.model.ThemeKey
import io.reactivex.Maybe

/**
 * The source of a feature's theme values.
 */
interface ThemeRepository {

    /**
     * The values of the feature's theme; empty when there is none.
     */
    fun getTheme(feature: String): Maybe<Map<ThemeKey, Any>>
}
