/*
 * Inserts gap entries into a stream of schedule lists when the config turns agenda gaps on;
 * otherwise the stream passes through unchanged. GapFiller walks each list once and copies every
 * input item to the output in its original order. Along the way it tracks, for each group of items
 * sharing a start time, the latest end of the regular timed items, the end times of wrapped
 * (filtered) timed items, and the position of the first such wrapped item. When a group closes,
 * when a regular item follows a wrapped one, or when the list ends, addGap may insert a gap item
 * covering the span after the regular items.
 */
package app.agenda.schedule

import app.component.shortcut.ObjectIdentifier
import app.schedule.config.ScheduleConfig
import app.schedule.model.DefaultScheduleGapItem
import app.schedule.model.ExcludedFilterable
import app.schedule.model.InviteSessionItem
import app.schedule.model2.FilteredScheduleItem
import app.schedule.model2.ScheduleItem
import app.schedule.model2.TemporalScheduleItem
import app.schedule.repository.ScheduleItemsMapper
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import java.time.ZonedDateTime

class PagedScheduleAugmenter(private val config: ScheduleConfig) : ScheduleItemsMapper {

    override fun apply(upstream: Observable<List<ScheduleItem>>): ObservableSource<List<ScheduleItem>> =
            if (config.isAgendaGapsVisible)
                upstream.map(GapFiller())
            else
                upstream


    /**
     * All state lives in local variables of apply, so the single instance handed to map starts
     * fresh on every emitted list.
     */
    private class GapFiller : Function<List<ScheduleItem>, List<ScheduleItem>> {
        override fun apply(scheduleList: List<ScheduleItem>): List<ScheduleItem> {
            val out = ArrayList<ScheduleItem>()
            // Every input item is added to out exactly once, so an output index equals the input
            // index plus this count.
            var insertedGaps = 0
            // Start time of the current group. It is set from the first item that has a start
            // time, and a counted item with a different start opens a new group.
            var day: ZonedDateTime? = null
            // Latest timeStop of any counted timed item in the current group.
            var lastEnd: ZonedDateTime? = null
            // timeStart of the group's first counted item; it serves as the gap start when no
            // regular end is known.
            var lastGroupEnd: ZonedDateTime? = null
            // Latest timeStop among regular (unwrapped) items; it is the preferred gap start.
            var groupMax: ZonedDateTime? = null

            // item counters
            var timedEvents = 0
            var overlappingTimedEvents = 0
            var regularCount = 0

            // Input index of the first wrapped item recorded since the last reset; the gap is
            // inserted before it.
            var gapIndex = 0
            var gapTimeEnd: ZonedDateTime? = null
            val validGapEndings = ArrayList<ZonedDateTime>()

            // Records whether the previous counted item was wrapped, so that a regular item
            // following wrapped ones can close the pending gap.
            var wasWrappedItem = false

            val addGap = { currentDate: ZonedDateTime?, gapTimeStop: ZonedDateTime? ->
                if (currentDate != null && gapTimeStop != null && regularCount > 0 && validGapEndings.size > 0) {
                    val gapTimeStart = (groupMax ?: lastGroupEnd ?: currentDate)

                    // For example, with groupMax 11:00, stop 12:30 and endings [12:00, 13:00],
                    // only 12:00 remains, so a gap from 11:00 to 12:30 is created with
                    // sessionCount 1.
                    val gapEndings = validGapEndings.filterNot { it.isAfter(gapTimeStop) }
                    val gapSize = gapEndings.size

                    // Zero-length or reversed spans produce no gap; the state below is reset
                    // either way.
                    if (gapSize > 0 && gapTimeStop.isAfter(gapTimeStart)) {
                        val scheduleGapItem = DefaultScheduleGapItem(
                                id = ObjectIdentifier(ItemTypes.agendaGap,
                                        "${gapTimeStart.toOffsetDateTime()}-${gapTimeStop.toOffsetDateTime()}"),
                                day = currentDate,
                                timeStart = gapTimeStart,
                                timeStop = gapTimeStop,
                                sessionCount = gapSize)

                        // offset by the gaps already inserted
                        out.add(gapIndex + insertedGaps, scheduleGapItem)
                        insertedGaps++
                    }
                }

                // reset the gap state
                groupMax = null
                gapTimeEnd = null
                validGapEndings.clear()
            }

            // Closes the previous group. Its gap ends at the latest tracked end, or at the new
            // item's start if that start is earlier than lastEnd. The triggering item is counted
            // as regular here because the check against day did not count it.
            val startNewDay = { initDay: ZonedDateTime, temporalItem: TemporalScheduleItem, wasItemWrapped: Boolean ->
                val endTime = (gapTimeEnd ?: lastEnd) ?: initDay
                val gapEnd = if (temporalItem.timeStart.isBefore(lastEnd)) {
                    temporalItem.timeStart
                } else {
                    endTime
                }
                addGap(day, gapEnd)

                lastGroupEnd = null
                lastEnd = null
                regularCount = if (wasItemWrapped) 0 else 1
                day = initDay
            }

            for ((index, item) in scheduleList.withIndex()) {
                val itemStartTime = item.startTime
                if (itemStartTime == null) {
                    out.add(item)
                    continue
                }

                day = (day ?: itemStartTime)

                val scheduleItem: TemporalScheduleItem
                val isWrapped: Boolean
                // The order of the branches matters. Plain temporal items are regular; filtered
                // wrappers of excluded or invite items, other non-filtered items and filtered
                // non-temporal items are passed through untouched. Only a filtered wrapper around
                // a temporal item becomes wrapped.
                when {
                    item is TemporalScheduleItem -> {
                        scheduleItem = item
                        isWrapped = false

                        if (itemStartTime == day)
                            regularCount++
                    }
                    item is FilteredScheduleItem && (item.scheduleItem is ExcludedFilterable || item.scheduleItem is InviteSessionItem) -> {
                        // ignore but still add item to result
                        out.add(item)
                        continue
                    }
                    item !is FilteredScheduleItem -> {
                        // ignore but still add item to result
                        out.add(item)
                        continue
                    }
                    item.scheduleItem !is TemporalScheduleItem -> {
                        // ignore but still add item to result
                        out.add(item)
                        continue
                    }
                    else -> {
                        scheduleItem = item.scheduleItem as TemporalScheduleItem
                        // This count is compared with timedEvents at the end to decide whether a
                        // final gap is needed.
                        overlappingTimedEvents++
                        isWrapped = true
                    }
                }

                timedEvents++

                if (itemStartTime != day)
                    // The previous group is closed before this item updates lastEnd and
                    // lastGroupEnd, so the closed gap sees only the previous group's values.
                    startNewDay(itemStartTime, scheduleItem, isWrapped)
                else if (wasWrappedItem && !isWrapped)
                    // A regular item following wrapped ones ends the pending gap at its own start.
                    addGap(day, scheduleItem.timeStart)

                if (lastGroupEnd == null) {
                    lastGroupEnd = scheduleItem.timeStart
                }

                if (lastEnd == null || scheduleItem.timeStop.isAfter(lastEnd)) {
                    lastEnd = scheduleItem.timeStop
                }

                if (isWrapped) {
                    // a wrapped item starting before the latest end of the regular items is added to the result without being considered for gaps
                    if (groupMax != null && scheduleItem.timeStart.isBefore(groupMax)) {
                        out.add(item)
                        continue
                    }

                    // Only the first recorded wrapped item sets gapIndex; addGap adds insertedGaps
                    // to this input position.
                    if (validGapEndings.size == 0)
                        gapIndex = index

                    validGapEndings.add(scheduleItem.timeStop)
                } else {
                    if (groupMax == null || scheduleItem.timeStop.isAfter(groupMax)) {
                        groupMax = scheduleItem.timeStop
                    }
                }

                out.add(item)

                // Items that leave through a continue never reach this line, so a skipped wrapped
                // item leaves the previous flag unchanged.
                wasWrappedItem = isWrapped
            }

            // The final gap is attempted only when at least one counted item was regular, ending
            // at lastEnd or at day.
            if (timedEvents != overlappingTimedEvents) {
                addGap(day, gapTimeEnd ?: lastEnd ?: day)
            }

            return out
        }
    }
}
