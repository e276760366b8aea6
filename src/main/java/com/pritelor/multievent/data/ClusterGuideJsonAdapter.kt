/*
 * Converts ClusterGuide to and from a JSON object with the keys featured, events, private and
 * meta. fromJson reads keys in any order, skips unknown ones and requires all four to be present
 * and non-null. toJson writes them back in that fixed order. The three list keys share one list
 * adapter, whose elements are decoded by whatever adapter the Moshi instance resolves for
 * ClusterEvent.
 */
package com.pritelor.multievent.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class ClusterGuideJsonAdapter(
        moshi: Moshi
) : JsonAdapter<ClusterGuide>() {

    private val options: JsonReader.Options = JsonReader.Options.of("featured",
            "events",
            "private",
            "meta")

    private val clusterEventListAdapter: JsonAdapter<List<ClusterEvent>> =
            moshi.adapter<List<ClusterEvent>>(Types.newParameterizedType(List::class.java,
            ClusterEvent::class.java), emptySet(), "featured")

    /**
     * Moshi decodes Any values into the plain JSON shapes: maps, lists, strings, numbers and
     * booleans.
     */
    private val metaAdapter: JsonAdapter<Map<String, Any>> =
            moshi.adapter<Map<String, Any>>(Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java), emptySet(), "meta")

    /**
     * A JSON null for a key fails at once with unexpectedNull, while an absent key fails after
     * endObject with missingProperty, checked in constructor order.
     */
    override fun fromJson(reader: JsonReader): ClusterGuide {
        var featured: List<ClusterEvent>? = null
        var events: List<ClusterEvent>? = null
        var privateEvents: List<ClusterEvent>? = null
        var meta: Map<String, Any>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> featured = clusterEventListAdapter.fromJson(reader) ?: throw Util.unexpectedNull("featured", "featured", reader)
                1 -> events = clusterEventListAdapter.fromJson(reader) ?: throw Util.unexpectedNull("events", "events", reader)
                // The local is named privateEvents because `private` is a Kotlin keyword.
                2 -> privateEvents = clusterEventListAdapter.fromJson(reader) ?: throw Util.unexpectedNull("private", "private", reader)
                3 -> meta = metaAdapter.fromJson(reader) ?: throw Util.unexpectedNull("meta", "meta", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        return ClusterGuide(
                featured = featured ?: throw Util.missingProperty("featured", "featured", reader),
                events = events ?: throw Util.missingProperty("events", "events", reader),
                `private` = privateEvents ?: throw Util.missingProperty("private", "private", reader),
                meta = meta ?: throw Util.missingProperty("meta", "meta", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: ClusterGuide?) {
        // The let block ends with writer.endObject(), which returns a non-null JsonWriter, so the
        // elvis throw runs only when value itself is null.
        value?.let {
            writer.beginObject()

            writer.name("featured")
            clusterEventListAdapter.toJson(writer, it.featured)

            writer.name("events")
            clusterEventListAdapter.toJson(writer, it.events)

            writer.name("private")
            clusterEventListAdapter.toJson(writer, it.`private`)

            writer.name("meta")
            metaAdapter.toJson(writer, it.meta)

            writer.endObject()

        } ?: throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(ClusterGuide)"
    }
}
