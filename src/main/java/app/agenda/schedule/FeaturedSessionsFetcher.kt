/*
 * Declares how featured phrases for a given key are fetched as an observable list.
 */
package app.agenda.schedule

import app.schedule.api.data.model.FeaturedPhrase
import io.reactivex.Observable

interface FeaturedSessionsFetcher{
    fun fetchFeaturedSessions(featuredPhraseKey: String): Observable<List<FeaturedPhrase>>
}
