/*
 * Reads and writes a PersonalTime as a JSON object with snake_case keys, using Moshi. fromJson
 * walks the object's keys once and matches each one by its index in a fixed option list. It keeps
 * the values in local variables and checks the required ones only after the object is closed, then
 * builds the PersonalTime. toJson writes all six keys in the same fixed order. Both string
 * adapters come from the Moshi instance given at construction, and all methods share them.
 */
package com.pritelor.proxy.welrotia

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.io.IOException

class PersonalTimeJsonAdapter(
    moshi: Moshi
) : JsonAdapter<PersonalTime>() {
    /**
     * selectName returns the position of a key in this list, so the branches 0 to 5 in fromJson
     * depend on this order. Reordering or inserting a key here changes which field gets each
     * value.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id",
        "name",
        "start_time",
        "end_time",
        "description",
        "location"
    )

    /**
     * This one adapter reads and writes every required string field, not only id. It is paired
     * with the explicit null checks in fromJson.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "id"
    )

    /**
     * Same String type as stringAdapter but typed as nullable. Only description goes through it,
     * so that is the only field that may be null.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(),
        "description"
    )

    override fun fromJson(reader: JsonReader): PersonalTime {
        reader.beginObject()
        var id: String? = null
        var name: String? = null
        var startTime: String? = null
        var endTime: String? = null
        var description: String? = null
        var location: String? = null
        // A key that appears twice is assigned twice, and the last value wins.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // A key not in options is consumed together with its value, so unknown fields
                    // are ignored rather than rejected.
                    reader.skipName()
                    reader.skipValue()
                }
                // An explicit JSON null for a required field fails right away. The error names
                // both the Kotlin property and the JSON key, for example startTime and start_time.
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "id",
                    "id",
                    reader
                )
                1 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "name",
                    "name",
                    reader
                )
                2 -> startTime = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "startTime",
                    "start_time",
                    reader
                )
                3 -> endTime = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "endTime",
                    "end_time",
                    reader
                )
                // An explicit null and an absent key both leave description null.
                4 -> description = nullableStringAdapter.fromJson(reader)
                5 -> location = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "location",
                    "location",
                    reader
                )
            }
        }
        reader.endObject()
        // Absence is checked only after endObject, in this order. For example,
        // {"id":"a","name":"b"} fails on startTime before location is ever checked.
        if (id == null) {
            throw Util.missingProperty("id", "id", reader)
        }
        if (name == null) {
            throw Util.missingProperty("name", "name", reader)
        }
        if (startTime == null) {
            throw Util.missingProperty("startTime", "start_time", reader)
        }
        if (endTime == null) {
            throw Util.missingProperty("endTime", "end_time", reader)
        }
        if (location == null) {
            throw Util.missingProperty("location", "location", reader)
        }
        return PersonalTime(
            id,
            name,
            startTime,
            endTime,
            description,
            location
        )
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value_: PersonalTime?) {
        if (value_ == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("start_time")
        stringAdapter.toJson(writer, value_.startTime)
        writer.name("end_time")
        stringAdapter.toJson(writer, value_.endTime)
        writer.name("description")
        // The only property written through the nullable adapter, so a null description is handed
        // over as null rather than rejected.
        nullableStringAdapter.toJson(writer, value_.description)
        writer.name("location")
        stringAdapter.toJson(writer, value_.location)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(PersonalTime)"
    }
}
