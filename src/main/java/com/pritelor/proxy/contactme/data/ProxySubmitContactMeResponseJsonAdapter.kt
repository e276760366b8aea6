/*
 * Reads the contact reply with both fields optional: an absent or null status or data leaves that
 * field null, and no missing-property check is made.
 */
package com.pritelor.proxy.contactme.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * Moshi adapter for ProxySubmitContactMeResponse: {"status", "data"}.
 */
class ProxySubmitContactMeResponseJsonAdapter(moshi: Moshi) : JsonAdapter<ProxySubmitContactMeResponse>() {
    private val options = JsonReader.Options.of("status", "data")
    /**
     * nullSafe makes a JSON null under data read as null, and a null data be written as null.
     */
    private val dataAdapter = ProxySubmitContactMeResponse_ProxyResponseDataJsonAdapter(moshi).nullSafe()

    override fun fromJson(reader: JsonReader): ProxySubmitContactMeResponse {
        var status: String? = null
        var data: ProxySubmitContactMeResponse.ProxyResponseData? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // Peeking first lets a JSON null status read as null instead of failing in
                // nextString.
                0 -> status = if (reader.peek() == JsonReader.Token.NULL) reader.nextNull() else reader.nextString()
                1 -> data = dataAdapter.fromJson(reader)
                else -> { reader.skipName(); reader.skipValue() }
            }
        }
        reader.endObject()
        return ProxySubmitContactMeResponse(status, data)
    }

    override fun toJson(writer: JsonWriter, value: ProxySubmitContactMeResponse?) {
        if (value == null) throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("status").value(value.status)
        writer.name("data")
        // The data name is written first, then the nested adapter writes the object or null.
        dataAdapter.toJson(writer, value.data)
        writer.endObject()
    }
}
