/*
 * Persists filter values through LocalFilterDataSource and republishes value lists through one
 * BehaviorSubject. save stores the values and emits them; observe loads the stored values over the
 * given defaults into the same subject.
 */
package app.filters.repository

import app.filters.repository.local.LocalFilterDataSource
import app.filters.value.FilterValue
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

open class FilterRepository(
        filterId: String,
        protected val filterLocalDataSource: LocalFilterDataSource = LocalFilterDataSource(filterId)
) : FilterStore {
    private var subject: BehaviorSubject<List<*>> = BehaviorSubject.create<List<*>>()

    override fun save(values: List<FilterValue<*>>) {
        filterLocalDataSource.saveAll(values)
        subject.onNext(values.map { it.value })
    }

    override fun observe(defaults: List<FilterValue<*>>): Observable<List<*>> {
        val subject = subject
        // Each observe call runs a fresh load. Because the subject replays its latest list, any
        // subscriber also sees values saved later.
        filterLocalDataSource.observe(defaults).subscribe { subject.onNext(it) }
        return subject
    }
}
