/*
 * Converts ProxySessionStatusResponse.Data to and from a JSON object with a single session_status
 * key. The list goes to a Moshi adapter for List of SessionStatus, built once at construction,
 * which uses the SessionStatus adapter for each element. Unknown keys are skipped. The list must
 * be present and non-null, or parsing throws.
 */
package com.pritelor.proxy.sessionstatus

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

internal class ProxySessionStatusResponse_DataJsonAdapter(moshi: Moshi) : JsonAdapter<ProxySessionStatusResponse.Data>() {

    private val options: JsonReader.Options = JsonReader.Options.of("session_status")

    /**
     * Types.newParameterizedType keeps the element type, so Moshi can resolve an adapter for
     * SessionStatus elements rather than for a raw List.
     */
    private val listOfSessionStatusAdapter: JsonAdapter<List<ProxySessionStatusResponse.Data.SessionStatus>> = moshi.adapter(Types.newParameterizedType(List::class.java, ProxySessionStatusResponse.Data.SessionStatus::class.java), emptySet(), "session_status")

    override fun fromJson(reader: JsonReader): ProxySessionStatusResponse.Data {
        var sessionStatus: List<ProxySessionStatusResponse.Data.SessionStatus>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> sessionStatus = listOfSessionStatusAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("session_status", "session_status", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Absence is detected only here, after endObject, so an object lacking session_status
        // throws missingProperty. An explicit null throws unexpectedNull earlier, inside the loop.
        return ProxySessionStatusResponse.Data(
        session_status = sessionStatus ?: throw Util.missingProperty("session_status", "session_status", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: ProxySessionStatusResponse.Data?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("session_status")
        listOfSessionStatusAdapter.toJson(writer, value.session_status)
        writer.endObject()
    }

    /**
     * The capacity is 53 = 21 for the prefix + 31 for the name + 1 for the parenthesis.
     */
    override fun toString(): String = buildString(53) {
        append("GeneratedJsonAdapter(").append("ProxySessionStatusResponse.Data").append(')')
    }
}
