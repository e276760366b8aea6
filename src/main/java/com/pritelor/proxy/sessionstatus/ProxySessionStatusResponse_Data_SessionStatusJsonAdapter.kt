/*
 * Converts each session status entry to and from JSON, renaming the object_id key to the
 * originalSerial property in both directions. One String adapter serves both fields. Reading fills
 * two locals in any key order and then requires both. A null value throws unexpectedNull during
 * the loop, while an absent key throws missingProperty after the object closes.
 */
package com.pritelor.proxy.sessionstatus

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class ProxySessionStatusResponse_Data_SessionStatusJsonAdapter(moshi: Moshi) : JsonAdapter<ProxySessionStatusResponse.Data.SessionStatus>() {

    /**
     * Index 0 is object_id and index 1 is status; unknown names yield -1 and are skipped along
     * with their values.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("object_id", "status")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "originalSerial")

    override fun fromJson(reader: JsonReader): ProxySessionStatusResponse.Data.SessionStatus {
        var originalSerial: String? = null
        var status: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> originalSerial = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("originalSerial", "object_id", reader)
                1 -> status = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("status", "status", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return ProxySessionStatusResponse.Data.SessionStatus(
        originalSerial = originalSerial ?: throw Util.missingProperty("originalSerial", "object_id", reader),
        status = status ?: throw Util.missingProperty("status", "status", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: ProxySessionStatusResponse.Data.SessionStatus?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("object_id")
        stringAdapter.toJson(writer, value.originalSerial)
        writer.name("status")
        stringAdapter.toJson(writer, value.status)
        writer.endObject()
    }

    /**
     * The capacity is 67 = 21 for the prefix + 45 for the name + 1 for the parenthesis.
     */
    override fun toString(): String = buildString(67) {
        append("GeneratedJsonAdapter(").append("ProxySessionStatusResponse.Data.SessionStatus").append(')')
    }
}
