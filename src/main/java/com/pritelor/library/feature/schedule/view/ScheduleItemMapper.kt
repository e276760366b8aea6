package com.pritelor.library.feature.schedule.view

import com.pritelor.library.feature.schedule.view.session.DefaultScheduleSessionViewModel
import com.pritelor.library.feature.schedule.view.session.ScheduleSessionItem
import com.pritelor.library.feature.schedule.view.session.ScheduleTimeItem
import platform.core.action.model.Action2
import platform.core.action.model.ActionKey
import app.schedule.model.DefaultSchedulePrivateSessionItem
import kotlin.reflect.KClass

open class ScheduleItemMapper: ItemMapper<DefaultSchedulePrivateSessionItem, ScheduleSessionItem> {
    /**
     * A null map and null extraData both become empty maps, so the view item never holds null for
     * either. isFavourite is always false here, whatever the source holds.
     */
    override fun toViewModel(
        item: DefaultSchedulePrivateSessionItem,
        sectionViewModel: ScheduleTimeItem,
        map: Map<ActionKey, Action2>?
    ): ScheduleSessionItem =
        DefaultScheduleSessionViewModel(
            sessionId = item.id,
            title = item.name,
            timeStart = item.timeStart,
            timeEnd = item.timeStop,
            isFavourite = false,
            venue = item.venue,
            rightActions = map ?: emptyMap(),
            section = sectionViewModel,
            item = item.extraData ?: emptyMap(),
            imageUrl = item.pictureUrl,
            subtitle = item.subtitle,
            displayTime = item.timeDisplay
        )

    /**
     * Must match the In type argument, DefaultSchedulePrivateSessionItem.
     */
    override fun getItemClass(): KClass<DefaultSchedulePrivateSessionItem> = DefaultSchedulePrivateSessionItem::class
}
