/*
 * Creates session rows for the schedule list by inflating the session_item layout and wrapping it
 * in a SessionViewHolder. The adapter's formatter, action factory, click callback and scope are
 * passed in, together with this factory's own semantics, theme and action layout config.
 * viewModelClasses declares DefaultScheduleSessionViewModel as the item type this factory serves.
 */
package com.pritelor.library.feature.schedule.view.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import actions.core.ActionItem
import app.core.schedule.view.list.R
import app.action.layout.ActionLayoutProvider
import e.c.n.a.g.semantics.ScheduleSemantics
import com.pritelor.actions.integration.view.ActionViewFactory
import com.pritelor.library.feature.schedule.view.session.DefaultScheduleSessionViewModel
import com.pritelor.library.feature.schedule.view.session.ScheduleItem
import com.pritelor.library.feature.schedule.view.theme.ScheduleTheme
import kotlinx.coroutines.CoroutineScope
import kotlin.reflect.KClass

class SessionViewHolderFactory(
    private val semantics: ScheduleSemantics,
    private val theme: ScheduleTheme,
    private val actionConfigProvider: ActionLayoutProvider
) : ScheduleViewHolderFactory {

    /**
     * Built once at construction; the getter below returns this same list instance every time.
     */
    private val itemTypes: List<KClass<DefaultScheduleSessionViewModel>> =
        listOf(DefaultScheduleSessionViewModel::class)

    override fun createViewHolder(
        parent: ViewGroup,
        dateFormatter: ScheduleDateFormatter,
        actionViewRecycler: ActionViewFactory,
        actionOnClick: ((ActionItem) -> Unit)?,
        backgroundScope: CoroutineScope
    ): ScheduleViewHolder<out ScheduleItem> {
        // With attachToRoot false, the parent's layout params are applied without adding the view
        // to the parent.
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.session_item,
            parent,
            false
        )

        // getLayoutConfig is called for each new holder, so each one gets the config current at
        // its creation.
        return SessionViewHolder(
            view,
            dateFormatter,
            actionViewRecycler,
            actionOnClick,
            backgroundScope,
            semantics,
            theme,
            actionConfigProvider.getLayoutConfig()
        )
    }

    override val viewModelClasses: List<KClass<DefaultScheduleSessionViewModel>>
        get() = itemTypes
}
