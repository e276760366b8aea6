/*
 * Caches one feature's theme values in a map. loadTheme fills the map from the repository and
 * emits this same object, which callers then query through ThemeSource.
 */
package com.pritelor.ui.theme.feature

import com.pritelor.ui.theme.data.ThemeRepository
import com.pritelor.ui.theme.data.model.ThemeKey
import io.reactivex.Maybe

internal class FeatureTheme(private val feature: String) : ThemeSource {

    private val values = mutableMapOf<ThemeKey, Any>()

    override fun contains(themeKey: ThemeKey) = values.containsKey(themeKey)

    override fun <T> get(themeKey: ThemeKey): T? {
        return values[themeKey] as? T
    }

    fun loadTheme(repo: ThemeRepository) : Maybe<ThemeSource> {
        // Entries are merged into the existing map, so a repeated load overwrites matching keys
        // and keeps the other keys.
        return repo.getTheme(feature)
            .map { values.putAll(it); this }
    }

    override fun isEmpty(): Boolean {
        return values.isEmpty()
    }
}
