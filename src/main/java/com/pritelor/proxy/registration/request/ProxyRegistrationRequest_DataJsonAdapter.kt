/*
 * Reads and writes ProxyRegistrationRequest.Data as a JSON object with the keys object_id, type
 * and subtype. Only object_id is required, while type and subtype accept either null or absence.
 * Unknown keys are skipped, and toJson emits all three keys in the same order every time.
 */
package com.pritelor.proxy.registration.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ProxyRegistrationRequest_DataJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ProxyRegistrationRequest.Data>() {
    private val options: JsonReader.Options = JsonReader.Options.of("object_id", "type",
            "subtype")

    private val objectIdAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "objectId")

    /**
     * One nullable string adapter serves both type and subtype, because the two fields share the
     * same Kotlin type.
     */
    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "type")

    override fun fromJson(reader: JsonReader): ProxyRegistrationRequest.Data {
        var objectId: String? = null
        var type: String? = null
        var subtype: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns -1 for any key outside the options, such as extra in an object
            // with object_id x and extra [1]. Both that name and its nested value are skipped.
            when (reader.selectName(options)) {
                0 -> objectId = objectIdAdapter.fromJson(reader) ?: throw Util.unexpectedNull("objectId",
                        "object_id", reader)
                1 -> type = stringAdapter.fromJson(reader)
                2 -> subtype = stringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // If object_id is missing entirely, this line throws after endObject. An explicit null has
        // already thrown inside the loop.
        return ProxyRegistrationRequest.Data(
                objectId = objectId ?: throw Util.missingProperty("objectId", "object_id", reader),
                type = type,
                subtype = subtype
        )
    }

    override fun toJson(writer: JsonWriter, value: ProxyRegistrationRequest.Data?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("object_id")
        objectIdAdapter.toJson(writer, value.objectId)
        writer.name("type")
        stringAdapter.toJson(writer, value.type)
        writer.name("subtype")
        stringAdapter.toJson(writer, value.subtype)
        writer.endObject()
    }

    /**
     * The buildString capacity only presizes the builder, and the returned label names the Data
     * type.
     */
    override fun toString(): String = buildString(51) {
        append("GeneratedJsonAdapter(").append("ProxyRegistrationRequest.Data").append(')')
    }
}
