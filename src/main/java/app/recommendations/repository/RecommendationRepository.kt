/*
 * Serves recommendations from a local store and a remote registry, and hides those whose object
 * ids are in the deleted_matches preference set. Each read takes that set from the first
 * AppPreferences value and filters by it, and markDeleted adds ids to the same set. The remote
 * read also hands its fetched stream to the local store's mergeRecommendations and emits only
 * after that call completes.
 */
package app.recommendations.repository

import app.component.shortcut.ObjectIdentifier
import com.pritelor.library.feature.recommendations.app.data.local.RecommendationRepository as LocalRecommendationRepository
import com.pritelor.library.feature.recommendations.app.data.remote.RecommendationRegistry
import com.selbero.azimov.contracts.AppPreferences
import io.reactivex.Completable
import io.reactivex.Observable

class RecommendationRepository constructor(
    private val api: RecommendationRegistry,
    private val localStore: LocalRecommendationRepository,
    private val preference: Observable<AppPreferences>
) : RecommendationSource {

    /**
     * Emits up to two lists, local first and then remote. The remote stream is subscribed only
     * after the local one completes, and concatDelayError holds back a local error until the
     * remote stream ends, so remote results still arrive.
     */
    override fun getRecommendations(
        apiName: String?,
        objectTypes: List<RecommendationObjectType>
    ): Observable<List<Recommendation>> = Observable.concatDelayError(
        listOf(
            getLocalRecommendations(
                apiName, objectTypes
            ),
            getRemoteRecommendations(
                apiName, objectTypes
            )
        )
    )

    override fun getSessionObjects(ids: List<String>): Observable<Map<String, ObjectIdentifier>> =
        localStore.observeScheduleItemsByIds(ids)

    /**
     * Only the first preferences value is used, and the Completable finishes as soon as the set
     * has been written.
     */
    override fun markDeleted(recommendations: List<Recommendation>): Completable =
        preference
            .firstElement()
            .flatMapCompletable { pref ->
                // A copy: the set the preferences hand out must not be changed, or the set written
                // back equals the stored one and never reaches the preference file.
                val deleted = HashSet(pref.getStringSet("deleted_matches", HashSet())!!)
                // Because this is a set, ids that are already marked or repeated in the input are
                // stored once, and an empty input writes the set back unchanged.
                recommendations.map { it.objectId }.forEach { deleted.add(it) }
                pref.putEncryptedStringSet("deleted_matches", deleted)
                Completable.complete()
            }

    /**
     * The deleted set is read once per subscription, so ids marked later stay visible until the
     * next subscribe. The list is emitted only when the local stream completes.
     */
    override fun getLocalRecommendations(
        apiName: String?,
        objectTypes: List<RecommendationObjectType>
    ): Observable<List<Recommendation>> =
        preference
            .firstElement()
            .toObservable()
            .map { pref ->
                pref.getStringSet(
                    "deleted_matches",
                    HashSet()
                )
            }
            .flatMap { deleted ->
                localStore
                    .observeRecommendations(apiName, objectTypes)
                    .filter { rec -> rec.objectId !in deleted }
                    .collectToList()
            }

    override fun getRemoteRecommendations(
        apiName: String?,
        objectTypes: List<RecommendationObjectType>
    ): Observable<List<Recommendation>> =
        preference
            .firstElement()
            .toObservable()
            .map { pref ->
                pref.getStringSet(
                    "deleted_matches",
                    HashSet()
                )
            }
            .flatMap { deleted ->
                // A missing or blank API name falls back to the default source
                val resolvedApiName = apiName?.takeIf { !it.isBlank() } ?: "eventbase"
                // share lets the returned list and the local merge use a single fetch instead of
                // subscribing to the registry twice.
                val onlineObservable = api
                    .fetchRecommendations(resolvedApiName, objectTypes)
                    .toObservable()
                    .flatMap { Observable.fromIterable(it) }
                    .map {
                        // A null recommendationSerials becomes an empty id list.
                        app.recommendations.repository.Recommendation(
                            it.objectId,
                            it.objectType,
                            it.recommendationType,
                            it.recommendationPhrase,
                            it.recommendationSerials?.toList() ?: emptyList()
                        )
                    }
                    .filter { rec -> rec.objectId !in deleted }
                    .share()
                // ignoreElements keeps only completion or error. This adds no items, but it delays
                // the merged list until the merge into the local store finishes, and a failure
                // there fails the whole list.
                val local = localStore
                    .mergeRecommendations(resolvedApiName, objectTypes, onlineObservable)
                    .ignoreElements()
                    .toObservable<Recommendation>()
                Observable
                    .merge(onlineObservable, local)
                    .collectToList()
            }

    /**
     * Gathers every item into one list that is emitted when the source completes. An empty source
     * gives an empty list, and a source that never completes gives nothing.
     */
    private fun <T> Observable<T>.collectToList(): Observable<List<T>> =
        this
            .toList()
            .toObservable()
}
