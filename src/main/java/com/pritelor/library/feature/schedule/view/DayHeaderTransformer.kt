/*
 * Converts a DefaultScheduleGapItem into a DefaultGapViewModel by copying its fields one to one.
 * itemClass reports the handled item type, and the class is open so the mapping can be overridden.
 */
package com.pritelor.library.feature.schedule.view

import actions.core.ActionKey
import actions.core.ActionItem
import app.schedule.model.DefaultScheduleGapItem
import com.pritelor.library.feature.schedule.view.session.DefaultGapViewModel
import com.pritelor.library.feature.schedule.view.session.ScheduleTimeItem
import kotlin.reflect.KClass

/**
 * Maps gap items to gap view models
 */
open class DayHeaderTransformer : ItemMapper<DefaultScheduleGapItem, DefaultGapViewModel> {

    override val itemClass: KClass<DefaultScheduleGapItem> = DefaultScheduleGapItem::class

    /**
     * The section view model and action map are taken for the ItemMapper contract but not used, so
     * the result depends only on the item.
     */
    override fun toViewModel(
        item: DefaultScheduleGapItem,
        sectionViewModel: ScheduleTimeItem,
        map: Map<ActionKey, ActionItem>?
    ): DefaultGapViewModel {
        return DefaultGapViewModel(
            id = item.id,
            name = item.name,
            day = item.day,
            timeStart = item.timeStart,
            timeStop = item.timeStop,
            sessionCount = item.sessionCount
        )
    }
}
