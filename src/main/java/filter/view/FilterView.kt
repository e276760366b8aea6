/*
 * Defines the contract each filter widget meets: it exposes its view, is configured once, receives
 * values to display, and emits user selections and optional state as streams.
 */
package filter.view

import android.view.View
import app.filter.strings.FilterStrings
import filter.view.theme.Theme
import io.reactivex.Observable

interface FilterView {

    val view: View

    fun setupFilter(
        name: String,
        semantics: FilterStrings,
        theme: Theme,
        config: Any,
        selection: Any?
    )
    fun bindFilterItem(data: Any)

    // Filter views without a state stream keep this default.
    val stateOutput: Observable<Any>?
        get() = null

    val selectionOutput: Observable<Any>
}
