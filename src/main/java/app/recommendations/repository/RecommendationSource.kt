package app.recommendations.repository

import app.component.shortcut.ObjectIdentifier
import g.a.b_2
import g.a.r

/**
 * Reads are keyed by an optional API name and object types. Ids passed to markDeleted are left out
 * of later results.
 */
interface RecommendationSource {

    fun getRecommendations(
        apiName: String?,
        objectTypes: List<RecommendationObjectType>
    ): r<List<Recommendation>>

    fun getSessionObjects(ids: List<String> = emptyList()): r<Map<String, ObjectIdentifier>>

    fun markDeleted(recommendations: List<Recommendation>): b_2

    fun getLocalRecommendations(
        apiName: String?,
        objectTypes: List<RecommendationObjectType>
    ): r<List<Recommendation>>

    fun getRemoteRecommendations(
        apiName: String?,
        objectTypes: List<RecommendationObjectType>
    ): r<List<Recommendation>>

}
