/*
 * Contract for setting up an EmptyView for an agenda type, where the type may be null and onRetry
 * defaults to null.
 */
package com.pritelor.library.feature.schedule.view.common.emptystate

import app.schedule.model2.AgendaType
import com.selbero.azimov.view.emptyview.EmptyView

interface EmptyStateBinder {
    fun buildEmptyView(agendaType: AgendaType?, emptyView: EmptyView, onRetry: (() -> Unit)? = null)
}
