/*
 * Converts the add/remove payload of a drop-swap request to and from JSON. Both lists are read and
 * written through one list-of-Item adapter, which passes each element to the Item adapter. Both
 * keys are required on read and may come in either order. An empty array is accepted and gives an
 * empty list.
 */
package com.pritelor.proxy.registration.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class ProxyRegistrationDropSwapRequest_DataJsonAdapter(moshi: Moshi) : JsonAdapter<ProxyRegistrationDropSwapRequest.Data>() {

    private val options: JsonReader.Options = JsonReader.Options.of("add", "remove")

    /**
     * Shared by add and remove, since both have the same element type.
     */
    private val listOfItemAdapter: JsonAdapter<List<ProxyRegistrationDropSwapRequest.Item>> = moshi.adapter(
            Types.newParameterizedType(List::class.java, ProxyRegistrationDropSwapRequest.Item::class.java),
            emptySet(), "add")

    override fun toString(): String {
        return "GeneratedJsonAdapter(ProxyRegistrationDropSwapRequest.Data)"
    }

    override fun fromJson(reader: JsonReader): ProxyRegistrationDropSwapRequest.Data {
        var add: List<ProxyRegistrationDropSwapRequest.Item>? = null
        var remove: List<ProxyRegistrationDropSwapRequest.Item>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    add = listOfItemAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("add", "add", reader)
                }
                1 -> {
                    // A JSON null for either list throws at once rather than becoming an empty
                    // list.
                    remove = listOfItemAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("remove", "remove", reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: {"add":[]} reads add as an empty list, then fails here because remove never
        // appeared.
        return ProxyRegistrationDropSwapRequest.Data(
                add = add ?: throw Util.missingProperty("add", "add", reader),
                remove = remove ?: throw Util.missingProperty("remove", "remove", reader)
        )
    }

    /**
     * Writes add before remove, and writes both every time, as [] when empty.
     */
    override fun toJson(writer: JsonWriter, data: ProxyRegistrationDropSwapRequest.Data?) {
        if (data == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("add")
        listOfItemAdapter.toJson(writer, data.add)
        writer.name("remove")
        listOfItemAdapter.toJson(writer, data.remove)
        writer.endObject()
    }
}
