/*
 * Declares the schedule database's read side, one RxJava Flowable per query. The queries cover
 * venue and session categories, sessions by filter, private sessions, public sessions, extra data
 * by keys and ids, and featured phrases by key.
 */
package app.schedule.api.data

import app.component.shortcut.ObjectIdentifier
import app.schedule.api.data.model.Category
import app.schedule.api.data.model.EventFilter
import app.schedule.api.data.model.ExtraDataItem
import app.schedule.api.data.model.FeaturedPhrase
import app.schedule.api.data.model.SessionData
import io.reactivex.Flowable

/** The schedule database's sessions, categories and extra data (EventDataSource). */
interface EventRepository {
    fun venueCategories(): Flowable<List<Category>>
    fun sessionCategories(): Flowable<List<Category>>
    /**
     * This suspends before returning its stream, so callers need a coroutine. The stream emits
     * maps from key strings to identifiers.
     */
    suspend fun objectIdentifiersFor(keys: List<String>): Flowable<Map<String, ObjectIdentifier>>
    fun filteredEvents(filter: EventFilter): Flowable<List<SessionData>>
    fun privateSessionEvents(): Flowable<List<SessionData>>
    fun publicEvents(): Flowable<List<SessionData>>
    /**
     * Both keys and identifiers narrow the returned extension values.
     */
    fun extraDataFor(keys: List<String>, ids: List<ObjectIdentifier>): Flowable<List<ExtraDataItem>>
    fun featuredPhrases(featuredPhraseKey: String): Flowable<List<FeaturedPhrase>>
}
