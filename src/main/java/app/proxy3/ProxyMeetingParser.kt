/*
 * Turns a meetings reply into app Meeting models. parseObject turns the JSONObject back into a
 * string, decodes it with a shared Gson into MeetingResponse, then maps each entry: name, picture
 * and location name, times parsed as ISO 8601, and a plain-text description assembled from
 * description, status, organizer and participants under headings from ProxyConfig. A server error,
 * missing data or an I/O failure while decoding all produce an empty list. buildDescription and
 * addDataExtensions are open so subclasses can change those two steps.
 */
package app.proxy3

import android.util.Log
import app.proxy2.ProxyConfig
import com.google.gson.Gson
import com.google.gson.JsonIOException
import com.selbero.azimov.agenda.DateUtil
import com.selbero.azimov.contracts.ResultParser
import com.selbero.azimov.model.Meeting
import org.json.JSONArray
import org.json.JSONObject
import java.util.Locale

open class ProxyMeetingParser(val mConfig: ProxyConfig = ProxyConfig()) : ResultParser {
    override fun parseObject(json: JSONObject?): List<Meeting>? {
        val results = mutableListOf<Meeting>()
        // A null json becomes the string "null", which Gson decodes to null, so the result is an
        // empty list.
        val responseJson = json.toString()
        var meetingResponse: MeetingResponse? = null
        try {
            meetingResponse = gson.fromJson(responseJson, MeetingResponse::class.java)
        } catch (e: JsonIOException) {
            Log.d("ProxyMeetingParser", "parseObject: $e")
        }
        // Any non-null code, including 0, is logged and no meetings are returned.
        if (meetingResponse?.errorCode != null) {
            Log.d(
                "ProxyMeetingParser",
                "parseObject: Error returned from server. Error code: "
                        + meetingResponse.errorCode + "  Message: " + meetingResponse.message
            )
        } else {
            if (meetingResponse != null) {
                if (meetingResponse.data != null) {
                    if (meetingResponse.data.meetings != null) {
                        for (meeting in meetingResponse.data.meetings) {
                            val meetingItem = Meeting(
                                meeting.id
                            )

                            meetingItem.setName(meeting.name)
                            meetingItem.setStartTime(DateUtil.parseIso8601(meeting.startTime))
                            meetingItem.setEndTime(DateUtil.parseIso8601(meeting.endTime))
                            meetingItem.setPicture(meeting.picture)
                            meetingItem.setLocation(meeting.location?.name)
                            meetingItem.setDescription(buildDescription(meeting))
                            meetingItem.addDataExtensions(meeting)
                            results.add(meetingItem)

                        }
                    }
                }
            }
        }

        return results
    }

    protected open fun Meeting.addDataExtensions(meeting: MeetingResponse.MeetingData.Meeting) {
        meeting.dataExtensions?.forEach { ext ->
            addDataExtension(ext.key, ext.value, ext.title, ext.subtitle, ext.pictureUrl)
        }
    }


    protected open fun buildDescription(meeting: MeetingResponse.MeetingData.Meeting): String {
        // A blank description counts as none. A real one is followed by a blank line before the
        // status section.
        val descriptionBuilder = if (meeting.description.isNullOrBlank())
            StringBuilder()
        else
            StringBuilder(meeting.description)

        if (descriptionBuilder.isNotEmpty()) {
            descriptionBuilder.append('\n').append('\n')
        }

        var statusString = ""
        // The lookup key is the status in lower case with Locale.US, so it does not depend on the
        // device locale. For example, "CONFIRMED" looks up "confirmed" and shows the raw
        // "CONFIRMED" if that key is absent. Without a mapping the status section is skipped.
        mConfig.meetingStatusMapping?.let {
            statusString = it.optString(meeting.status.lowercase(Locale.US), meeting.status)
        }
        // The default empty status leaves the section out.
        if (statusString.isNotBlank()) {
            descriptionBuilder.append(mConfig.meetingStatusTitle).append('\n')
                .append(statusString)
        }

        // Produces the heading, then "Name, Title - Company". Title and company are each added
        // only when non-blank.
        meeting.organizer?.let {  organizer ->
            descriptionBuilder.append('\n').append('\n')
                .append(mConfig.meetingOrganizerTitle)
                .append('\n').append(organizer.name)

            organizer.title?.let { title ->
                if (title.isNotBlank()) {
                    descriptionBuilder.append(", ").append(title)
                }
            }
            organizer.company?.let { company ->
                if (company.isNotBlank()) {
                    descriptionBuilder.append(" - ").append(company)
                }
            }
        }

        // An empty array adds nothing, not even the heading.
        meeting.participants?.let { participants ->
            if (participants.isNotEmpty()) {
                descriptionBuilder.append('\n').append('\n')
                    .append(mConfig.meetingParticipantsTitle)
                    .append('\n')

                participants.forEachIndexed { idx, participant ->
                    descriptionBuilder.append(participant.name)

                    participant.title?.let { title ->
                        if (title.isNotBlank()) {
                            descriptionBuilder.append(", ").append(title)
                        }
                    }

                    participant.company?.let { company ->
                        if (company.isNotBlank()) {
                            descriptionBuilder.append(" - ").append(company)
                        }
                    }

                    // Separates participants with newlines but adds none after the last: three
                    // participants get two newlines.
                    if (idx < participants.size - 1) {
                        descriptionBuilder.append('\n')
                    }
                }
            }
        }
        return descriptionBuilder.toString()
    }

    /**
     * Array replies are not handled; MeetingProxyFactory declares OBJECT responses.
     */
    override fun parseArray(json: JSONArray?): List<Meeting>? {
        return null
    }

    companion object {
        /**
         * One Gson instance is shared by all parser instances and is created on the first parse.
         */
        private val gson by lazy { Gson() }
    }
}
