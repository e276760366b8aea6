/*
 * Maps recommendations between the repository model and the RatingRequest DTO in both directions,
 * keeping list order. Object types are converted through the ObjectTypeMapper extensions. Both
 * methods are open, so subclasses can override either direction.
 */
package app.recommendation.sync

import app.recommendations.repository.Recommendation

open class RecommendationMapper {

    open fun toDtos(recommendations: List<Recommendation>): List<RatingRequest> = recommendations
        .map {
            // The model's recommendationIds become the DTO's matches, and toModels maps them back
            // the same way.
            RatingRequest(
                objectId = it.objectId,
                objectType = it.objectType.toObjectTypeDto(),
                recommendationType = it.recommendationType,
                recommendationPhrase = it.recommendationPhrase,
                matches = it.recommendationIds
            )
        }

    open fun toModels(recommendations: List<RatingRequest>): List<Recommendation> = recommendations
        .map {
            Recommendation(
                objectId = it.objectId,
                objectType = it.objectType.toRecommendationObjectType(),
                recommendationType = it.recommendationType,
                recommendationPhrase = it.recommendationPhrase,
                recommendationIds = it.matches
            )
        }
}
