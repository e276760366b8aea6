/*
 * Converts ProxyRegistrationRequest to and from a JSON object with the keys sso_id, sso_token and
 * data, using Moshi. Each field has its own delegate adapter, which the constructor takes from the
 * Moshi instance. fromJson matches keys by index against a fixed options table, and toJson writes
 * all three keys in a fixed order. The nested data object is read and written by whatever adapter
 * Moshi supplies for ProxyRegistrationRequest.Data.
 */
package com.pritelor.proxy.registration.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ProxyRegistrationRequestJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ProxyRegistrationRequest>() {
    /**
     * Option indexes 0, 1 and 2 must line up with the branches in fromJson, so reordering these
     * names without the branches would put values into the wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("sso_id", "sso_token",
            "data")

    private val ssoIdAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "ssoId")

    private val ssoTokenAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "ssoToken")

    private val dataAdapter: JsonAdapter<ProxyRegistrationRequest.Data> =
            moshi.adapter(ProxyRegistrationRequest.Data::class.java, emptySet(), "data")

    override fun fromJson(reader: JsonReader): ProxyRegistrationRequest {
        var ssoId: String? = null
        var ssoToken: String? = null
        var data: ProxyRegistrationRequest.Data? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null for sso_id throws at once, and a repeated key simply
                // overwrites the earlier value.
                0 -> ssoId = ssoIdAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ssoId", "sso_id",
                        reader)
                // sso_token may be null or absent, and in both cases it ends up null.
                1 -> ssoToken = ssoTokenAdapter.fromJson(reader)
                2 -> data = dataAdapter.fromJson(reader) ?: throw Util.unexpectedNull("data", "data", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Required keys are checked only after the whole object has been consumed, so an object
        // holding just sso_id reads to the end and then fails here because data is missing.
        return ProxyRegistrationRequest(
                ssoId = ssoId ?: throw Util.missingProperty("ssoId", "sso_id", reader),
                ssoToken = ssoToken,
                data = data ?: throw Util.missingProperty("data", "data", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: ProxyRegistrationRequest?) {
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

    override fun toString(): String = buildString(46) {
        append("GeneratedJsonAdapter(").append("ProxyRegistrationRequest").append(')')
    }
}
