package app.agenda.schedule

import com.app.agenda.core.schedule.domain.session.model.FeaturedPhrase
import io.reactivex.Observable

/**
 * Source of the featured phrases stored under a given key.
 */
interface FeaturedSessionsFetcher{
    fun fetchFeaturedSessions(featuredPhraseKey: String): Observable<List<FeaturedPhrase>>
}
