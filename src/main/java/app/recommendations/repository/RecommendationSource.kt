/*
 * Defines what a recommendation source offers: local, remote or combined recommendation lists
 * filtered by API name and object types, session objects looked up by id, and a Completable that
 * marks recommendations deleted.
 */
package app.recommendations.repository

import app.component.shortcut.ObjectIdentifier
import io.reactivex.Completable
import io.reactivex.Observable

interface RecommendationSource {

    fun getRecommendations(
        apiName: String?,
        objectTypes: List<RecommendationObjectType>
    ): Observable<List<Recommendation>>

    /**
     * Callers may omit ids, and the implementation then receives an empty list.
     */
    fun getSessionObjects(ids: List<String> = emptyList()): Observable<Map<String, ObjectIdentifier>>

    fun markDeleted(recommendations: List<Recommendation>): Completable

    fun getLocalRecommendations(
        apiName: String?,
        objectTypes: List<RecommendationObjectType>
    ): Observable<List<Recommendation>>

    fun getRemoteRecommendations(
        apiName: String?,
        objectTypes: List<RecommendationObjectType>
    ): Observable<List<Recommendation>>

}
