/*
 * Turns one proxy API meeting into a [Meeting], or null when its start or end time can't be
 * parsed. transform drives the steps: parseTime converts both ISO-8601 strings to UTC,
 * buildDescription assembles a plain-text body from the description, mapped status, organizer and
 * participants using section titles from the config, appendPerson formats each person, and
 * buildExtensions copies data extensions. Each step is open or protected open, so a subclass can
 * replace one piece without redoing the rest.
 */
package com.pritelor.proxy.meeting

import app.proxy2.ProxyConfig
import com.pritelor.library.feature.meetings.api.Meeting
import com.pritelor.library.feature.meetings.api.MeetingExtension
import com.selbero.azimov.agenda.DateUtil
import com.selbero.azimov.agenda.LogUtil
import java.time.DateTimeException
import java.time.Instant
import java.time.ZoneId
import java.time.ZonedDateTime
import java.util.Locale

/**
 * Transform a meeting JSON object coming from the Proxy API into a
 * [Meeting] data model object.
 */
open class ProxyMeetingTransformer(
    proxyConfig: ProxyConfig
) {

    protected open val config: ProxyConfig = proxyConfig

    protected open fun buildDescription(
        proxyMeeting: ProxyMeetingResponse.Data.Meeting
    ): String {
        // A blank description counts as empty, and the two newlines that separate it from later
        // sections are added only when it has text.
        val description = StringBuilder(proxyMeeting.description?.takeIf { it.isNotBlank() } ?: "")
        if (description.isNotEmpty()) {
            description.append('\n')
            description.append('\n')
        }

        val statusMapping = config.meetingStatusMapping
        val rawStatus = proxyMeeting.status
        // Status is looked up by its lowercased form, with the raw value as the fallback, so
        // "Accepted" reads key "accepted" and stays "Accepted" if unmapped; without a mapping or a
        // status, the section is skipped.
        val status = if (statusMapping != null && rawStatus != null) {
            statusMapping.optString(rawStatus.lowercase(Locale.ROOT), rawStatus)
        } else {
            ""
        }

        if (status.isNotBlank()) {
            description.append(config.meetingStatusTitle)
            description.append('\n')
            description.append(status)
        }

        proxyMeeting.organizer?.let { organizer ->
            description.append('\n')
            description.append('\n')
            description.append(config.meetingOrganizerTitle)
            description.append('\n')
            appendPerson(description, organizer)
        }

        proxyMeeting.participants?.let { attendees ->
            if (attendees.isNotEmpty()) {
                description.append('\n')
                description.append('\n')
                description.append(config.meetingParticipantsTitle)
                description.append('\n')
                // Newlines go between participants but not after the last one, so three
                // participants add two.
                attendees.forEachIndexed { index, attendee ->
                    appendPerson(description, attendee)
                    if (index < attendees.size - 1) {
                        description.append('\n')
                    }
                }
            }
        }

        return description.toString()
    }

    /**
     * Writes "name, title - company", leaving out a blank title or company together with its
     * separator; name "Ann", title "" and company "X" give "Ann - X".
     */
    protected open fun appendPerson(
        stringBuilder: StringBuilder,
        person: ProxyMeetingResponse.Data.Meeting.Person
    ) {
        stringBuilder.append(person.name)
        person.title?.let { title ->
            if (title.isNotBlank()) {
                stringBuilder.append(", ")
                stringBuilder.append(title)
            }
        }
        person.company?.let { company ->
            if (company.isNotBlank()) {
                stringBuilder.append(" - ")
                stringBuilder.append(company)
            }
        }
    }

    /**
     * Returns null, not an empty list, when the meeting has no extensions; each copy is tagged
     * with the meeting's id.
     */
    protected open fun buildExtensions(meeting: ProxyMeetingResponse.Data.Meeting): List<MeetingExtension>? {
        return meeting.dataExtensions?.map { extension ->
            MeetingExtension(
                meetingId = meeting.id,
                key = extension.key,
                value = extension.value,
                title = extension.title,
                subtitle = extension.subtitle,
                pictureUrl = extension.pictureUrl
            )
        }
    }

    /**
     * Takes epoch milliseconds from DateUtil's parse result and places them in UTC; either failure
     * is logged under TAG and yields null instead of throwing.
     */
    protected open fun parseTime(timeString: String): ZonedDateTime? {
        val date = DateUtil.parseIso8601(timeString)?.time ?: run {
            LogUtil.logTaggedError(
                TAG,
                "Could not parse meeting date of $timeString"
            )
            return null
        }
        return try {
            ZonedDateTime.ofInstant(
                Instant.ofEpochMilli(date),
                ZoneId.of("UTC")
            )
        } catch (e: DateTimeException) {
            LogUtil.logTaggedErrorWithThrowable(
                TAG, "Error when parsing meeting date of $timeString ",
                e
            )
            null
        }
    }

    open fun transform(proxyMeeting: ProxyMeetingResponse.Data.Meeting): Meeting? {
        // Start is parsed first, so an unparseable start returns null without touching the end
        // time or building the rest.
        val startTime = parseTime(proxyMeeting.startTime) ?: return null
        val endTime = parseTime(proxyMeeting.endTime) ?: return null
        val title = proxyMeeting.name
        val id = proxyMeeting.id
        val locationName = proxyMeeting.location?.name
        val description = buildDescription(proxyMeeting)
        val extensions = buildExtensions(proxyMeeting)
        return Meeting(
            originalId = id,
            startTime = startTime,
            endTime = endTime,
            name = title,
            location = locationName,
            description = description,
            extensions = extensions
        )
    }

    companion object {
        private const val TAG = "ProxyMeetingTransformer"
    }
}
