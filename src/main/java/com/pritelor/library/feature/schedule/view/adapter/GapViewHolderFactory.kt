/*
 * Creates gap row holders for DefaultGapViewModel items. It inflates the gap layout and builds a
 * GapViewHolder from the formatter and coroutine scope given per call plus the semantics, theme
 * and analytics use case held here. The holder is themed before it is returned.
 */
package com.pritelor.library.feature.schedule.view.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import actions.core.ActionItem
import app.analytics.AnalyticsTrackUseCase
import app.schedule.R
import e.c.n.a.g.semantics.ScheduleSemantics
import com.pritelor.actions.integration.view.ActionViewFactory
import com.pritelor.library.feature.schedule.view.session.DefaultGapViewModel
import com.pritelor.library.feature.schedule.view.session.ScheduleItem
import com.pritelor.library.feature.schedule.view.theme.ScheduleTheme
import kotlin.reflect.KClass
import kotlinx.coroutines.CoroutineScope

class GapViewHolderFactory(
    private val semantics: ScheduleSemantics,
    private val theme: ScheduleTheme,
    private val analyticsTrackUseCase: AnalyticsTrackUseCase
) : ScheduleViewHolderFactory {

    /**
     * Item classes this factory can render, exposed through viewModelClasses.
     */
    private val supportedViewModelClasses: List<KClass<out ScheduleItem>> =
        listOf(
            DefaultGapViewModel::class
        )

    override val viewModelClasses: List<KClass<out ScheduleItem>> = supportedViewModelClasses

    override fun createViewHolder(
        parent: ViewGroup,
        dateFormatter: ScheduleDateFormatter,
        actionViewRecycler: ActionViewFactory,
        onAction: ((ActionItem) -> Unit)?,
        backgroundScope: CoroutineScope
    ): ScheduleViewHolder<out ScheduleItem> {
        // attachToRoot is false because the list attaches the row itself; the parent is still
        // passed so layout parameters resolve.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_gap, parent, false)
        val vh = GapViewHolder(
            view,
            dateFormatter,
            backgroundScope,
            analyticsTrackUseCase,
            semantics,
            theme
        )
        // The theme is applied once at creation; bind does not reapply it.
        vh.applyTheme()
        return vh
    }
}
