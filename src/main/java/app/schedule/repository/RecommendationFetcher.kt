/*
 * Takes a batch of object identifiers and returns an Observable stream of recommendation lists,
 * one ScheduleRecommendation per entry.
 */
package app.schedule.repository

import app.component.shortcut.ObjectIdentifier
import app.schedule.model2.ScheduleRecommendation
import io.reactivex.Observable

interface RecommendationFetcher {
    fun fetchRecommendations(objectIdentifiers: List<ObjectIdentifier>): Observable<List<ScheduleRecommendation>>
}
