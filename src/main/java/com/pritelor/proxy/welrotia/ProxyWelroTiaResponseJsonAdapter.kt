/*
 * Reads and writes a ProxyWelroTiaResponse as JSON using Moshi. fromJson collects the values into
 * local variables and skips unknown keys. It rejects an explicit null for request_id or msg while
 * reading, and rejects their absence after the object closes. data and error_code may be null or
 * absent. Parsing of the data object is delegated to the adapter that Moshi supplies for Data.
 * toJson writes all four keys in a fixed order.
 */
package com.pritelor.proxy.welrotia

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.io.IOException

class ProxyWelroTiaResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ProxyWelroTiaResponse>() {
    /**
     * The index of each key here selects the matching branch in fromJson, so the order must match
     * those branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "request_id",
        "msg",
        "data",
        "error_code"
    )

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "requestId"
    )

    private val dataAdapter: JsonAdapter<Data?> = moshi.adapter(
        com.pritelor.proxy.welrotia.Data::class.java,
        emptySet(),
        "data"
    )

    /**
     * Asking for the boxed Integer type lets the adapter return null for a JSON null.
     */
    private val integerAdapter: JsonAdapter<Int?> = moshi.adapter(
        Int::class.javaObjectType,
        emptySet(),
        "errorCode"
    )

    override fun fromJson(reader: JsonReader): ProxyWelroTiaResponse {
        reader.beginObject()
        var requestId: String? = null
        var msg: String? = null
        var data: Data? = null
        var errorCode: Int? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // For example, {"request_id":null,"msg":"x"} fails here as an unexpected null,
                // before the missing-property checks run.
                0 -> requestId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "requestId",
                    "request_id",
                    reader
                )
                1 -> msg = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "msg",
                    "msg",
                    reader
                )
                // An explicit null or an absent key both leave data and errorCode null. Only
                // request_id and msg are required.
                2 -> data = dataAdapter.fromJson(reader)
                3 -> errorCode = integerAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        // For example, {"msg":"ok"} reaches this check and fails as a missing requestId.
        if (requestId == null) {
            throw Util.missingProperty("requestId", "request_id", reader)
        }
        if (msg == null) {
            throw Util.missingProperty("msg", "msg", reader)
        }
        return ProxyWelroTiaResponse(
            requestId = requestId,
            msg = msg,
            data = data,
            errorCode = errorCode
        )
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value_: ProxyWelroTiaResponse?) {
        if (value_ == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("request_id")
        stringAdapter.toJson(writer, value_.requestId)
        writer.name("msg")
        stringAdapter.toJson(writer, value_.msg)
        writer.name("data")
        dataAdapter.toJson(writer, value_.data)
        writer.name("error_code")
        integerAdapter.toJson(writer, value_.errorCode)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(ProxyWelroTiaResponse)"
    }
}
