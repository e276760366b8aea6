package com.pritelor.library.feature.today.view

import app.greeting.today.TodaySessionListEmpty
import app.greeting.today.TodaySessionListGroup
import app.schedule.config.ScheduleConfig
import app.schedule.model2.ScheduleGroupKey
import app.schedule.model2.ScheduleItem
import com.pritelor.library.feature.schedule.view.ScheduleMapper
import com.pritelor.library.feature.schedule.view.session.ScheduleTimeItem
import com.pritelor.library.feature.schedule.view.session.ScheduleItem as ScheduleViewItem
import e.c.n.a.g.semantics.ScheduleSemantics

/**
 * Maps the today list: its day groups become titled sections and its placeholders empty rows; any
 * other group or item is mapped by the schedule screen's mapper.
 */
open class TodayScheduleMapper(
    private val scheduleMapper: ScheduleMapper,
    semantics: ScheduleSemantics,
    config: ScheduleConfig,
) : ScheduleMapper(semantics, config) {

    override fun createSectionViewModel(sessionGroup: ScheduleGroupKey): ScheduleTimeItem =
        if (sessionGroup is TodaySessionListGroup) TodaySectionVM(sessionGroup.getTitle(), sessionGroup.getDay())
        else scheduleMapper.createSectionViewModel(sessionGroup)

    override fun transformItem(scheduleItem: ScheduleItem, sectionViewModel: ScheduleTimeItem): ScheduleViewItem? =
        if (scheduleItem is TodaySessionListEmpty) TodayListEmptyVM(scheduleItem.title, scheduleItem.startTime)
        else scheduleMapper.transformItem(scheduleItem, sectionViewModel)
}
