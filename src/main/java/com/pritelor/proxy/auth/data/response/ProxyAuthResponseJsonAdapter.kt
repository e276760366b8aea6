/*
 * Reads and writes ProxyAuthResponse as a JSON object with keys request_id, data, error_code and
 * msg, all of them optional. fromJson gathers values into locals and a presence mask. It then
 * calls the class's synthetic default-arguments constructor, looked up once by reflection and
 * cached in constructorRef. The mask decides which parameters fall back to their declared
 * defaults. toJson writes all four keys in a fixed order, including those whose values are null.
 */
package com.pritelor.proxy.auth.data.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ProxyAuthResponseJsonAdapter(moshi: Moshi) : JsonAdapter<ProxyAuthResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("request_id", "data",
        "error_code", "msg")

    /**
     * Shared by both string fields, request_id and msg.
     */
    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
        "requestId")

    private val dataAdapter: JsonAdapter<Data?> = moshi.adapter(Data::class.java, emptySet(), "data")

    /**
     * Uses the boxed Int type so a JSON null can be read as a null errorCode.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
        emptySet(), "errorCode")

    @Volatile
    private var constructorRef: Constructor<ProxyAuthResponse>? = null

    override fun fromJson(reader: JsonReader): ProxyAuthResponse {
        var requestId: String? = null
        var data: Data? = null
        var errorCode: Int? = null
        var errorMessage: String? = null
        // Example: a body holding only msg gives mask0 = -1 and 0xfffffff7, so bits 0 to 2 stay
        // set and the result has requestId null, data null and errorCode 0.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    requestId = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    data = dataAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    errorCode = nullableIntAdapter.fromJson(reader)
                    // The bit is cleared even when the value is null. An explicit error_code null
                    // therefore yields errorCode null, while a missing key leaves bit 2 set and
                    // the constructor applies the default 0.
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    errorMessage = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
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
        // Parameter types must follow the four properties in declaration order, then the Int mask,
        // then the marker; the marker slot is passed null.
        val constructor = localConstructorRef ?: ProxyAuthResponse::class.java.getDeclaredConstructor(String::class.java, Data::class.java, Int::class.javaObjectType, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        return constructor.newInstance(requestId, data, errorCode, errorMessage, mask0, null)
    }

    override fun toJson(writer: JsonWriter, value: ProxyAuthResponse?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("request_id")
        stringAdapter.toJson(writer, value.requestId)
        writer.name("data")
        // A null data is handed to the Data adapter as is, so its output depends on how Moshi
        // supplied that adapter.
        dataAdapter.toJson(writer, value.data)
        writer.name("error_code")
        nullableIntAdapter.toJson(writer, value.errorCode)
        writer.name("msg")
        stringAdapter.toJson(writer, value.errorMessage)
        writer.endObject()
    }

    /**
     * 39 is the length of GeneratedJsonAdapter(ProxyAuthResponse): 21 + 17 + 1.
     */
    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(").append("ProxyAuthResponse").append(')')
    }
}
