/*
 * Holds one recommendation: the object it points to, that object's type, an optional phrase and a
 * list of ids.
 */
package app.recommendations.repository

data class Recommendation(
    val objectId: String,
    val objectType: RecommendationObjectType,
    val recommendationType: String,
    val recommendationPhrase: String?,
    val recommendationIds: List<String>
)
