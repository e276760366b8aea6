package app.recommendations.repository

import app.component.shortcut.ObjectIdentifier
import com.pritelor.library.feature.recommendations.app.data.local.RecommendationRepository as LocalRecommendationRepository
import com.pritelor.library.feature.recommendations.app.data.remote.RecommendationRegistry
import com.selbero.azimov.contracts.AppPreferences
import g.a.b_2
import g.a.r

class RecommendationRepository constructor(
    private val api: RecommendationRegistry,
    private val localStore: LocalRecommendationRepository,
    private val preference: r<AppPreferences>
) : RecommendationSource {

    /**
     * Emits the local list and the remote list; both leave out objects whose ids are stored under
     * "deleted_matches".
     */
    override fun getRecommendations(
        apiName: String?,
        objectTypes: List<RecommendationObjectType>
    ): r<List<Recommendation>> = r.y(
        listOf(
            getLocalRecommendations(
                apiName, objectTypes
            ),
            getRemoteRecommendations(
                apiName, objectTypes
            )
        )
    )

    override fun getSessionObjects(ids: List<String>): r<Map<String, ObjectIdentifier>> =
        localStore.observeScheduleItemsByIds(ids)

    override fun markDeleted(recommendations: List<Recommendation>): b_2 =
        preference
            .U()
            .m { pref ->
                val deleted = pref.getStringSet("deleted_matches", HashSet())
                // Ids already present are not added twice, since the deleted ids are kept as a
                // set.
                recommendations.map { it.objectId }.forEach { (deleted as MutableSet<String>).add(it) }
                // The whole set is written back under the key that both read paths filter on.
                pref.putEncryptedStringSet("deleted_matches", deleted)
                b_2.g()
            }

    /**
     * Deleted ids are read with an empty default, so nothing is filtered when none were stored.
     */
    override fun getLocalRecommendations(
        apiName: String?,
        objectTypes: List<RecommendationObjectType>
    ): r<List<Recommendation>> =
        preference
            .U()
            .J()
            .l0 { pref ->
                pref.getStringSet(
                    "deleted_matches",
                    HashSet()
                )
            }
            .W { deleted ->
                localStore
                    .observeRecommendations(apiName, objectTypes)
                    .S { rec -> rec.objectId !in deleted }
                    .collectToList()
            }

    override fun getRemoteRecommendations(
        apiName: String?,
        objectTypes: List<RecommendationObjectType>
    ): r<List<Recommendation>> =
        preference
            .U()
            .J()
            .l0 { pref ->
                pref.getStringSet(
                    "deleted_matches",
                    HashSet()
                )
            }
            .W { deleted ->
                // A missing or blank API name falls back to the default source
                val resolvedApiName = apiName?.takeIf { !it.isBlank() } ?: "eventbase"
                // Each fetched item becomes this package's Recommendation, with null serials
                // turned into an empty list. Deleted ids are then dropped.
                val onlineObservable = api
                    .fetchRecommendations(resolvedApiName, objectTypes)
                    .J()
                    .W { r.f0(it) }
                    .l0 {
                        app.recommendations.repository.Recommendation(
                            it.objectId,
                            it.objectType,
                            it.recommendationType,
                            it.recommendationPhrase,
                            it.recommendationSerials?.toList() ?: emptyList()
                        )
                    }
                    .S { rec -> rec.objectId !in deleted }
                    .E0()
                // The stream is passed to mergeRecommendations only after the deleted-id check,
                // and under the resolved API name rather than the raw one.
                val local = localStore
                    .mergeRecommendations(resolvedApiName, objectTypes, onlineObservable)
                    .g0()
                    .v()
                r
                    .q0(onlineObservable, local)
                    .collectToList()
            }

    private fun <T> r<T>.collectToList(): r<List<T>> =
        this
            .a1()
            .v()
}
