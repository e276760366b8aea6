/*
 * Picks where a schedule page should scroll at the moment now. An explicit position time other
 * than today's midnight is returned as is. Otherwise resolveTarget walks the page's items in the
 * map's iteration order to the first day section on or after today. For today it also looks for
 * the next session still to start. The answer is a date, a session key, or Unset when no anchor
 * applies.
 */
package com.pritelor.library.feature.schedule.view.position

import com.pritelor.library.feature.schedule.view.session.DaySectionViewModel
import com.pritelor.library.feature.schedule.view.session.ScheduleItem
import com.pritelor.library.feature.schedule.view.session.ScheduleSessionItem
import com.pritelor.library.feature.schedule.view.session.SchedulePageViewModel
import java.time.ZonedDateTime
import java.time.temporal.ChronoUnit

open class NowPositionResolver(private val now: ZonedDateTime) {
    /**
     * Today's midnight in now's zone; a position time equal to it is treated as no explicit time.
     */
    private val startOfDay = now.truncatedTo(ChronoUnit.DAYS)

    @Suppress("ReturnCount")
    open fun resolveTarget(pageViewModel: SchedulePageViewModel, position: PositionViewModel?): Any {
        val atTimeT = position?.time
        if (atTimeT != null && !atTimeT.isEqual(startOfDay)) {
            return atTimeT
        }

        val allKeys = pageViewModel.scheduleMap.values.toList()
        val filteredKeyList = mutableListOf<ScheduleItem>()
        var dayViewModel: DaySectionViewModel? = null
        var desiredViewModel: DaySectionViewModel? = null
        var currentsDay = false
        for (nextKey in allKeys) {
            if (nextKey is DaySectionViewModel) {
                if (dayViewModel == null) {
                    dayViewModel = nextKey
                }
                // The first day that is not before today starts the collected range
                if (desiredViewModel == null && !nextKey.day.isBefore(startOfDay)) {
                    desiredViewModel = nextKey
                    currentsDay = true
                    continue
                }
                currentsDay = false
            }

            // Once the wanted day has items, the next day header ends the scan; a wanted day with
            // no items keeps scanning without collecting anything.
            if (!currentsDay && filteredKeyList.isNotEmpty()) {
                break
            }

            if (currentsDay) {
                filteredKeyList.add(nextKey)
            }
        }

        return when {
            dayViewModel == null -> Unset
            desiredViewModel == null -> Unset
            // A schedule whose first day is already after today yields Unset rather than that day.
            dayViewModel.day.isAfter(startOfDay) -> Unset
            desiredViewModel.day.isAfter(startOfDay) -> desiredViewModel.day
            desiredViewModel.day.isEqual(startOfDay) -> {

                // Example: now is 14:30 and today's sessions start at 10:00 and 15:00, so this
                // returns the 15:00 session's key; after the last start it returns today's date,
                // and sessions with no start time are skipped.
                var timeMatch = filteredKeyList
                    .asSequence()
                    .filterIsInstance<ScheduleSessionItem>()
                    .firstOrNull { it.timeStart?.isAfter(now) == true }

                timeMatch?.key ?: desiredViewModel.day
            }
            else -> Unset
        }
    }

    object Unset
}
