/*
 * Converts ProxyRegistrationDropSwapRequest to and from JSON with Moshi, and hands the nested data
 * object to the Data adapter that Moshi supplies. Reading walks the object once and keeps each
 * field in a local variable. The request is built only after the closing brace, so the order of
 * keys in the input does not matter. Writing emits sso_id, sso_token and data in that fixed order.
 */
package com.pritelor.proxy.registration.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ProxyRegistrationDropSwapRequestJsonAdapter(moshi: Moshi) : JsonAdapter<ProxyRegistrationDropSwapRequest>() {

    /**
     * The position of each name here is the number matched in fromJson, so reordering this list
     * changes which branch handles each key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("sso_id", "sso_token", "data")

    private val ssoIdAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "ssoId")

    private val ssoTokenAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "ssoToken")

    private val dataAdapter: JsonAdapter<ProxyRegistrationDropSwapRequest.Data> = moshi.adapter(ProxyRegistrationDropSwapRequest.Data::class.java, emptySet(), "data")

    override fun toString(): String {
        return "GeneratedJsonAdapter(ProxyRegistrationDropSwapRequest)"
    }

    override fun fromJson(reader: JsonReader): ProxyRegistrationDropSwapRequest {
        var ssoId: String? = null
        var ssoToken: String? = null
        var data: ProxyRegistrationDropSwapRequest.Data? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // An unknown name gives -1 and is skipped together with its value; a repeated name
            // overwrites the earlier value.
            when (reader.selectName(options)) {
                0 -> {
                    ssoId = ssoIdAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("ssoId", "sso_id", reader)
                }
                1 -> {
                    // A JSON null token and an absent token both leave ssoToken null.
                    ssoToken = ssoTokenAdapter.fromJson(reader)
                }
                2 -> {
                    data = dataAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("data", "data", reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Absence is checked here, after the whole object is read. For example, {"data":{...}}
        // with no sso_id fails with a missing-property error, while "sso_id":null already failed
        // above as an unexpected null.
        return ProxyRegistrationDropSwapRequest(
                ssoId = ssoId ?: throw Util.missingProperty("ssoId", "sso_id", reader),
                ssoToken = ssoToken,
                data = data ?: throw Util.missingProperty("data", "data", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: ProxyRegistrationDropSwapRequest?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("sso_id")
        ssoIdAdapter.toJson(writer, value.ssoId)
        writer.name("sso_token")
        ssoTokenAdapter.toJson(writer, value.ssoToken)
        writer.name("data")
        dataAdapter.toJson(writer, value.data)
        writer.endObject()
    }
}
