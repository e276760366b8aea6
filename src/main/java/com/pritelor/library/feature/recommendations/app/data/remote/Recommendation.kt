/*
 * Read-only shape of one recommendation, where only serials and phrase may be null.
 */
package com.pritelor.library.feature.recommendations.app.data.remote

import app.recommendations.repository.RecommendationObjectType

interface Recommendation {

    val recommendationType: String

    val objectType: RecommendationObjectType

    val objectId: String

    val recommendationSerials: Collection<String>?

    val recommendationPhrase: String?

    companion object
}
