package com.pritelor.library.feature.schedule.view.session

import actions.core.ActionItem
import actions.core.ActionKey
import java.time.ZonedDateTime

/**
 * Represents a session for a Schedule.
 *
 * In Schedule, a "session" is a particular moment in time (start, stop) with a title,
 * section, subtitle and data to show in the UI.
 */
interface ScheduleSessionItem : ScheduleItem {

    /** The session's day, taken from its section */
    override val day: ZonedDateTime?
        get() = section.day

    /** The title of the UI */
    val title: String
    /** The UI subtitle, can be empty */
    val subtitle: String?
        get() = null
    /** The display text for the time of the session */
    val timeDisplay: String?
        get() = null
    /** Optional-text, indicates where the session is hosted, can be empty */
    val venue: String?

    /** The start date/time of the item */
    val timeStart: ZonedDateTime?
    /** The stop date/time of the item */
    val timeStop: ZonedDateTime?
    /** The section of the session in the Agenda */
    val section: ScheduleTimeItem

    /** Retrieves a [Map] of [String] to [Any] values that users can access with common data. */
    val extraData: Map<String, Any?>?

    /** Returns the values of [item] that differ from this item, keyed by property name, or null if none differ */
    fun diff(item: ScheduleSessionItem): Map<String, Any?>?

    /**
     * The [Map] of [ActionItem]s to show in the UI for interaction
     */
    val actions: Map<ActionKey, ActionItem>

    /**
     * The empty companion lets extension members be declared on ScheduleSessionItem.Companion and
     * called through the interface name.
     */
    companion object
}
