/*
 * Reads and writes the proxy's web-survey reply with Moshi's streaming reader and writer.
 * Top-level keys (msg, error_code, data) and each survey's keys (title, url, complete) are matched
 * by option index. fromJson fills locals as keys arrive, so key order does not matter. A missing
 * key stays null at the top level and keeps its default inside a survey. toJson writes all three
 * top-level names, nulls included.
 */
package com.pritelor.proxy.websurvey

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * Moshi adapter of ProxyWebSurveyResponse, in the form of the generated ones; unknown names are
 * skipped.
 */
class ProxyWebSurveyResponseJsonAdapter(@Suppress("UNUSED_PARAMETER") moshi: Moshi) : JsonAdapter<ProxyWebSurveyResponse>() {
    /**
     * The order here fixes the indices matched in fromJson: 0 is msg, 1 is error_code, 2 is data.
     */
    private val options = JsonReader.Options.of("msg", "error_code", "data")
    /**
     * Indices for readSurvey: 0 is title, 1 is url, 2 is complete.
     */
    private val surveyOptions = JsonReader.Options.of("title", "url", "complete")

    override fun fromJson(reader: JsonReader): ProxyWebSurveyResponse {
        var msg: String? = null
        var errorCode: Int? = null
        var data: MutableList<ProxyWebSurveyResponse.Survey>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null is accepted for msg and error_code and kept as null.
                0 -> msg = if (reader.peek() == JsonReader.Token.NULL) reader.nextNull() else reader.nextString()
                1 -> errorCode = if (reader.peek() == JsonReader.Token.NULL) reader.nextNull() else reader.nextInt()
                // A null data stays null, while any array, even an empty one, gives a list, so
                // callers can tell [] from null.
                2 -> if (reader.peek() == JsonReader.Token.NULL) reader.nextNull<Any>() else {
                    data = mutableListOf()
                    reader.beginArray()
                    while (reader.hasNext()) data.add(readSurvey(reader))
                    reader.endArray()
                }
                else -> { reader.skipName(); reader.skipValue() }
            }
        }
        reader.endObject()
        return ProxyWebSurveyResponse(msg, errorCode, data)
    }

    private fun readSurvey(reader: JsonReader): ProxyWebSurveyResponse.Survey {
        // Missing keys leave "" for title and url and false for complete; an explicit null for
        // them makes nextString or nextBoolean throw.
        var title = ""
        var url = ""
        var complete = false
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(surveyOptions)) {
                0 -> title = reader.nextString()
                1 -> url = reader.nextString()
                2 -> complete = reader.nextBoolean()
                else -> { reader.skipName(); reader.skipValue() }
            }
        }
        reader.endObject()
        return ProxyWebSurveyResponse.Survey(title, url, complete)
    }

    override fun toJson(writer: JsonWriter, value: ProxyWebSurveyResponse?) {
        // Only non-null values are written here; wrapping the adapter in nullSafe handles null.
        if (value == null) throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("msg").value(value.msg)
        // A null errorCode or msg is written as a JSON null rather than left out.
        writer.name("error_code").value(value.errorCode)
        writer.name("data")
        if (value.data == null) writer.nullValue() else {
            writer.beginArray()
            value.data.forEach { writer.beginObject().name("title").value(it.title).name("url").value(it.url).name("complete").value(it.complete).endObject() }
            writer.endArray()
        }
        writer.endObject()
    }
}
