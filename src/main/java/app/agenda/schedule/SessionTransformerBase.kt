package app.agenda.schedule

import app.filter.FilterTreeItem
import app.schedule.api.data.model.Category
import io.reactivex.Flowable
import io.reactivex.Observable

/** Categories of the schedule as the items of a category filter. */
abstract class SessionTransformerBase {
    abstract fun fetchSessions(): Flowable<List<Category>>

    open fun execute(): Observable<List<FilterTreeItem>> =
            fetchSessions()
                    .map { categories -> categories.map { FilterTreeItem(it.id, it.title, emptyList()) } }
                    .toObservable()
}
