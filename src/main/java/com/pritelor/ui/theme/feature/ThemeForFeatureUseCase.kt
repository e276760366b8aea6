package com.pritelor.ui.theme.feature

import com.pritelor.ui.theme.data.ThemeRepository
import io.reactivex.functions.Predicate
import io.reactivex.Maybe

/**
 * A use case to load the theme for a feature
 *
 * @property [repo] the theme repository
 */
open class ThemeForFeatureUseCase(private val repo: ThemeRepository) {

    /**
     * Executes the load theme for feature use case
     *
     * @param [feature] the feature to load
     * @return the read theme for feature if valid, never null
     */
    open fun execute(feature: String): Maybe<ThemeSource> {
        // A new FeatureTheme for each call means every execution starts with an empty map, so no
        // values carry over between features.
        return FeatureTheme(feature)
            .loadTheme(repo)
            .filter(NotEmptyPredicate)
    }

    /**
     * Returns true only when the source holds at least one entry.
     */
    private object NotEmptyPredicate : Predicate<ThemeSource> {
        override fun test(it: ThemeSource): Boolean {
            return !it.isEmpty()
        }
    }
}
