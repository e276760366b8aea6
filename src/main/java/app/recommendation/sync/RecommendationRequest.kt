/*
 * Describes a recommendation request by its type, the object types it covers and whether it is
 * enabled.
 */
package app.recommendation.sync

interface RecommendationRequest {

    val type: String

    val objectTypes: List<ObjectTypeDto>

    val isEnabled: Boolean
}
