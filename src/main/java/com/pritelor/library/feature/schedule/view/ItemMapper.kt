/*
 * Contract for turning one source schedule item of type In into a view item of type Out, given the
 * time section it sits under and an optional map of actions keyed by ActionKey.
 */
package com.pritelor.library.feature.schedule.view

import com.pritelor.library.feature.schedule.view.session.ScheduleItem
import com.pritelor.library.feature.schedule.view.session.ScheduleTimeItem
import actions.core.ActionItem
import actions.core.ActionKey
import app.schedule.model2.ScheduleItem as SourceScheduleItem
import kotlin.reflect.KClass

interface ItemMapper<In : SourceScheduleItem, out Out : ScheduleItem> {
    fun toViewModel(
        item: In,
        sectionViewModel: ScheduleTimeItem,
        map: Map<ActionKey, ActionItem>?
    ): Out

    /**
     * Carries In as a KClass at runtime, since the generic type In itself is erased.
     */
    val itemClass: KClass<In>
}
