package app.recommendation.sync

import app.recommendations.repository.Recommendation

/** The ids asked for ([type] their object type, null for any). */
data class ObjectIdsDto(val type: String?, val ids: List<String>)

/**
 * A request for recommendations of [objectTypes], limited to [objectIds] and [eventIds] when
 * given; [conditionOverride] skips the on-now window.
 */
data class RecommendationsRequestDto(
    val objectTypes: List<ObjectTypeDto>,
    val objectIds: ObjectIdsDto?,
    val eventIds: List<String>?,
    val conditionOverride: Boolean
)

data class RecommendationsResponse(val items: List<Recommendation>)
