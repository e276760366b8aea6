package app.filter.model

import app.filters.schedule.ScheduleMarker
import filter.type.FilterType

/**
 * The filter screen's data: one item per filter, the items the filters apply to, and how many of
 * those the current values keep.
 */
data class FilterData(
    val items: List<FilterItem>?,
    val values: List<ScheduleMarker>,
    val resultCount: Int = values.size,
)

/**
 * One filter of the screen: its view [type], the [options] it offers, the view's own [state], the
 * chosen [value], and whether that value was set from outside the view ([isSelected]).
 */
data class FilterItem(
    val id: String,
    val type: FilterType,
    val options: Any,
    val state: Any? = null,
    val value: Any? = null,
    val isSelected: Boolean = false,
)
