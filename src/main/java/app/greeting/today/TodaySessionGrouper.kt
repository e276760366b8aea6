/*
 * Turns each emitted list of schedule items into a map of day groups for today and tomorrow,
 * measured by the injected clock. Bookmarked items, items with no start time and items on other
 * days are left out. Groups left empty are removed. If both groups are empty, the today key
 * instead holds one placeholder item titled with the upcoming sessions header, so the map is never
 * empty.
 */
package app.greeting.today

import app.schedule.repository.ScheduleItemsGrouper
import app.schedule.model2.BookmarkedScheduleItem
import app.schedule.model2.ScheduleGroupKey
import app.schedule.model2.ScheduleItem
import io.reactivex.Observable
import io.reactivex.ObservableSource
import java.time.ZonedDateTime
import java.time.temporal.ChronoUnit

/**
 * The clock is called once per emission, so the grouping follows midnight as time moves on.
 */
class TodaySessionGrouper(
    private val semantics: TodaySemantics,
    private val now: () -> ZonedDateTime
) : ScheduleItemsGrouper {

    /**
     * Each header is read from semantics once, on first use, and then reused for the life of this
     * grouper.
     */
    private val todayHeaderLazy by lazy { semantics.todayHeader() }
    private val tomorrowHeaderLazy by lazy { semantics.tomorrowHeader() }
    private val upcomingSessionsLazy by lazy { semantics.upcomingSessionsHeader() }

    override fun apply(upstream: Observable<List<ScheduleItem>>): ObservableSource<Map<ScheduleGroupKey, List<ScheduleItem>>> {
        return upstream.map { sessions ->

            val now = now()
            // This keeps the zone of now, so for example a now of 23:30 truncates to 00:00 that
            // same day, in that zone.
            val todayDate = now.truncatedTo(ChronoUnit.DAYS)
            val tomorrowDate = now.plusDays(1).truncatedTo(ChronoUnit.DAYS)

            val todayGroup = TodaySessionListGroup(todayHeaderString(), todayDate)
            val tomorrowGroup = TodaySessionListGroup(tomorrowHeaderString(), tomorrowDate)

            // mutableMapOf keeps insertion order, so today stays ahead of tomorrow.
            val sessionsByDate = mutableMapOf<ScheduleGroupKey, MutableList<ScheduleItem>>().apply {
                put(todayGroup, mutableListOf())
                put(tomorrowGroup, mutableListOf())
            }

            sessions.forEach { session ->
                when (session) {
                    is BookmarkedScheduleItem -> return@forEach
                }

                // The item's local date is taken in the item's own zone, while the target dates
                // are taken in the zone of now.
                val date = session.startTime?.toLocalDate() ?: return@forEach
                val group = when (date) {
                    todayDate.toLocalDate() -> todayGroup
                    tomorrowDate.toLocalDate() -> tomorrowGroup
                    else -> return@forEach
                }
                // Both group keys were put in above, so this lookup always finds a list.
                sessionsByDate[group]?.add(session)
            }

            // Drop the groups that received no sessions.
            val todayEmpty = sessionsByDate[todayGroup]?.isEmpty() ?: true
            val tomorrowEmpty = sessionsByDate[tomorrowGroup]?.isEmpty() ?: true
            if (todayEmpty) {
                sessionsByDate.remove(todayGroup)
            }
            if (tomorrowEmpty) {
                sessionsByDate.remove(tomorrowGroup)
            }
            // The placeholder reuses the today key, which has the today header, while the item
            // itself carries the upcoming header.
            if (todayEmpty && tomorrowEmpty) {

                // Add empty state.
                sessionsByDate[todayGroup] = listOf<ScheduleItem>(
                    TodaySessionListEmpty(
                        upcomingHeaderString(),
                        todayDate
                    )
                ).toMutableList()

            }

            sessionsByDate

        }
    }

    private fun todayHeaderString() = todayHeaderLazy

    private fun tomorrowHeaderString() = tomorrowHeaderLazy

    private fun upcomingHeaderString() = upcomingSessionsLazy
}
