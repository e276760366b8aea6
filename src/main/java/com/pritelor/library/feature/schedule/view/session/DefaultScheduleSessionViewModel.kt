/*
 * Holds one schedule session's display values and compares instances field by field. equals and
 * hashCode both cover key plus the eleven other constructor values, so instances that are equal
 * under equals also hash alike. diff reports which of those values changed between two instances,
 * keyed by property name. It leaves out key and also checks day, which is read from section.
 */
package com.pritelor.library.feature.schedule.view.session

import actions.core.ActionItem
import actions.core.ActionKey
import app.component.shortcut.ObjectIdentifier
import java.time.ZonedDateTime

class DefaultScheduleSessionViewModel(
    override val key: ObjectIdentifier,
    override val title: String,
    override val timeStart: ZonedDateTime?,
    override val timeStop: ZonedDateTime?,
    override val isTba: Boolean,
    override val venue: String?,
    override val actions: Map<ActionKey, ActionItem>,
    override val section: ScheduleTimeItem,
    override val extraData: Map<String, Any?>?,
    override val pictureUrl: String?,
    override val subtitle: String?,
    override val timeDisplay: String?
): ScheduleSessionDetails {

    /**
     * Collects the value from item, under its property name, wherever it differs from this one.
     * For example, if only venue changed from "Hall A" to "Hall B", the result is {venue=Hall B}.
     * An empty map becomes null, so null means nothing differs. Null is also returned when item is
     * a different ScheduleSessionItem implementation.
     */
    override fun diff(item: ScheduleSessionItem): Map<String, Any?>? = when (item) {
        is DefaultScheduleSessionViewModel -> mutableMapOf<String, Any?>().apply {
            // ::title.name yields the string "title", so the map keys follow the property names
            // and would change if a property were renamed.
            if (title != item.title) put(::title.name, item.title)
            if (timeStart != item.timeStart) put(::timeStart.name, item.timeStart)
            if (timeStop != item.timeStop) put(::timeStop.name, item.timeStop)
            if (isTba != item.isTba) put(::isTba.name, item.isTba)
            if (venue != item.venue) put(::venue.name, item.venue)
            if (section != item.section) put(::section.name, item.section)
            if (actions != item.actions) put(::actions.name, item.actions)
            // day is read through section.day on both sides, so a changed section day also appears
            // here, alongside the section entry.
            if (day != item.day) put(::day.name, item.day)
            if (extraData != item.extraData) put(::extraData.name, item.extraData)
            if (pictureUrl != item.pictureUrl) put(::pictureUrl.name, item.pictureUrl)
            if (subtitle != item.subtitle) put(::subtitle.name, item.subtitle)
            if (timeDisplay != item.timeDisplay) put(::timeDisplay.name, item.timeDisplay)
        }.let { if (it.isEmpty()) null else it }

        else -> null

    }

    /** Generates a hash [Int] */
    override fun hashCode(): Int {
        // Starts from key's hash and folds in each value with the multiplier 31, using 0 for null.
        // The fields are the same ones compared in equals, which keeps equal instances hashing
        // alike.
        var result = key.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + (timeStart?.hashCode() ?: 0)
        result = 31 * result + (timeStop?.hashCode() ?: 0)
        // A Boolean contributes 1 for true and 0 for false.
        result = 31 * result + (if (isTba) 1 else 0)
        result = 31 * result + (venue?.hashCode() ?: 0)
        result = 31 * result + actions.hashCode()
        result = 31 * result + section.hashCode()
        result = 31 * result + (extraData?.hashCode() ?: 0)
        result = 31 * result + (pictureUrl?.hashCode() ?: 0)
        result = 31 * result + (subtitle?.hashCode() ?: 0)
        result = 31 * result + (timeDisplay?.hashCode() ?: 0)
        return result
    }

    /** Generates a [String] description */
    override fun toString(): String = "DefaultScheduleSessionViewModel(" +
            "key=$key, " +
            "title=$title, " +
            "timeStart=$timeStart, " +
            "timeStop=$timeStop, " +
            "isTba=$isTba, " +
            "venue=$venue, " +
            "actions=$actions, " +
            "section=$section, " +
            "extraData=$extraData, " +
            "pictureUrl=$pictureUrl, " +
            "subtitle=$subtitle, " +
            "timeDisplay=$timeDisplay)"

    /** Compares all fields as a strict equality check */
    override fun equals(match: Any?): Boolean = when {
        // A reference to the same instance returns true before any field is compared.
        this === match -> true
        // Only this exact class can match, so another implementation holding identical values is
        // not equal.
        match !is DefaultScheduleSessionViewModel -> false
        else -> key == match.key && title == match.title && timeStart == match.timeStart && timeStop == match.timeStop &&
                isTba == match.isTba && venue == match.venue && actions == match.actions &&
                section == match.section && extraData == match.extraData && pictureUrl == match.pictureUrl &&
                subtitle == match.subtitle && timeDisplay == match.timeDisplay
    }
}
