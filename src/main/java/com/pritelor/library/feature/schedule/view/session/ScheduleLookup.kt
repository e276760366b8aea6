/*
 * Lookup helpers over the schedule's day and page lists. A null or out-of-range page or position
 * yields null instead of throwing, because nulls become -1 before getOrNull or map access.
 */
package com.pritelor.library.feature.schedule.view.session

import java.time.ZonedDateTime

/**
 * Matches on exact ZonedDateTime equality, zone included; the -1 from indexOfFirst becomes null.
 */
fun List<ScheduleDay>.indexFromDay(time: ZonedDateTime?): Int? = indexOfFirst { it.date == time }.takeIf { it > -1 }

/**
 * Goes from page, to position, to id through scheduleIndexIdMap, then from id to item.
 */
fun List<SchedulePageViewModel>.scheduleViewModelFromIndex(id: Int?, index: Int?): ScheduleItem? =
    getOrNull(id ?: -1)?.let { page ->
        page.scheduleIndexIdMap[ index ?: -1 ]?.let { page.scheduleMap[ it ] }
    }

fun List<SchedulePageViewModel>.scheduleViewModelFromId(id: Int?, scheduleId: Any?): ScheduleItem? =
    getOrNull(id ?: -1)?.let { page ->
        page.scheduleMap[ scheduleId ]
    }

fun List<SchedulePageViewModel>.scheduleIndexFromId(id: Int?, scheduleId: Any?): Int? =
    getOrNull(id ?: -1)?.let { page ->
        page.scheduleIdIndexMap[ scheduleId ]
    }
