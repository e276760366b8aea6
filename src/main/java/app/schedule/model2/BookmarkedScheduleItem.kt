/*
 * Marker subtype of ScheduleItem that adds no members of its own.
 */
package app.schedule.model2

interface BookmarkedScheduleItem : ScheduleItem
