/*
 * Parses the object holding the recommendations list, which is required: the list is built by a
 * Moshi list adapter that uses the Recommendation adapter for each element. Reading tells an
 * explicit null from an absent key and throws a different error for each, while other keys are
 * skipped.
 */
package com.pritelor.proxy.recommendations

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class ProxyRecommendationsResponse_RecommendationsDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ProxyRecommendationsResponse.RecommendationsData>() {
    private val options: JsonReader.Options = JsonReader.Options.of("recommendations")

    /**
     * The parameterized type stands for List<Recommendation>, letting Moshi resolve a collection
     * adapter that delegates each element.
     */
    private val listOfRecommendationAdapter: JsonAdapter<List<ProxyRecommendationsResponse.RecommendationsData.Recommendation>> =
        moshi.adapter(Types.newParameterizedType(MutableList::class.java, ProxyRecommendationsResponse.RecommendationsData.Recommendation::class.java),
            emptySet(), "recommendations")

    override fun fromJson(reader: JsonReader): ProxyRecommendationsResponse.RecommendationsData {
        var recommendations: List<ProxyRecommendationsResponse.RecommendationsData.Recommendation>? =
            null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                // An explicit "recommendations": null throws here at once, while an empty array []
                // is accepted and gives an empty list.
                0 -> recommendations =
                    this.listOfRecommendationAdapter.fromJson(reader) ?: throw Util.unexpectedNull("recommendations",
                        "recommendations", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Reached only when the key never appeared, as with input {}, which raises a
        // missing-property error after the object is closed.
        if (recommendations == null) {
            throw Util.missingProperty("recommendations", "recommendations", reader)
        }

        return ProxyRecommendationsResponse.RecommendationsData(
            recommendations = recommendations
        )
    }

    /**
     * Writing mirrors reading: one name, then the list delegated element by element.
     */
    override fun toJson(writer: JsonWriter, value: ProxyRecommendationsResponse.RecommendationsData?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("recommendations")
        this.listOfRecommendationAdapter.toJson(writer, value.recommendations)
        writer.endObject()
    }

    override fun toString(): String = buildString(70) {
        append("GeneratedJsonAdapter(").append("ProxyRecommendationsResponse.RecommendationsData").append(')')
    }
}
