/*
 * Reads and writes the top-level reply object with Moshi, handing each of the three known keys to
 * a delegate adapter taken from the Moshi instance at construction, so the nested data block is
 * parsed by the RecommendationsData adapter. Every field is nullable, so a missing key never fails
 * parsing, and unknown keys are skipped.
 */
package com.pritelor.proxy.recommendations

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class ProxyRecommendationsResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ProxyRecommendationsResponse>() {
    /**
     * Name order fixes the indices matched below: msg is 0, data 1, error_code 2.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("msg", "data", "error_code")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "msg")

    private val nullableRecommendationsDataAdapter: JsonAdapter<ProxyRecommendationsResponse.RecommendationsData?>
            = moshi.adapter(ProxyRecommendationsResponse.RecommendationsData::class.java, emptySet(), "data")

    /**
     * javaObjectType asks for the boxed Integer adapter, so a JSON null can be read as a null
     * errorCode.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
        emptySet(), "errorCode")

    override fun fromJson(reader: JsonReader): ProxyRecommendationsResponse {
        var msg: String? = null
        var data: ProxyRecommendationsResponse.RecommendationsData? = null
        var errorCode: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // If a key repeats, the later value overwrites the earlier one.
            when (reader.selectName(this.options)) {
                0 -> msg = this.nullableStringAdapter.fromJson(reader)
                1 -> data = this.nullableRecommendationsDataAdapter.fromJson(reader)
                2 -> errorCode = this.nullableIntAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A key absent from the input stays null, so {} yields a response with msg, data and
        // errorCode all null.
        return ProxyRecommendationsResponse(
            msg = msg,
            data = data,
            errorCode = errorCode
        )
    }

    override fun toJson(writer: JsonWriter, value: ProxyRecommendationsResponse?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // All three names are written even for null values; whether nulls appear in the output
        // depends on the writer's serializeNulls setting.
        writer.name("msg")
        this.nullableStringAdapter.toJson(writer, value.msg)
        writer.name("data")
        this.nullableRecommendationsDataAdapter.toJson(writer, value.data)
        writer.name("error_code")
        this.nullableIntAdapter.toJson(writer, value.errorCode)
        writer.endObject()
    }

    override fun toString(): String = buildString(50) {
        append("GeneratedJsonAdapter(").append("ProxyRecommendationsResponse").append(')')
    }
}
