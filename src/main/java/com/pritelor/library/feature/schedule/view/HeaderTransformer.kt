/*
 * Converts a DefaultScheduleInviteSessionItem into a DefaultScheduleSessionViewModel, attaching
 * the section the session belongs to and the actions keyed by ActionKey; itemClass reports the
 * handled item type.
 */
package com.pritelor.library.feature.schedule.view

import actions.core.ActionKey
import actions.core.ActionItem
import app.schedule.model.DefaultScheduleInviteSessionItem
import com.pritelor.library.feature.schedule.view.session.DefaultScheduleSessionViewModel
import com.pritelor.library.feature.schedule.view.session.ScheduleSessionItem
import com.pritelor.library.feature.schedule.view.session.ScheduleTimeItem
import kotlin.reflect.KClass

/**
 * Maps session items to session view models
 */
open class HeaderTransformer : ItemMapper<DefaultScheduleInviteSessionItem, ScheduleSessionItem> {

    override val itemClass: KClass<DefaultScheduleInviteSessionItem> = DefaultScheduleInviteSessionItem::class

    override fun toViewModel(
        item: DefaultScheduleInviteSessionItem,
        sectionViewModel: ScheduleTimeItem,
        map: Map<ActionKey, ActionItem>?
    ): ScheduleSessionItem {
        // Arguments are positional, so their order must match the DefaultScheduleSessionViewModel
        // constructor. The fifth is always false here, and a null action map or null extra data
        // becomes an empty map, so neither reaches the view model as null.
        val defaultScheduleSessionViewModel = DefaultScheduleSessionViewModel(
            item.id,
            item.name,
            item.timeStart,
            item.timeStop,
            false,
            item.venue,
            map ?: emptyMap(),
            sectionViewModel,
            item.extraData ?: emptyMap(),
            item.pictureUrl,
            item.subtitle,
            item.timeDisplay
        )

        return defaultScheduleSessionViewModel
    }
}
