/*
 * Marker type with no members, used as the key of Agenda.groups.
 */
package app.schedule.model2

interface ScheduleGroupKey
