/*
 * Converts a single drop-swap Item to and from JSON. object_id is required and must not be null,
 * while type and subtype may be null or missing. Reading fills local variables in any key order
 * and builds the Item after the object closes. Writing emits object_id, type and subtype in that
 * order.
 */
package com.pritelor.proxy.registration.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ProxyRegistrationDropSwapRequest_ItemJsonAdapter(moshi: Moshi) : JsonAdapter<ProxyRegistrationDropSwapRequest.Item>() {

    private val options: JsonReader.Options = JsonReader.Options.of("object_id", "type", "subtype")

    /**
     * Its nullable type lets fromJson see a JSON null and reject it with unexpectedNull instead of
     * storing it.
     */
    private val objectIdAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "objectId")

    /**
     * Shared by type and subtype, which have the same nullable string type.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "type")

    override fun fromJson(reader: JsonReader): ProxyRegistrationDropSwapRequest.Item {
        var objectId: String? = null
        var type: String? = null
        var subtype: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    objectId = objectIdAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("objectId", "object_id", reader)
                }
                1 -> {
                    // A JSON null here is stored as it is, with the same result as a missing key.
                    type = nullableStringAdapter.fromJson(reader)
                }
                2 -> {
                    subtype = nullableStringAdapter.fromJson(reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: {"object_id":"o1","kind":"x"} skips "kind" and gives Item("o1", null, null).
        return ProxyRegistrationDropSwapRequest.Item(
                objectId = objectId ?: throw Util.missingProperty("objectId", "object_id", reader),
                type = type, subtype = subtype)
    }

    override fun toJson(writer: JsonWriter, value: ProxyRegistrationDropSwapRequest.Item?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("object_id")
        objectIdAdapter.toJson(writer, value.objectId)
        writer.name("type")
        // A null type or subtype is still passed to the adapter; whether the name appears in the
        // output depends on the writer's serializeNulls setting.
        nullableStringAdapter.toJson(writer, value.type)
        writer.name("subtype")
        nullableStringAdapter.toJson(writer, value.subtype)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(ProxyRegistrationDropSwapRequest.Item)"
    }
}
