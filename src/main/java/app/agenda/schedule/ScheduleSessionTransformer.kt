/*
 * Supplies SessionTransformerBase with its sessions, taken from the repository's venue category
 * stream.
 */
package app.agenda.schedule

import app.schedule.api.data.EventRepository
import app.schedule.api.data.model.Category
import io.reactivex.Flowable

open class ScheduleSessionTransformer(protected open val repo: EventRepository) : SessionTransformerBase() {
    override fun fetchSessions(): Flowable<List<Category>> {
        return repo.venueCategories()
    }
}
