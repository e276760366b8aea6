/*
 * Reads and writes ProxySessionStatusResponse as a JSON object by matching names against a fixed
 * option list. The message, error code and nested data go to adapters that are obtained once from
 * the Moshi instance. Parsing collects each field into a local and builds the response only after
 * the object closes. A missing or null msg makes parsing fail, while error_code and data may be
 * absent.
 */
package com.pritelor.proxy.sessionstatus

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class ProxySessionStatusResponseJsonAdapter(moshi: Moshi) : JsonAdapter<ProxySessionStatusResponse>() {

    /**
     * The indices here drive the when below: 0 is msg, 1 is error_code, 2 is data, and any other
     * name selects -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("msg", "error_code", "data")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "msg")

    private val integerAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaObjectType, emptySet(), "errorCode")

    private val dataAdapter: JsonAdapter<ProxySessionStatusResponse.Data> = moshi.adapter(ProxySessionStatusResponse.Data::class.java, emptySet(), "data")

    override fun fromJson(reader: JsonReader): ProxySessionStatusResponse {
        var msg: String? = null
        var errorCode: Int? = null
        var data: ProxySessionStatusResponse.Data? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Each match overwrites its local, so a repeated key keeps its last value.
            when (reader.selectName(options)) {
                0 -> msg = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("msg", "msg", reader)
                // There is no null check here, so a JSON null or a missing error_code leaves
                // errorCode null without an error.
                1 -> errorCode = integerAdapter.fromJson(reader)
                2 -> data = dataAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return ProxySessionStatusResponse(
        msg = msg ?: throw Util.missingProperty("msg", "msg", reader),
        errorCode = errorCode,
        data = data
        )
    }

    override fun toJson(writer: JsonWriter, value: ProxySessionStatusResponse?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("msg")
        stringAdapter.toJson(writer, value.msg)
        writer.name("error_code")
        integerAdapter.toJson(writer, value.errorCode)
        writer.name("data")
        dataAdapter.toJson(writer, value.data)
        writer.endObject()
    }

    /**
     * The capacity 48 is the exact output length: 21 for the prefix, 26 for the class name and 1
     * for the closing parenthesis.
     */
    override fun toString(): String = buildString(48) {
        append("GeneratedJsonAdapter(").append("ProxySessionStatusResponse").append(')')
    }
}
