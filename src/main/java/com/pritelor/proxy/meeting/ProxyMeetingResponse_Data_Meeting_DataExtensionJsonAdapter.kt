/*
 * Converts JSON objects with the keys key, value, title, subtitle and picture_url into
 * ProxyMeetingResponse.Data.Meeting.DataExtension and back. Only key is required. Each of the
 * other four clears its own bit in a mask whenever it appears, and that mask is handed to the
 * class's defaults constructor. The constructor is looked up by reflection once and cached in a
 * volatile field, and toJson writes all five keys in a fixed order.
 */
package com.pritelor.proxy.meeting

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class ProxyMeetingResponse_Data_Meeting_DataExtensionJsonAdapter(moshi: Moshi) : JsonAdapter<ProxyMeetingResponse.Data.Meeting.DataExtension>() {
    
    /**
     * Filled lazily by the first fromJson call; volatile so that other threads see the stored
     * constructor, and a race only repeats the lookup.
     */
    @Volatile
    private var constructorCache: Constructor<ProxyMeetingResponse.Data.Meeting.DataExtension>? = null
    
    private val options: JsonReader.Options =
            JsonReader.Options.of("key", "value", "title", "subtitle", "picture_url")

    private val keyAdapter: JsonAdapter<String> =
            moshi.adapter(String::class.java, emptySet(), "key")

    /**
     * Shared by the four optional strings: value, title, subtitle and picture_url.
     */
    private val valueAdapter: JsonAdapter<String> =
            moshi.adapter(String::class.java, emptySet(), "value")

    override fun fromJson(reader: JsonReader): ProxyMeetingResponse.Data.Meeting.DataExtension {
        reader.beginObject()
        var key: String? = null
        var value: String? = null
        var title: String? = null
        var subtitle: String? = null
        var pictureUrl: String? = null
        // A cleared bit marks a parameter read from JSON; set bits fall back to the constructor's defaults.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    key = keyAdapter.fromJson(reader) ?: throw Util.unexpectedNull("key", "key", reader)
                }
                1 -> {
                    value = valueAdapter.fromJson(reader)
                    // The four masks clear bits 1 to 4 (0x2, 0x4, 0x8, 0x10), one per optional
                    // parameter after key, which sits at bit 0. Example: {"key":"k","title":"t"}
                    // leaves mask0 as 0xfffffffb, so value, subtitle and pictureUrl take their
                    // defaults while title is "t". An explicit JSON null still clears the bit, so
                    // the null replaces the default.
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    title = valueAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    subtitle = valueAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    pictureUrl = valueAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
            }
        }
        reader.endObject()
        val localConstructor: Constructor<ProxyMeetingResponse.Data.Meeting.DataExtension>? =
                this.constructorCache
        val localConstructorCache =
                if (localConstructor == null) {
                    // Five String parameters are followed by the Int mask and the marker type
                    // Kotlin adds for default arguments. This list must track the class's
                    // constructor, or the lookup throws NoSuchMethodException.
                    ProxyMeetingResponse.Data.Meeting.DataExtension::class.java.getDeclaredConstructor(String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, kotlin.Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorCache = it }
                } else {
                    localConstructor
                }
        // key is the only property checked for absence; the final null fills the marker parameter.
        return localConstructorCache.newInstance(
                key ?: throw Util.missingProperty("key", "key", reader),
                value, title,
                subtitle, pictureUrl, mask0,
                null
        )
    }

    override fun toJson(writer: JsonWriter,
            dataExtension: ProxyMeetingResponse.Data.Meeting.DataExtension?) {
        if (dataExtension == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("key")
        keyAdapter.toJson(writer, dataExtension.key)
        writer.name("value")
        valueAdapter.toJson(writer, dataExtension.value)
        writer.name("title")
        valueAdapter.toJson(writer, dataExtension.title)
        writer.name("subtitle")
        valueAdapter.toJson(writer, dataExtension.subtitle)
        writer.name("picture_url")
        valueAdapter.toJson(writer, dataExtension.pictureUrl)
        writer.endObject()
    }

    /**
     * 69 is the exact length: 21 for "GeneratedJsonAdapter(", 47 for the class name and 1 for ")".
     */
    override fun toString(): String = buildString(69) {
        append("GeneratedJsonAdapter(").append("ProxyMeetingResponse.Data.Meeting.DataExtension").append(')')
    }

}
