/*
 * Reads and writes TodayImageResponse as a JSON object with msg and data keys, handing the nested
 * data object to a Data adapter obtained from Moshi. Parsing loops over the names and skips
 * unknown ones. It rejects an explicit null at once and rejects a missing key after the object
 * closes. Writing emits msg, then data.
 */
package com.pritelor.library.feature.today.data

import com.pritelor.library.feature.today.data.TodayImageResponse.Data
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class TodayImageResponseJsonAdapter(moshi: Moshi) : JsonAdapter<TodayImageResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("msg", "data")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "msg")
    /**
     * The Data adapter is resolved from the Moshi instance, so how the optional image lists are
     * parsed depends on what that instance provides for Data.
     */
    private val dataAdapter: JsonAdapter<Data> = moshi.adapter(Data::class.java, emptySet(), "data")
    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("TodayImageResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): TodayImageResponse {
        reader.beginObject()
        var msg: String? = null
        var data: Data? = null
        while (reader.hasNext()) {
            // Index 0 is msg and 1 is data, following the order given to Options.of; any other
            // key, such as "status", is skipped along with its value.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    msg = stringAdapter.fromJson(reader)
                    if (msg == null) {
                        throw Util.unexpectedNull("msg", "msg", reader)
                    }
                }
                1 -> {
                    data = dataAdapter.fromJson(reader)
                    if (data == null) {
                        throw Util.unexpectedNull("data", "data", reader)
                    }
                }
            }
        }
        reader.endObject()
        // Each key is optional inside the loop but required here, so {"msg":"ok"} with no data
        // fails with missingProperty for data.
        return TodayImageResponse(
                msg = msg ?: throw Util.missingProperty("msg", "msg", reader),
                data = data ?: throw Util.missingProperty("data", "data", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: TodayImageResponse?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("msg")
        stringAdapter.toJson(writer, value.msg)
        writer.name("data")
        dataAdapter.toJson(writer, value.data)
        writer.endObject()
    }
}
