package com.pritelor.library.feature.filters.view.intent

import app.mvi.intent.MviIntent

/** What the filter screen asks of its view model. */
sealed class FilterIntent : MviIntent {
    /** The state before anything is asked: loading. */
    object Init : FilterIntent()
    class Load(val filterId: String?) : FilterIntent()
    /** Back to each filter's default selection. */
    object Reset : FilterIntent()
    /** Save the chosen values; the list applies them. */
    object Apply : FilterIntent()
    class SelectionChanged(val index: Int, val value: Any) : FilterIntent()
    class StateChanged(val index: Int, val state: Any) : FilterIntent()
}
