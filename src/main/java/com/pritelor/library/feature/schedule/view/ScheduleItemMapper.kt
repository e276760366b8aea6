/*
 * Builds a DefaultScheduleSessionViewModel from a DefaultSchedulePrivateSessionItem by copying its
 * id, name, start and stop times, venue, picture, subtitle and display time, and attaching the
 * given section and actions. The result is always marked as not TBA, whatever the source item
 * holds.
 */
package com.pritelor.library.feature.schedule.view

import com.pritelor.library.feature.schedule.view.session.DefaultScheduleSessionViewModel
import com.pritelor.library.feature.schedule.view.session.ScheduleSessionItem
import com.pritelor.library.feature.schedule.view.session.ScheduleTimeItem
import actions.core.ActionItem
import actions.core.ActionKey
import app.schedule.model.DefaultSchedulePrivateSessionItem
import kotlin.reflect.KClass

/**
 * Open, so a subclass can override toViewModel or itemClass to change how private sessions are
 * shown.
 */
open class ScheduleItemMapper: ItemMapper<DefaultSchedulePrivateSessionItem, ScheduleSessionItem> {
    /**
     * A null map and null extraData both become empty maps, so the view item never holds null for
     * either.
     */
    override fun toViewModel(
        item: DefaultSchedulePrivateSessionItem,
        sectionViewModel: ScheduleTimeItem,
        map: Map<ActionKey, ActionItem>?
    ): ScheduleSessionItem =
        DefaultScheduleSessionViewModel(
            key = item.id,
            title = item.name,
            timeStart = item.timeStart,
            timeStop = item.timeStop,
            isTba = false,
            venue = item.venue,
            actions = map ?: emptyMap(),
            section = sectionViewModel,
            extraData = item.extraData ?: emptyMap(),
            pictureUrl = item.pictureUrl,
            subtitle = item.subtitle,
            timeDisplay = item.timeDisplay
        )

    /**
     * Matches the In type argument, so it names the same class that toViewModel accepts.
     */
    override val itemClass: KClass<DefaultSchedulePrivateSessionItem> = DefaultSchedulePrivateSessionItem::class
}
