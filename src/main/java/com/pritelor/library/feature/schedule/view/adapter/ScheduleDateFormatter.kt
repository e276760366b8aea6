/*
 * Turns schedule times into pairs of strings: the first is on-screen text and the second is spoken
 * accessibility text. Every label and formatter is built once, at construction, from the Context's
 * string resources, the device time format and the default locale. formatTimeRange builds a
 * start–end range and adds a zone name only when the event zone's current offset differs from the
 * start time's offset. formatTimeRangeWithDisplay wraps that range with a day, and formatStartTime
 * gives a full date and time.
 */
package com.pritelor.library.feature.schedule.view.adapter

import android.content.Context
import com.pritelor.library.schedule.R
import com.selbero.azimov.agenda.LogUtil
import java.text.SimpleDateFormat
import java.time.DateTimeException
import java.time.Instant
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.zone.ZoneRules
import java.util.Locale

open class ScheduleDateFormatter(
  private val context: Context,
  private val eventTimeZoneId: String,
  private val currentTimeProvider: () -> Instant
) {

  protected val timeDisplayLabel = context.getString(R.string.schedule_time_display)
  protected val timeDisplayTimezoneLabel = context.getString(R.string.schedule_time_display_timezone)
  protected val audibleTimeLabel = context.getString(R.string.schedule_time_audible)
  protected val audibleTimezoneLabel = context.getString(R.string.schedule_time_audible_timezone)
  protected val tbaLabel = context.getString(R.string.schedule_time_tba)
  protected val tbaDescription = context.getString(R.string.schedule_time_tba_description)

  protected val sectionTimeDisplayLabel = context.getString(R.string.details_section_time_display)
  protected val sectionTimeAudibleLabel = context.getString(R.string.details_section_time_audible)

  /**
   * Takes the pattern of the platform time format, which follows the user's 12/24-hour setting;
   * the cast assumes that format is a SimpleDateFormat.
   */
  protected val timeFormatter = DateTimeFormatter.ofPattern(
    (android.text.format.DateFormat.getTimeFormat(context) as SimpleDateFormat).toPattern()
  )

  protected val timezoneFormatter = DateTimeFormatter.ofPattern("zzz")

  /**
   * Yields only the AM/PM marker, which is used to tell when start and end share it.
   */
  protected val meridiemFormatter = DateTimeFormatter.ofPattern("a")

  /**
   * getBestDateTimePattern reorders the fields of the resource skeleton into the default locale's
   * usual order.
   */
  protected val fullDateTimeFormatter = DateTimeFormatter.ofPattern(
    android.text.format.DateFormat.getBestDateTimePattern(
      Locale.getDefault(),
      context.getString(R.string.full_date_time_skeleton)
    )
  )

  protected val sectionTimeDisplayFormatter = DateTimeFormatter.ofPattern(
    android.text.format.DateFormat.getBestDateTimePattern(
      Locale.getDefault(),
      context.getString(R.string.section_time_display_skeleton)
    )
  )

  protected val sectionTimeAudibleFormatter = DateTimeFormatter.ofPattern(
    android.text.format.DateFormat.getBestDateTimePattern(
      Locale.getDefault(),
      context.getString(R.string.section_time_audible_skeleton)
    )
  )

  /**
   * For a known time, both strings hold the same full date-time text; null gives the TBA label and
   * its description.
   */
  open fun formatStartTime(time: ZonedDateTime?): Pair<String, String> {
    if (time != null) {
      val formatLabel = fullDateTimeFormatter.format(time)
      return Pair(formatLabel, formatLabel)
    }

    return Pair(this.tbaLabel, this.tbaDescription)
  }

  open fun formatTimeRange(time: ZonedDateTime?, endTime: ZonedDateTime?, isTBA: Boolean): Pair<String, String> {
    if (isTBA) {
      return Pair(this.tbaLabel, this.tbaDescription)
    }

    // A missing start that is not TBA yields two empty strings, not the TBA text.
    time ?: return Pair("", "")
    var startTime = this.timeFormatter.format(time)

    if (endTime != null) {
      val startTimeMeridiem = this.meridiemFormatter.format(time)
      val endTimeFormat = this.meridiemFormatter.format(endTime)

      // A shared marker is shown once, at the end: 9:00 AM to 10:30 AM leaves start "9:00" and end
      // "10:30 AM".
      if (startTimeMeridiem == endTimeFormat) {
        startTime = startTime.replace(startTimeMeridiem, "").trim()
      }

      val endTime = this.timeFormatter.format(endTime)

      // An unparseable zone ID is logged and treated as UTC, so formatting still goes ahead.
      val eventTimeZone = try {
        ZoneId.of(eventTimeZoneId)
      } catch (dte: DateTimeException) {
        LogUtil.logVerbose(
          "ScheduleDateFormatter",
          "Invalid timezone ID of $eventTimeZoneId, defaulting to UTC."
        )
        ZoneId.of("UTC")
      }

      val timeUntilEventStart: ZoneRules = eventTimeZone.rules

      // The event zone's offset is taken at the current instant from currentTimeProvider, not at
      // the event's time; when it differs from the start time's own offset, the zone is written
      // out.
      if (timeUntilEventStart.getOffset(currentTimeProvider()) != time.offset) {
        var timezoneString = time.format(this.timezoneFormatter)
        val timezoneStringArray = timezoneString.split(":")
        // A whole-hour offset is shortened by dropping the ":00" part and every 0 character, so
        // "+05:00" becomes "+5".
        if (timezoneStringArray.getOrNull(1) == "00") {
          timezoneString = timezoneStringArray[0].replace("0", "")
        }

        // The timezone labels take start, end and zone as three positional arguments; the plain
        // labels below take only start and end.
        val timezoneFormattedTime = String.format(
          this.timeDisplayTimezoneLabel,
          startTime,
          endTime,
          timezoneString
        )

        val audibleTimezoneFormattedTime = String.format(
          this.audibleTimezoneLabel,
          startTime,
          endTime,
          timezoneString
        )

        return Pair(timezoneFormattedTime, audibleTimezoneFormattedTime)
      } else {
        return Pair(
          String.format(this.timeDisplayLabel, startTime, endTime),
          String.format(this.audibleTimeLabel, startTime, endTime)
        )
      }
    }

    // With no end time, the start time alone is used for both strings.
    return Pair(startTime, startTime)
  }

  open fun formatTimeRangeWithDisplay(
    day: ZonedDateTime?,
    startTime: ZonedDateTime?,
    endTime: ZonedDateTime?,
    isTBA: Boolean
  ): Pair<String, String> {
    val scheduleTime = formatTimeRange(startTime, endTime, isTBA)
    val (scheduleTimeLabel, scheduleTimeAudible) = scheduleTime

    // TBA or no day returns the range unchanged; otherwise each string gets the day in its own
    // display or audible format.
    if (isTBA || day == null) {
      return scheduleTime
    } else {
      val sectionTimeLabel = String.format(
        this.sectionTimeDisplayLabel, scheduleTimeLabel, this.sectionTimeDisplayFormatter.format(day)
      )
      val sectionTimeAudible = String.format(
        this.sectionTimeAudibleLabel, scheduleTimeAudible, this.sectionTimeAudibleFormatter.format(day)
      )

      return Pair(sectionTimeLabel, sectionTimeAudible)
    }
  }
}
