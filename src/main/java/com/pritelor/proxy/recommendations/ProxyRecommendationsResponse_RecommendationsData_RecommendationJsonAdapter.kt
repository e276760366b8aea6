/*
 * Converts one recommendation item between JSON and its model, using a non-null string adapter for
 * object_id and type and a nullable one for subtype and phrase. Each required field is checked
 * twice: an explicit null fails while reading, and absence fails after the object ends. Unknown
 * keys are skipped, and the optional fields stay null when absent.
 */
package com.pritelor.proxy.recommendations

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ProxyRecommendationsResponse_RecommendationsData_RecommendationJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ProxyRecommendationsResponse.RecommendationsData.Recommendation>() {
    /**
     * Indices follow this order: object_id 0, type 1, subtype 2, phrase 3.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("object_id", "type", "subtype", "phrase")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "objectId")

    /**
     * One instance serves both subtype and phrase.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "subtype")

    override fun fromJson(reader: JsonReader): ProxyRecommendationsResponse.RecommendationsData.Recommendation {
        var objectId: String? = null
        var type: String? = null
        var subtype: String? = null
        var phrase: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                // Error messages carry both the Kotlin name and the JSON key, here objectId and
                // object_id.
                0 -> objectId = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("objectId", "object_id", reader)
                1 -> type = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
                2 -> subtype = this.nullableStringAdapter.fromJson(reader)
                3 -> phrase = this.nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Checked after endObject so key order does not matter: {"type":"b"} fails here for
        // object_id, while {"object_id":"a","type":"b"} passes with subtype and phrase null.
        if (objectId == null) {
            throw Util.missingProperty("objectId", "object_id", reader)
        }

        if (type == null) {
            throw Util.missingProperty("type", "type", reader)
        }

        return ProxyRecommendationsResponse.RecommendationsData.Recommendation(
            objectId = objectId,
            type = type,
            subtype = subtype,
            phrase = phrase)
    }

    override fun toJson(writer: JsonWriter,
                        value: ProxyRecommendationsResponse.RecommendationsData.Recommendation?) {
        // A null item throws rather than writing JSON null; wrapping the adapter with nullSafe()
        // is the way to allow nulls.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("object_id")
        this.stringAdapter.toJson(writer, value.objectId)
        writer.name("type")
        this.stringAdapter.toJson(writer, value.type)
        writer.name("subtype")
        this.nullableStringAdapter.toJson(writer, value.subtype)
        writer.name("phrase")
        this.nullableStringAdapter.toJson(writer, value.phrase)
        writer.endObject()
    }

    override fun toString(): String = buildString(85) {
        append("GeneratedJsonAdapter(").append("ProxyRecommendationsResponse.RecommendationsData.Recommendation").append(')')
    }
}
