/*
 * Converts JSON objects with the keys id and name into ProxyMeetingResponse.Data.Meeting.Location
 * and back, calling the constructor directly with named arguments instead of through reflection.
 * name is required, while id may be absent or null.
 */
package com.pritelor.proxy.meeting

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class ProxyMeetingResponse_Data_Meeting_LocationJsonAdapter(moshi: Moshi) : JsonAdapter<ProxyMeetingResponse.Data.Meeting.Location>() {
    private val options: JsonReader.Options = JsonReader.Options.of("id", "name")

    private val idAdapter: JsonAdapter<String> =
            moshi.adapter(String::class.java, emptySet(), "id")

    private val nameAdapter: JsonAdapter<String> =
            moshi.adapter(String::class.java, emptySet(), "name")

    override fun fromJson(reader: JsonReader): ProxyMeetingResponse.Data.Meeting.Location {
        reader.beginObject()
        var id: String? = null
        var name: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    id = idAdapter.fromJson(reader)
                }
                1 -> {
                    // A name that is present but null fails here with unexpectedNull; an absent
                    // name fails after endObject with missingProperty.
                    name = nameAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
                }
            }
        }
        reader.endObject()
        // Because both values are passed explicitly, no bit mask or cached constructor is needed;
        // an absent id becomes null.
        return ProxyMeetingResponse.Data.Meeting.Location(
                id = id,
                name = name ?: throw Util.missingProperty("name", "name", reader)
        )
    }

    override fun toJson(writer: JsonWriter, location: ProxyMeetingResponse.Data.Meeting.Location?) {
        if (location == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        idAdapter.toJson(writer, location.id)
        writer.name("name")
        nameAdapter.toJson(writer, location.name)
        writer.endObject()
    }

    /**
     * 64 is the exact length: 21 for "GeneratedJsonAdapter(", 42 for the class name and 1 for ")".
     */
    override fun toString(): String = buildString(64) {
        append("GeneratedJsonAdapter(").append("ProxyMeetingResponse.Data.Meeting.Location").append(')')
    }

}
