/*
 * Supplies the category filter with the repository's session categories, which the base class's
 * execute maps to FilterTreeItem values.
 */
package app.agenda.schedule

import app.schedule.api.data.EventRepository
import app.schedule.api.data.model.Category
import io.reactivex.Flowable

/** The session categories shown in the filters. */
open class SessionCategoryUseCase(protected open val repo: EventRepository) : SessionTransformerBase() {
    override fun fetchSessions(): Flowable<List<Category>> {
        return repo.sessionCategories()
    }
}
