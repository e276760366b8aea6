package app.matches.feature

import com.pritelor.library.feature.recommendations.screen.view.model.HeaderViewModel

/**
 * A provider for an item header.
 */
interface RecommendationHeaderProvider {

    /**
     * The instructions title.
     */
    val instructionsTitle: String

    /**
     * The header.
     *
     * @param headerKey The header key.
     */
    fun getHeader(headerKey: String?): HeaderViewModel?
}
