/*
 * Turns a server JSON meeting response into Meeting objects and appends personal-time entries from
 * the WelroTia component, returning one combined list. parseObject builds two cold observables:
 * one from parseMeetings and one from observeWelroTia mapped through toMeeting. It concatenates
 * them and blocks for the full list. Any error in either stream makes the result null. The
 * component is fetched from ProductManager only when loadWelroTia first runs. parseMeetings and
 * toMeeting are open, so subclasses can change how each kind of entry is mapped.
 */
package com.pritelor.proxy.welrotia

import com.google.gson.Gson
import com.google.gson.JsonIOException
import com.selbero.azimov.agenda.DateUtil
import com.selbero.azimov.agenda.LogUtil
import com.selbero.azimov.model.Meeting
import com.pritelor.welrotia.app.domain.PersonalTimeDTO
import app.welrotia.WelroTiaComponent
import app.component.shortcut.ProductManager
import app.proxy2.ProxyConfig
import app.proxy3.MeetingResponse
import app.proxy3.ProxyMeetingParser

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe

import org.json.JSONObject

import java.util.Locale

open class ProxyMeetingsPTParser(config: ProxyConfig = ProxyConfig()): ProxyMeetingParser(config) {

    /**
     * lazy invokes ComponentSupplier once, on the first access to component, and caches the result
     * after that.
     */
    private val componentLazy = lazy(ComponentSupplier)
    private val component: WelroTiaComponent by componentLazy

    private fun loadWelroTia(): Observable<Meeting> {
        return component.welroTiaDomain.observeWelroTia().map { return@map toMeeting(it) }
    }

    // Combines the meetings from the server response with the locally stored personal times
    override fun parseObject(obj: JSONObject?): MutableList<Meeting>? {

        // Nothing is parsed or loaded here yet. Both observables only do their work when concat
        // subscribes to them.
        val meetingObs = parseMeetings(obj)
        val personalTimeObs = loadWelroTia()

        var result = try {
            // concat subscribes to the personal-time stream only after meetingObs completes, so a
            // server error means no personal times are loaded. toList waits for both streams to
            // complete, and blockingGet holds the calling thread until then. If the personal-time
            // stream never completes, this call never returns.
            Observable.concat(meetingObs, personalTimeObs).toList().blockingGet()
        } catch (e: Throwable) {
            // Errors raised by onError in parseMeetings, or thrown inside either stream, end up
            // here and turn the whole result into null.
            LogUtil.logVerbose("ProxyMeetingsPTParser", e.toString())
            null
        }

        return result
    }

    protected open fun parseMeetings(obj: JSONObject?): Observable<Meeting> {

        return Observable.create(ObservableOnSubscribe<Meeting> {
            // Parse response into a POJO instance
            val gson = Gson()
            // If obj is null, this gives the string "null". Gson then returns a null response, no
            // meetings are emitted, and the stream still completes.
            val jsonString = obj.toString()

            var response: MeetingResponse? = null

            // Only JsonIOException is caught here. Any other exception thrown inside
            // Observable.create reaches the subscriber as an error.
            try {
                response = gson.fromJson(jsonString, MeetingResponse::class.java)
            } catch (e: JsonIOException) {
                LogUtil.logVerbose("ProxyMeetingsPTParser", "parseObject: " + e.message)
            }

            // A non-null error code fails the whole stream with the code and message, and none of
            // the response's meetings are emitted.
            if (response?.errorCode != null) {
                it.onError(Exception(("parseObject: Error returned from server. Error code: "
                        + response.errorCode + " Message: " + response.message)))
            } else {

                // A missing data or meetings field is treated as an empty list.
                for (meetingDto in response?.data?.meetings ?: emptyArray()) {
                    val meeting = Meeting(meetingDto.id)

                    meeting.setName(meetingDto.name)

                    meeting.setStartTime(DateUtil.parseIso8601(meetingDto.startTime))
                    meeting.setEndTime(DateUtil.parseIso8601(meetingDto.endTime))
                    meeting.setPicture(meetingDto.picture)

                    meeting.setLocation(meetingDto.location?.name)

                    var status = ""

                    // The status is looked up in lowercase, and the raw status is the fallback.
                    // For example, "Accepted" looks up "accepted" and stays "Accepted" if there is
                    // no entry. Without a mapping, status stays empty and no status section is
                    // added.
                    if (mConfig.meetingStatusMapping != null) {
                        status = mConfig.meetingStatusMapping!!.optString(
                            meetingDto.status
                                .lowercase(Locale.ROOT),
                            meetingDto.status)
                    }

                    // Builds the description from sections. For example, description "D", status
                    // "ok" and an organizer "N" with title "T" give "D\n\n<status
                    // title>\nok\n\n<organizer title>\nN, T".
                    val stringBuilder = StringBuilder(
                        if (!meetingDto.description.isNullOrBlank())
                            meetingDto.description else "")

                    // The blank line after the description is added only when a non-blank
                    // description exists. Otherwise the status title begins the text.
                    if (stringBuilder.isNotEmpty()) {
                        stringBuilder.append('\n')
                        stringBuilder.append('\n')
                    }

                    if (!status.isBlank()) {
                        stringBuilder.append(mConfig.meetingStatusTitle)
                        stringBuilder.append('\n')
                        stringBuilder.append(status)
                    }

                    // The organizer and participants sections always start with a blank line, even
                    // when nothing comes before them.
                    if (meetingDto.organizer != null) {
                        stringBuilder.append('\n')
                        stringBuilder.append('\n')
                        stringBuilder.append(mConfig.meetingOrganizerTitle)
                        stringBuilder.append('\n')

                        stringBuilder.append(meetingDto.organizer.name)

                        if (!meetingDto.organizer.title.isNullOrBlank()) {
                            stringBuilder.append(", ")
                            stringBuilder.append(meetingDto.organizer.title)
                        }

                        if (!meetingDto.organizer.company.isNullOrBlank()) {
                            stringBuilder.append(" - ")
                            stringBuilder.append(meetingDto.organizer.company)
                        }
                    }

                    if (!meetingDto.participants.isNullOrEmpty()) {
                        stringBuilder.append('\n')
                        stringBuilder.append('\n')
                        stringBuilder.append(mConfig.meetingParticipantsTitle)
                        stringBuilder.append('\n')

                        for ((i, participant) in meetingDto.participants.withIndex()) {

                            stringBuilder.append(participant.name)

                            if (!participant.title.isNullOrBlank()) {
                                stringBuilder.append(", ")
                                stringBuilder.append(participant.title)
                            }

                            if (!participant.company.isNullOrBlank()) {
                                stringBuilder.append(" - ")
                                stringBuilder.append(participant.company)
                            }

                            // Participants are separated by newlines, with none after the last
                            // one.
                            if (i < meetingDto.participants.size - 1)
                                stringBuilder.append('\n')
                        }
                    }

                    meeting.setDescription(stringBuilder.toString())
                    // Each meeting is emitted as soon as it is built, before the next one is
                    // parsed.
                    it.onNext(meeting)
                }

                it.onComplete()
            }

        })
    }

    /**
     * Start and end times are passed through as they are, with no ISO-8601 parsing. A non-blank
     * description gets two trailing newlines, so "Lunch" becomes "Lunch\n\n", and a blank one
     * becomes empty.
     */
    protected open fun toMeeting(personalTime: PersonalTimeDTO): Meeting {
        val result = Meeting(personalTime.id)

        result.setName(personalTime.name)

        result.setStartTime(personalTime.startTime)
        result.setEndTime(personalTime.endTime)
        result.setLocation(personalTime.location)

        // Marks the meeting with meeting_type set to personal_time, unlike the meetings built from
        // the server response.
        result.addCustomMeta(
            "meeting_type",
            "personal_time", null, null, null)

        val stringBuilder = StringBuilder(
            if (!personalTime.description.isNullOrBlank())
                personalTime.description else "")

        if (stringBuilder.isNotEmpty()) {
            stringBuilder.append('\n')
            stringBuilder.append('\n')
        }

        result.setDescription(stringBuilder.toString())
        return result
    }

    /**
     * Invoked by componentLazy on first access to fetch the WelroTiaComponent from
     * ProductManager.
     */
    private object ComponentSupplier: (() -> WelroTiaComponent) {
        override fun invoke(): WelroTiaComponent {
            return ProductManager.getInstance()
                .getComponent(WelroTiaComponent::class.java)
        }
    }
}
