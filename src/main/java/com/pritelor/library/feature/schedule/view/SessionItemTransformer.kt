/*
 * Maps a SessionItem to a DefaultScheduleSessionViewModel by copying its fields. Missing actions
 * or extra data become empty maps.
 */
package com.pritelor.library.feature.schedule.view

import actions.core.ActionItem
import actions.core.ActionKey
import app.schedule.model.SessionItem
import com.pritelor.library.feature.schedule.view.session.DefaultScheduleSessionViewModel
import com.pritelor.library.feature.schedule.view.session.ScheduleSessionItem
import com.pritelor.library.feature.schedule.view.session.ScheduleTimeItem

open class SessionItemTransformer : ItemMapper<SessionItem, ScheduleSessionItem> {

    /**
     * This is the registry key in ScheduleMapper, so the mapper matches items whose runtime class
     * is exactly SessionItem.
     */
    override val itemClass = SessionItem::class

    override fun toViewModel(
        item: SessionItem,
        sectionViewModel: ScheduleTimeItem,
        map: Map<ActionKey, ActionItem>?
    ): ScheduleSessionItem {
        // The fifth argument is always passed as false. Null action maps and null extraData are
        // replaced with empty maps.
        return DefaultScheduleSessionViewModel(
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
    }
}
