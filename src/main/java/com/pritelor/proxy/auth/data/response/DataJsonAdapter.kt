/*
 * Reads and writes Data as a JSON object keyed sso_token and sso_id, where either key may be
 * absent or null. fromJson records which keys appeared in a bit mask. It passes that mask to
 * Data's synthetic default-arguments constructor, which is found once by reflection and then
 * cached. Absent keys therefore get the defaults declared on Data, not the null held in the
 * locals.
 */
package com.pritelor.proxy.auth.data.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class DataJsonAdapter(moshi: Moshi) : JsonAdapter<Data>() {
    private val options: JsonReader.Options = JsonReader.Options.of("sso_token", "sso_id")

    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
        "ssoToken")

    /**
     * Volatile so a constructor cached by one thread is seen by others; concurrent first calls may
     * each look it up and store an equivalent constructor.
     */
    @Volatile
    private var constructorRef: Constructor<Data>? = null

    override fun fromJson(reader: JsonReader): Data {
        var ssoToken: String? = null
        var ssoId: String? = null
        // All bits start set, and a set bit tells the constructor to use that parameter's default.
        // Example: only sso_id present gives mask0 = -1 and 0xfffffffd, so bit 0 stays set and
        // ssoToken takes its default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    ssoToken = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    ssoId = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        val localConstructorRef = constructorRef
        // The parameter list is the two Strings, then the Int mask, then the marker type; the
        // marker argument is passed as null.
        val constructor = localConstructorRef ?: Data::class.java.getDeclaredConstructor(String::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it }
        return constructor.newInstance(ssoToken, ssoId, mask0, null)
    }

    override fun toJson(writer: JsonWriter, value: Data?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("sso_token")
        stringAdapter.toJson(writer, value.ssoToken)
        writer.name("sso_id")
        stringAdapter.toJson(writer, value.ssoId)
        writer.endObject()
    }

    /**
     * 26 is the length of GeneratedJsonAdapter(Data): 21 + 4 + 1.
     */
    override fun toString(): String = buildString(26) {
        append("GeneratedJsonAdapter(").append("Data").append(')')
    }
}
