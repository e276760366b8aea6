/*
 * Contract for saving filter values and observing their current raw values.
 */
package app.filters.repository

import app.filters.value.FilterValue
import io.reactivex.Observable

interface FilterStore {
    fun save(values: List<FilterValue<*>>)

    fun observe(defaults: List<FilterValue<*>>): Observable<List<*>>
}
