/*
 * Wraps an item as bookmarked and delegates every ScheduleItem member to the wrapped instance.
 */
package app.schedule.model2

data class FilteredScheduleItem(val scheduleItem: ScheduleItem) : BookmarkedScheduleItem, ScheduleItem by scheduleItem
