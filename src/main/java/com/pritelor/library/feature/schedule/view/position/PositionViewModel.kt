package com.pritelor.library.feature.schedule.view.position

import java.time.ZonedDateTime

/** A position on the schedule screen, asked for by the user or sent to the views. */
sealed class PositionViewModel {
    /** The page shown in the pager and its day. */
    data class PagePosition(val index: Int, val time: ZonedDateTime?) : PositionViewModel()

    /** The day picked in the day selector: its index in the days and the day. */
    data class DayPosition(val index: Int?, val time: ZonedDateTime?) : PositionViewModel()

    /** The item to show on a page: its row index and id, the page and the item's day. */
    data class PageSelected(val index: Int?, val id: Any?, val page: Int, val time: ZonedDateTime?) : PositionViewModel()
}
