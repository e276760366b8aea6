/*
 * Fetches recommendations for a list of object identifiers and turns them into lists of
 * ScheduleRecommendation. fetchRecommendations sends a request holding only the ids' strings and
 * pairs each response with the latest id-to-identifier map from the session source. Each pair is
 * mapped through RecommendationsMapper. Errors from either source are logged by
 * RecommendationsErrorLogger and then swallowed, so subscribers see completion instead of an
 * error.
 */
package schedule.recommendations

import app.component.shortcut.EntityTypes
import app.component.shortcut.ObjectIdentifier
import app.recommendation.sync.ObjectIdsDto
import app.recommendation.sync.ObjectTypeDto
import app.recommendation.sync.RecommendationsRequestDto
import app.recommendation.sync.RecommendationsResponse
import app.recommendation.sync.RecommendationsUseCase
import app.recommendations.repository.RecommendationSource
import app.schedule.model2.ScheduleRecommendation
import app.schedule.repository.RecommendationFetcher
import com.selbero.azimov.agenda.LogUtil
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.rxkotlin.Observables

class ScheduleRecommendationsUseCase(
    private val recommendationsUseCase: RecommendationsUseCase,
    private val recommendationsRepository: RecommendationSource
): RecommendationFetcher {

    override fun fetchRecommendations(ids: List<ObjectIdentifier>): Observable<List<ScheduleRecommendation>> {
        val objectTypes = listOf(ObjectTypeDto("e"))
        // Only the id strings are sent. The full identifier is rebuilt later from the session map
        // or from a session fallback.
        val objectIds: List<String> = ids.map { identifier ->
            identifier.id
        }
        val request = RecommendationsRequestDto(
            objectTypes = objectTypes,
            objectIds = ObjectIdsDto(null, ids = objectIds),
            eventIds = null,
            conditionOverride = false
        )
        // combineLatest emits only after both sources have emitted, then again whenever either one
        // does, so one response can be mapped several times as the session map changes. doOnError
        // comes before onErrorResumeNext so the error is logged before the empty stream replaces
        // it.
        return Observables.combineLatest(
            recommendationsUseCase.execute(request), recommendationsRepository.getSessionObjects()
        ).map(RecommendationsMapper)
            .doOnError(RecommendationsErrorLogger)
            .onErrorResumeNext(Observable.empty())
    }

    object RecommendationsMapper: Function<Pair<RecommendationsResponse, Map<String, ObjectIdentifier>>, List<ScheduleRecommendation>> {
        override fun apply(pair: Pair<RecommendationsResponse, Map<String, ObjectIdentifier>>): List<ScheduleRecommendation> {
            val response = pair.first
            val objectMetadata = pair.second
            // There is one result per response item, in response order. An objectId missing from
            // the map falls back to a SESSION identifier, so an absent "123" becomes a SESSION
            // identifier with id "123".
            return response.items.map { item ->
                val schedItem = objectMetadata[item.objectId] ?: ObjectIdentifier(
                    EntityTypes.SESSION,
                    item.objectId
                )
                ScheduleRecommendation(
                    schedItem,
                    item.recommendationType,
                    item.recommendationPhrase,
                    item.recommendationIds
                )
            }
        }
    }

    object RecommendationsErrorLogger: Consumer<Throwable> {
        override fun accept(e: Throwable) {
            // The error is logged only at verbose level, using its toString.
            LogUtil.logVerbose(
                "DefaultScheduleRecommendationsUseCase",
                "Error returned from recommendations API: $e")
        }
    }
}
