/*
 * A plain value holder for one recommendation. Its equality, hash and text form all cover the same
 * five fields, so two instances built from the same data compare equal and work as set or map
 * keys.
 */
package com.pritelor.library.feature.recommendations.app.data.remote

import app.recommendations.repository.RecommendationObjectType

class DefaultRecommendation(
    override val objectId: String,
    override val objectType: RecommendationObjectType,
    override val recommendationType: String,
    override val recommendationPhrase: String?,
    override val recommendationSerials: Collection<String>?
) : Recommendation {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DefaultRecommendation) return false

        if (objectId != other.objectId) return false
        if (objectType != other.objectType) return false
        if (recommendationType != other.recommendationType) return false
        if (recommendationPhrase != other.recommendationPhrase) return false
        // Serials are compared with the collection's own equals, so a List and a Set holding the
        // same strings are not equal.
        if (recommendationSerials != other.recommendationSerials) return false

        return true
    }

    override fun hashCode(): Int {
        var result = objectId.hashCode()
        result = 31 * result + objectType.hashCode()
        result = 31 * result + recommendationType.hashCode()
        // A null phrase and null serials each add 0 to the hash, which matches equals treating two
        // nulls as equal.
        result = 31 * result + (recommendationPhrase?.hashCode() ?: 0)
        result = 31 * result + (recommendationSerials?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "DefaultApiRecommendation(objectId=$objectId," +
                " objectType=$objectType," +
                " recommendationType=$recommendationType," +
                " recommendationPhrase=$recommendationPhrase," +
                " recommendationSerials=$recommendationSerials)"
    }
}
