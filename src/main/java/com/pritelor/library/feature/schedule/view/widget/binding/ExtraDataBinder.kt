package com.pritelor.library.feature.schedule.view.widget.binding

import android.view.View

/**
 * Shows part of a session's extra data (its data extensions) in the session's view.
 */
interface ExtraDataBinder {
    /** Finds the views it fills in [view]. */
    fun bind(view: View)

    /** Shows [extraData]; what it has no value for is hidden. */
    fun update(extraData: Map<String, Any?>?)
}
