/*
 * Reads and writes ProxyRegistrationDropSwapResponse.Data as a JSON object with two required
 * arrays, added and removed. A single list adapter built for List<ProxyRegistration> decodes and
 * encodes both of them. That list adapter relies on Moshi's adapter for ProxyRegistration to
 * handle each element.
 */
package com.pritelor.proxy.registration.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class ProxyRegistrationDropSwapResponse_DataJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ProxyRegistrationDropSwapResponse.Data>() {
    private val options: JsonReader.Options = JsonReader.Options.of("added", "removed")

    /**
     * Types.newParameterizedType describes List<ProxyRegistration> at runtime, because a class
     * literal alone loses the element type. The field name passed here is used in Moshi's error
     * messages.
     */
    private val listAdapter: JsonAdapter<List<ProxyRegistration>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, ProxyRegistration::class.java
                    ), emptySet(), "added")

    override fun fromJson(reader: JsonReader): ProxyRegistrationDropSwapResponse.Data {
        var added: List<ProxyRegistration>? = null
        var removed: List<ProxyRegistration>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An empty array gives an empty list and is accepted, but a JSON null throws.
                0 -> added = listAdapter.fromJson(reader) ?: throw Util.unexpectedNull("added", "added",
                        reader)
                1 -> removed = listAdapter.fromJson(reader) ?: throw Util.unexpectedNull("removed",
                        "removed", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For example, an object with an added array but no removed key reads to the end and then
        // throws missingProperty for removed here.
        return ProxyRegistrationDropSwapResponse.Data(
                added = added ?: throw Util.missingProperty("added", "added", reader),
                removed = removed ?: throw Util.missingProperty("removed", "removed",
                        reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: ProxyRegistrationDropSwapResponse.Data?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys are written in the fixed order added then removed, and each is written as an array.
        writer.beginObject()
        writer.name("added")
        listAdapter.toJson(writer, value.added)
        writer.name("removed")
        listAdapter.toJson(writer, value.removed)
        writer.endObject()
    }

    override fun toString(): String = buildString(60) {
        append("GeneratedJsonAdapter(").append("ProxyRegistrationDropSwapResponse.Data").append(
                ')')
    }
}
