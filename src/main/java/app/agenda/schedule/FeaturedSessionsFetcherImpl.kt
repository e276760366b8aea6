/*
 * Fetches featured phrases for a key directly from the event repository and converts that result
 * to an Observable, with no further processing.
 */
package app.agenda.schedule

import app.schedule.api.data.model.FeaturedPhrase
import app.schedule.api.data.EventRepository
import io.reactivex.Observable

class FeaturedSessionsFetcherImpl(
    private val repository: EventRepository
): FeaturedSessionsFetcher {
    override fun fetchFeaturedSessions(featuredPhraseKey: String): Observable<List<FeaturedPhrase>> {
        return repository.featuredPhrases(featuredPhraseKey).toObservable()
    }
}
