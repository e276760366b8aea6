package app.agenda.schedule

import com.app.agenda.core.schedule.domain.session.model.FeaturedPhrase
import com.app.agenda.core.schedule.repository.DataRepository
import io.reactivex.Observable

class FeaturedSessionsFetcherImpl(
    private val repository: DataRepository
): FeaturedSessionsFetcher {
    override fun fetchFeaturedSessions(featuredPhraseKey: String): Observable<List<FeaturedPhrase>> {
        // The repository result is turned into an Observable so callers can compose it with other
        // Rx streams.
        return repository.getFeaturedSessions(featuredPhraseKey).toObservable()
    }
}
