package com.pritelor.ui.theme.feature

import com.pritelor.ui.theme.data.model.ThemeKey

/**
 * A Theme Source
 *
 */
interface ThemeSource {

    /**
     * Whether this value source contains the requested key
     *
     * @param [themeKey] the theme key
     * @return true if this source contains a value for the given key
     */
    fun contains(themeKey: ThemeKey): Boolean

    /**
     * Gets the given [T] for the given theme key or null if it's not known
     *
     * @param [T] the type to get
     * @param [themeKey] the theme key
     * @return the not null value or null
     */
    operator fun <T> get(themeKey: ThemeKey): T?

    /**
     * Returns true if the feature theme is empty, otherwise false
     *
     * @return true if no entries
     */
    fun isEmpty(): Boolean
}
