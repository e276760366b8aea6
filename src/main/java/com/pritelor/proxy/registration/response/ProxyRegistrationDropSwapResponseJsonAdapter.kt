/*
 * Converts ProxyRegistrationDropSwapResponse to and from JSON with the keys msg, error_code and
 * data. The constructor takes a delegate adapter for each field from the Moshi instance. fromJson
 * matches keys by index against the options table, skips unknown keys, and checks the required
 * fields after the object closes. toJson writes all three keys in a fixed order regardless of
 * their values.
 */
package com.pritelor.proxy.registration.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ProxyRegistrationDropSwapResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ProxyRegistrationDropSwapResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("msg", "error_code",
            "data")

    private val msgAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "msg")

    /**
     * javaObjectType requests the boxed Integer adapter, so a JSON null can decode to a null
     * errorCode instead of failing the way a primitive int would.
     */
    private val errorCodeAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
            emptySet(), "errorCode")

    private val dataAdapter: JsonAdapter<ProxyRegistrationDropSwapResponse.Data> =
            moshi.adapter(ProxyRegistrationDropSwapResponse.Data::class.java, emptySet(), "data")

    override fun fromJson(reader: JsonReader): ProxyRegistrationDropSwapResponse {
        var msg: String? = null
        var errorCode: Int? = null
        var data: ProxyRegistrationDropSwapResponse.Data? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> msg = msgAdapter.fromJson(reader) ?: throw Util.unexpectedNull("msg", "msg",
                        reader)
                // error_code is optional, and being absent or null both leave errorCode null.
                1 -> errorCode = errorCodeAdapter.fromJson(reader)
                2 -> data = dataAdapter.fromJson(reader) ?: throw Util.unexpectedNull("data", "data", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For example, msg ok with data holding empty added and removed arrays yields a null
        // errorCode. Leaving out msg makes this line throw missingProperty.
        return ProxyRegistrationDropSwapResponse(
                msg = msg ?: throw Util.missingProperty("msg", "msg", reader),
                errorCode = errorCode,
                data = data ?: throw Util.missingProperty("data", "data", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: ProxyRegistrationDropSwapResponse?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("msg")
        msgAdapter.toJson(writer, value.msg)
        writer.name("error_code")
        // The key name is written even when errorCode is null, and the adapter decides how to
        // write that value.
        errorCodeAdapter.toJson(writer, value.errorCode)
        writer.name("data")
        dataAdapter.toJson(writer, value.data)
        writer.endObject()
    }

    override fun toString(): String = buildString(55) {
        append("GeneratedJsonAdapter(").append("ProxyRegistrationDropSwapResponse").append(')'
                )
    }
}
