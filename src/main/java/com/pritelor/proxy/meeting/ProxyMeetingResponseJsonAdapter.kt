/*
 * Envelope and data are read with name-indexed loops. The outer adapter delegates each field to an
 * adapter from the Moshi instance, and the data adapter delegates the meetings list to a
 * parameterized List adapter. Each toJson writes every name, nulls included.
 */
package com.pritelor.proxy.meeting

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

/**
 * Moshi adapters of ProxyMeetingResponse and its Data, in the form of the generated ones; every
 * field of the envelope may be null or absent, data.meetings is required. Unknown names are skipped.
 */
internal class ProxyMeetingResponseJsonAdapter(moshi: Moshi) : JsonAdapter<ProxyMeetingResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("msg", "error_code", "data")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java)
    /**
     * javaObjectType asks for the boxed Integer adapter, so error_code can be null.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaObjectType)
    private val dataAdapter: JsonAdapter<ProxyMeetingResponse.Data> = moshi.adapter(ProxyMeetingResponse.Data::class.java)

    override fun fromJson(reader: JsonReader): ProxyMeetingResponse {
        var message: String? = null
        var status: Int? = null
        var data: ProxyMeetingResponse.Data? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> message = stringAdapter.fromJson(reader)
                1 -> status = intAdapter.fromJson(reader)
                2 -> data = dataAdapter.fromJson(reader)
                else -> { reader.skipName(); reader.skipValue() }
            }
        }
        reader.endObject()
        // With an empty object, all three fields come back null.
        return ProxyMeetingResponse(message, status, data)
    }

    override fun toJson(writer: JsonWriter, value: ProxyMeetingResponse?) {
        if (value == null) throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("msg")
        stringAdapter.toJson(writer, value.message)
        writer.name("error_code")
        intAdapter.toJson(writer, value.status)
        writer.name("data")
        dataAdapter.toJson(writer, value.data)
        writer.endObject()
    }
}

/**
 * Reads the data object, where meetings is the only recognised name.
 */
internal class ProxyMeetingResponse_DataJsonAdapter(moshi: Moshi) : JsonAdapter<ProxyMeetingResponse.Data>() {
    private val options: JsonReader.Options = JsonReader.Options.of("meetings")
    /**
     * The list type is built with Types so Moshi resolves an adapter for List of Meeting rather
     * than a raw List.
     */
    private val meetingsAdapter: JsonAdapter<List<ProxyMeetingResponse.Data.Meeting>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, ProxyMeetingResponse.Data.Meeting::class.java))

    override fun fromJson(reader: JsonReader): ProxyMeetingResponse.Data {
        var meetings: List<ProxyMeetingResponse.Data.Meeting>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit null list throws unexpectedNull here, while an absent key throws
                // missingProperty below; {"meetings": []} is accepted as an empty list.
                0 -> meetings = meetingsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("meetings", "meetings", reader)
                else -> { reader.skipName(); reader.skipValue() }
            }
        }
        reader.endObject()
        // Example: {"other":1} skips the unknown key, leaves meetings null, and throws
        // JsonDataException for the missing meetings property.
        return ProxyMeetingResponse.Data(meetings ?: throw Util.missingProperty("meetings", "meetings", reader))
    }

    override fun toJson(writer: JsonWriter, value: ProxyMeetingResponse.Data?) {
        if (value == null) throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("meetings")
        meetingsAdapter.toJson(writer, value.meetings)
        writer.endObject()
    }
}
