/*
 * Gson model of the meetings reply: msg, request_id, error_code and a data object holding a
 * meetings array. ProxyMeetingParser decodes into it and treats a non-null errorCode as failure.
 * Otherwise it maps each nested Meeting, with its times, location, organizer, participants and
 * key-value extensions, onto the app's model Meeting. Fields are read-only vals that Gson fills
 * reflectively from the JSON keys named in SerializedName.
 */
package app.proxy3

import com.google.gson.annotations.SerializedName

class MeetingResponse {
    @SerializedName("msg")
    val message: String? = null
    @SerializedName("request_id")
    val requestId: String? = null
    /**
     * Nullable on purpose: the parser checks only for presence. A reply carrying "error_code": 0
     * still counts as an error and yields an empty list.
     */
    @SerializedName("error_code")
    val errorCode: Int? = null
    @SerializedName("data")
    val data: MeetingData? = null

    /**
     * When the meetings key is missing or null, the parser returns no meetings rather than
     * failing.
     */
    class MeetingData(
        @SerializedName("meetings")
        val meetings: Array<Meeting>? = null
    ) {
        /**
         * Every constructor parameter has a default, so Kotlin emits a no-argument constructor
         * that Gson can call; keys absent from the JSON keep these defaults. status defaults to ""
         * rather than null because the parser calls lowercase on it directly. start_time and
         * end_time are ISO 8601 strings converted by DateUtil.parseIso8601.
         */
        class Meeting(
            @SerializedName("id")
            val id: String? = null,
            @SerializedName("name")
            val name: String? = null,
            @SerializedName("start_time")
            val startTime: String? = null,
            @SerializedName("end_time")
            val endTime: String? = null,
            @SerializedName("status")
            val status: String = "",
            @SerializedName("location")
            val location: Location2? = null,
            @SerializedName("type")
            val type: String ?= null,
            @SerializedName("description")
            val description: String ?= null,
            @SerializedName("picture")
            val picture: String ?= null,
            @SerializedName("organizer")
            val organizer: Participant ?= null,
            @SerializedName("participants")
            val participants: Array<Participant> ?= null,
            @SerializedName("data_extensions")
            val dataExtensions: List<DataExtension> ?= null,

            ) {
            /**
             * The parser uses only name, as the meeting's location text; id is carried but not
             * read there.
             */
            class Location2(
                @SerializedName("id")
                val id: String? = null,
                @SerializedName("name")
                val name: String? = null
            )

            /**
             * Shared by organizer and participants. buildDescription reads name, title and
             * company; the other fields are not read by the parser.
             */
            class Participant(
                @SerializedName("id")
                val id: String? = null,
                @SerializedName("name")
                val name: String? = null,
                @SerializedName("title")
                val title: String? = null,
                @SerializedName("company")
                val company: String? = null,
                @SerializedName("description")
                val description: String? = null,
                @SerializedName("email")
                val email: String? = null,
                @SerializedName("website")
                val website: String? = null,
                @SerializedName("picture")
                val picture: String? = null,
            )

            /**
             * Each entry is passed unchanged to Meeting.addDataExtension in the order key, value,
             * title, subtitle, pictureUrl.
             */
            class DataExtension(
                @SerializedName("key")
                val key: String? = null,
                @SerializedName("value")
                val value: String? = null,
                @SerializedName("title")
                val title: String? = null,
                @SerializedName("subtitle")
                val subtitle: String? = null,
                @SerializedName("picture_url")
                val pictureUrl: String? = null
            )
        }
    }
}
