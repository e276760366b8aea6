package com.pritelor.library.feature.schedule.view.position

import java.time.ZonedDateTime

/** A position on the schedule screen, asked for by the user or sent to the views. */
sealed class PositionViewModel {
    /** The day (or time) of the position, if known. */
    abstract val time: ZonedDateTime?

    /** The page shown in the pager and its day. */
    data class PagePosition(val index: Int, override val time: ZonedDateTime?) : PositionViewModel()

    /** The day picked in the day selector: its index in the days and the day. */
    data class DayPosition(val position: Int?, override val time: ZonedDateTime?) : PositionViewModel()

    /** The item to show on a page: its row index and id, the page and the item's day. */
    data class PageSelected(val index: Int?, val id: Any?, val page: Int, override val time: ZonedDateTime?) : PositionViewModel()
}
