/*
 * Converts JSON objects with snake_case keys such as start_time and data_extensions into
 * ProxyMeetingResponse.Data.Meeting instances and back. Nested location, organizer, participant
 * and data-extension values are handled by adapters obtained from the Moshi instance passed in.
 * fromJson reads keys in any order into local variables and skips unknown keys. It then builds the
 * object through the reflective defaults constructor, so an absent data_extensions falls back to
 * its declared default. The resolved constructor is cached in a volatile field shared across
 * calls, and toJson writes all twelve keys in a fixed order.
 */
package com.pritelor.proxy.meeting

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * All delegate adapters are requested from moshi once, when this adapter is built, and reused for
 * every read and write.
 */
internal class ProxyMeetingResponse_Data_MeetingJsonAdapter(moshi: Moshi) : JsonAdapter<ProxyMeetingResponse.Data.Meeting>() {
    
    /**
     * Starts null and is filled by the first fromJson call. It is volatile so that a constructor
     * stored by one thread is seen by others; two threads racing may each look it up, and either
     * stored value behaves the same.
     */
    @Volatile
    private var constructorCache: Constructor<ProxyMeetingResponse.Data.Meeting>? = null
    
    /**
     * The position of each name here is the index selectName returns, so the when branches 0 to 11
     * depend on this exact order. Reordering names without renumbering the branches would route
     * values to the wrong properties.
     */
    private val options: JsonReader.Options =
            JsonReader.Options.of("id", "name", "start_time", "end_time", "status", "location", "type", "description", "picture",
                    "organizer", "participants", "data_extensions")

    /**
     * Shared by the four required string properties: id, name, start_time and end_time.
     */
    private val idAdapter: JsonAdapter<String> =
            moshi.adapter(String::class.java, emptySet(), "id")

    /**
     * Reused for every nullable string property: status, type, description and picture.
     */
    private val statusAdapter: JsonAdapter<String> =
            moshi.adapter(String::class.java, emptySet(), "status")

    private val locationAdapter: JsonAdapter<ProxyMeetingResponse.Data.Meeting.Location> =
            moshi.adapter(ProxyMeetingResponse.Data.Meeting.Location::class.java, emptySet(), "location")

    private val organizerAdapter: JsonAdapter<ProxyMeetingResponse.Data.Meeting.Person> =
            moshi.adapter(ProxyMeetingResponse.Data.Meeting.Person::class.java, emptySet(), "organizer")

    /**
     * Types.newParameterizedType builds List<Person> at runtime, because a class literal alone
     * would lose the element type; Moshi then supplies a list adapter that reads each element as a
     * Person.
     */
    private val participantsAdapter: JsonAdapter<List<ProxyMeetingResponse.Data.Meeting.Person>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, ProxyMeetingResponse.Data.Meeting.Person::class.java),
                    emptySet(), "participants")

    private val dataExtensionsAdapter: JsonAdapter<List<ProxyMeetingResponse.Data.Meeting.DataExtension>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, ProxyMeetingResponse.Data.Meeting.DataExtension::class.java),
                    emptySet(), "dataExtensions")

    /**
     * A required key whose value is JSON null fails at once with unexpectedNull. A required key
     * that never appears fails after the object is closed, with missingProperty. Optional keys
     * simply stay null.
     */
    override fun fromJson(reader: JsonReader): ProxyMeetingResponse.Data.Meeting {
        reader.beginObject()
        var id: String? = null
        var name: String? = null
        var startTime: String? = null
        var endTime: String? = null
        var status: String? = null
        var location: ProxyMeetingResponse.Data.Meeting.Location? = null
        var type: String? = null
        var description: String? = null
        var picture: String? = null
        var organizer: ProxyMeetingResponse.Data.Meeting.Person? = null
        var participants: List<ProxyMeetingResponse.Data.Meeting.Person>? = null
        var dataExtensions: List<ProxyMeetingResponse.Data.Meeting.DataExtension>? = null
        // A cleared bit marks a parameter read from JSON; set bits fall back to the constructor's defaults.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    id = idAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                }
                1 -> {
                    name = idAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
                }
                2 -> {
                    startTime = idAdapter.fromJson(reader) ?: throw Util.unexpectedNull("startTime",
                            "start_time", reader)
                }
                3 -> {
                    endTime = idAdapter.fromJson(reader) ?: throw Util.unexpectedNull("endTime",
                            "end_time", reader)
                }
                4 -> {
                    status = statusAdapter.fromJson(reader)
                }
                5 -> {
                    location = locationAdapter.fromJson(reader)
                }
                6 -> {
                    type = statusAdapter.fromJson(reader)
                }
                7 -> {
                    description = statusAdapter.fromJson(reader)
                }
                8 -> {
                    picture = statusAdapter.fromJson(reader)
                }
                9 -> {
                    organizer = organizerAdapter.fromJson(reader)
                }
                10 -> {
                    participants = participantsAdapter.fromJson(reader)
                }
                11 -> {
                    dataExtensions = dataExtensionsAdapter.fromJson(reader)
                    // 0xfffff7ff has only bit 11 (value 2048) cleared, which matches
                    // dataExtensions as the twelfth constructor parameter counting from zero. The
                    // bit is cleared even when the JSON value is null, so an explicit null
                    // overrides the default.
                    mask0 = mask0 and 0xfffff7ff.toInt()
                }
            }
        }
        reader.endObject()
        // The volatile field is read once into a local so that the null check and the later use
        // see the same value.
        val localConstructor: Constructor<ProxyMeetingResponse.Data.Meeting>? =
                this.constructorCache
        val localConstructorCache =
                if (localConstructor == null) {
                    // The parameter list mirrors the class's twelve properties, followed by the
                    // Int bit mask and the marker type that Kotlin adds to constructors with
                    // default arguments. Any change to the class's property types or order must be
                    // matched here, or getDeclaredConstructor throws NoSuchMethodException.
                    ProxyMeetingResponse.Data.Meeting::class.java.getDeclaredConstructor(String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, ProxyMeetingResponse.Data.Meeting.Location::class.java, String::class.java, String::class.java, String::class.java, ProxyMeetingResponse.Data.Meeting.Person::class.java, List::class.java, List::class.java, kotlin.Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorCache = it }
                } else {
                    localConstructor
                }
        // Required values are null-checked in argument order, so the first missing one among id,
        // name, start_time and end_time is the one reported; the trailing null fills the marker
        // parameter. Example: {"id":"1","name":"n","start_time":"s","end_time":"e"} leaves mask0
        // at -1, so every bit is still set and data_extensions gets the constructor default.
        return localConstructorCache.newInstance(
                id ?: throw Util.missingProperty("id", "id", reader),
                name ?: throw Util.missingProperty("name", "name", reader),
                startTime ?: throw Util.missingProperty("startTime",
                        "start_time", reader), endTime ?: throw Util.missingProperty("endTime",
                "end_time", reader), status,
                location, type, description,
                picture, organizer, participants,
                dataExtensions, mask0, null
        )
    }

    /**
     * A null meeting is rejected rather than written as JSON null; callers who need that wrap this
     * adapter with nullSafe(). Each key is named before its adapter writes the value, in the same
     * order as options.
     */
    override fun toJson(writer: JsonWriter, meeting: ProxyMeetingResponse.Data.Meeting?) {
        if (meeting == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        idAdapter.toJson(writer, meeting.id)
        writer.name("name")
        idAdapter.toJson(writer, meeting.name)
        writer.name("start_time")
        idAdapter.toJson(writer, meeting.startTime)
        writer.name("end_time")
        idAdapter.toJson(writer, meeting.endTime)
        writer.name("status")
        statusAdapter.toJson(writer, meeting.status)
        writer.name("location")
        locationAdapter.toJson(writer, meeting.location)
        writer.name("type")
        statusAdapter.toJson(writer, meeting.type)
        writer.name("description")
        statusAdapter.toJson(writer, meeting.description)
        writer.name("picture")
        statusAdapter.toJson(writer, meeting.picture)
        writer.name("organizer")
        organizerAdapter.toJson(writer, meeting.organizer)
        writer.name("participants")
        participantsAdapter.toJson(writer, meeting.participants)
        writer.name("data_extensions")
        dataExtensionsAdapter.toJson(writer, meeting.dataExtensions)
        writer.endObject()
    }

    /**
     * The capacity 55 equals the result's length: 21 characters for "GeneratedJsonAdapter(", 33
     * for the class name and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(55) {
        append("GeneratedJsonAdapter(").append("ProxyMeetingResponse.Data.Meeting").append(')')
    }

}
