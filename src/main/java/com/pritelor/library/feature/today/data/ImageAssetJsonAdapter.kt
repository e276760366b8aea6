/*
 * Reads and writes ImageAsset as a JSON object with url, width and height. fromJson walks the
 * object's names and matches each one against a prebuilt options table, keeping the last value
 * seen for each field. Only after the object is closed does it check that all three fields were
 * present. toJson writes the fields in a fixed order through the same string and int adapters.
 */
package com.pritelor.library.feature.today.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ImageAssetJsonAdapter(moshi: Moshi) : JsonAdapter<ImageAsset>() {
    private val options: JsonReader.Options = JsonReader.Options.of("url", "width", "height")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "url")
    /**
     * A single primitive Int adapter serves both width and height.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "width")
    override fun toString(): String = buildString(32) {
        append("GeneratedJsonAdapter(").append("ImageAsset").append(')')
    }

    override fun fromJson(reader: JsonReader): ImageAsset {
        reader.beginObject()
        var url: String? = null
        var width: Int? = null
        var height: Int? = null
        while (reader.hasNext()) {
            // selectName returns the field's index in options, or -1 for a name not listed, and
            // such names are skipped with their values. For example,
            // {"url":"a","width":3,"height":4,"alt":"x"} still yields ImageAsset("a", 3, 4).
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    url = stringAdapter.fromJson(reader)
                    // An explicit JSON null fails here at once, which is distinct from an absent
                    // key; an absent key only fails after the loop, as a missing property.
                    if (url == null) {
                        throw Util.unexpectedNull("url", "url", reader)
                    }
                }
                1 -> {
                    width = intAdapter.fromJson(reader)
                    if (width == null) {
                        throw Util.unexpectedNull("width", "width", reader)
                    }
                }
                2 -> {
                    height = intAdapter.fromJson(reader)
                    if (height == null) {
                        throw Util.unexpectedNull("height", "height", reader)
                    }
                }
            }
        }
        reader.endObject()
        // A field that never appeared is still null at this point, so the elvis throw reports it
        // by name, e.g. {"url":"a","width":3} fails for height.
        return ImageAsset(
                url = url ?: throw Util.missingProperty("url", "url", reader),
                width = width ?: throw Util.missingProperty("width", "width", reader),
                height = height ?: throw Util.missingProperty("height", "height", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: ImageAsset?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("url")
        stringAdapter.toJson(writer, value.url)
        writer.name("width")
        intAdapter.toJson(writer, value.width)
        writer.name("height")
        intAdapter.toJson(writer, value.height)
        writer.endObject()
    }
}
