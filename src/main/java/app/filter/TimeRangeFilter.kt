/*
 * Limits schedule windows to a time-of-day range, in minutes from local midnight in currentZoneId.
 * observeSource turns each emitted list of windows into 30-minute block indexes and reduces them
 * to one range snapped to that grid and capped at 1440. createPredicate checks a selected IntRange
 * against each window's local start and stop on the window's start day.
 */
package app.filter

import app.filters.schedule.ScheduleMarker
import app.filters.schedule.ScheduleWindow
import filter.type.FilterType
import io.reactivex.Observable
import io.reactivex.functions.Function
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.temporal.ChronoUnit
import kotlin.math.ceil
import kotlin.math.min

/**
 * Representation of a single filter for time
 * @param title title of the time filter
 * @param temporalFilterableSource source of temporal data to generate the range from
 * @param currentZoneId current zone to localize the data to
 */
abstract class TimeRangeFilter internal constructor(
        override val title: String,
        protected open val temporalFilterableSource: Observable<List<ScheduleWindow>>,
        protected val currentZoneId: ZoneId
) : FilterItem<IntRange, IntRange> {

    override val selectionMode: FilterType
        get() = FilterType.ListType

    /**
     * Creates a filter range 0 to 1440 minutes ranging over 48 blocks of 30 minutes intervals
     * @return data source for the range selected
     */
    override fun observeSource(): Observable<IntRange> {

        return temporalFilterableSource
                .map(Function { it ->

                    it.mapNotNull {
                        // The local midnight of the window's start is the base for both start and
                        // stop offsets.
                        it.timeStart.withZoneSameInstant(currentZoneId)
                                .truncatedTo(ChronoUnit.DAYS)
                                ?.let { dayStart ->

                                    val startDiff = ChronoUnit.MINUTES
                                            .between(dayStart, it.timeStart.withZoneSameInstant(currentZoneId))
                                    val endDiff = ChronoUnit.MINUTES
                                            .between(dayStart, it.timeStop.withZoneSameInstant(currentZoneId))

                                    // Integer division rounds the start down to a block: 95
                                    // minutes gives block 3, which is 90 minutes.
                                    val startMinutes = startDiff / 30
                                    // The end rounds up instead: 95 minutes gives ceil(3.17) = 4.
                                    // A stop past midnight exceeds 48 blocks (01:00 next day is
                                    // 1500 minutes, so 50) and is capped later.
                                    val endMinutes = ceil(endDiff.toDouble() / 30)
                                    startMinutes.toInt() to endMinutes.toInt()
                                }
                    }

                })
                .map(MinutesRangeReducer)
    }

    override fun createPredicate(value: Any?): (ScheduleMarker) -> Boolean {

        // An object rather than a lambda lets the lookup caches live as long as this one
        // predicate.
        return object : (ScheduleMarker) -> Boolean {

            private val dayStartCache = mutableMapOf<ZonedDateTime, ZonedDateTime>()
            private val dayEndCache = mutableMapOf<ZonedDateTime, ZonedDateTime>()
            private val dayCache = mutableMapOf<ZonedDateTime, ZonedDateTime>()
            private val zonedCache = mutableMapOf<ZonedDateTime, ZonedDateTime>()

            override fun invoke(it: ScheduleMarker): Boolean {

                // A value that is not an IntRange, such as null, disables the filter.
                if (value !is IntRange) return true
                if (it !is ScheduleWindow) return true

                val departure = zonedCache.getOrPut(it.timeStart) {
                    it.timeStart.withZoneSameInstant(currentZoneId)
                }

                val arrival = zonedCache.getOrPut(it.timeStop) {
                    it.timeStop.withZoneSameInstant(currentZoneId)
                }

                val dayStart = dayCache.getOrPut(it.timeStart) {
                    it.timeStart
                            .withZoneSameInstant(currentZoneId)
                            .truncatedTo(ChronoUnit.DAYS)

                }

                // Keyed by local day, so windows on the same day share bounds; value 480..1020
                // gives 08:00 and 17:00.
                val startTime = dayStartCache.getOrPut(dayStart) {
                    dayStart.plusMinutes(value.first.toLong())
                }

                val endTime = dayEndCache.getOrPut(dayStart) {
                    dayStart.plusMinutes(value.last.toLong())
                }

                val departureIn = startTime.isBefore(departure)
                        || startTime.isEqual(departure)

                // When the range reaches the default upper end of 1440, the stop is not checked,
                // so windows ending after midnight still pass.
                val arrivalIn = endTime.isAfter(arrival)
                        || endTime.isEqual(arrival)
                        || value.last >= selection.last

                return departureIn && arrivalIn
            }
        }
    }

    override val selection: IntRange = (0..1440)

    /**
     * Reducer to find the range spanning the earliest start and the latest end
     */
    private object MinutesRangeReducer : Function<List<Pair<Int, Int>>, IntRange> {

        override fun apply(minMaxList: List<Pair<Int, Int>>): IntRange {

            val minMax = minMaxList
                    .map { it.first }
                    .minOrNull() ?: 0

            val maxMin = minMaxList
                    .map { it.second }
                    .maxOrNull() ?: 48

            // Example: pairs (3,4) and (16,50) give 90..min(1500,1440) = 90..1440; an empty list
            // falls back to 0 and 48, giving 0..1440.
            return (minMax * 30)..min((maxMin * 30), 1440)
        }
    }
}
