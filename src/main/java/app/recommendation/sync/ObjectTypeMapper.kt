/*
 * Converts object types between the repository model and the sync DTO, copying type and subtype in
 * both directions and for whole lists.
 */
package app.recommendation.sync

import app.recommendations.repository.RecommendationObjectType

internal fun RecommendationObjectType.toObjectTypeDto(): ObjectTypeDto = ObjectTypeDto(type, subtype)

internal fun ObjectTypeDto.toRecommendationObjectType(): RecommendationObjectType = RecommendationObjectType(
    type = type,
    subtype = subtype
)

/**
 * Keeps list order, and an empty list maps to an empty list.
 */
internal fun List<ObjectTypeDto>.toRecommendationObjectTypes(): List<RecommendationObjectType> = map {
    RecommendationObjectType(
        type = it.type,
        subtype = it.subtype
    )
}
