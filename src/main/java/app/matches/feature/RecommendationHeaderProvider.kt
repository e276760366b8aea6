package app.matches.feature

import app.core.modules.social.matches.feature.cell.header.ItemViewModel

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
    fun getHeader(headerKey: String?): ItemViewModel?
}
