/*
 * Reads and writes the contact request by hand with Moshi's streaming API. fromJson walks the
 * top-level object and hands "data" to readData, which also unwraps the nested interest object;
 * toJson writes the same nesting back. The top-level fields are required, while the inner ones
 * fall back to defaults.
 */
package com.pritelor.proxy.contactme.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.internal.Util

/**
 * Moshi adapter for ProxySubmitContactMeRequest:
 * {"sso_id", "sso_token", "data": {"id", "name", "interest": {"interest"}}}.
 */
class ProxySubmitContactMeRequestJsonAdapter : JsonAdapter<ProxySubmitContactMeRequest>() {
    /**
     * The index order of these names is what selectName returns and what the when branches match.
     */
    private val options = JsonReader.Options.of("sso_id", "sso_token", "data")
    private val dataOptions = JsonReader.Options.of("id", "name", "interest")

    override fun fromJson(reader: JsonReader): ProxySubmitContactMeRequest {
        var ssoId: String? = null
        var ssoToken: String? = null
        var data: ProxyContactMeData? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> ssoId = reader.nextString()
                1 -> ssoToken = reader.nextString()
                2 -> data = readData(reader)
                else -> { reader.skipName(); reader.skipValue() }
            }
        }
        reader.endObject()
        // Any of the three keys left unread throws JsonDataException naming both the property and
        // its JSON key; a JSON null under sso_id or sso_token fails earlier, in nextString.
        return ProxySubmitContactMeRequest(
            ssoId ?: throw Util.missingProperty("attendeeId", "sso_id", reader),
            ssoToken ?: throw Util.missingProperty("sMap", "sso_token", reader),
            data ?: throw Util.missingProperty("postData", "data", reader))
    }

    private fun readData(reader: JsonReader): ProxyContactMeData {
        // An absent id or name stays an empty string instead of failing.
        var id = ""
        var name = ""
        var interest: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(dataOptions)) {
                0 -> id = reader.nextString()
                1 -> name = reader.nextString()
                2 -> {
                    reader.beginObject()
                    while (reader.hasNext()) {
                        // Only the key interest with a non-null value is kept; a null value or any
                        // other key is skipped, so interest stays null.
                        if (reader.nextName() == "interest" && reader.peek() != JsonReader.Token.NULL) interest = reader.nextString()
                        else reader.skipValue()
                    }
                    reader.endObject()
                }
                else -> { reader.skipName(); reader.skipValue() }
            }
        }
        reader.endObject()
        return ProxyContactMeData(id, name, ContactMeInterestData(interest))
    }

    override fun toJson(writer: JsonWriter, value: ProxySubmitContactMeRequest?) {
        if (value == null) throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("sso_id").value(value.attendeeId)
        writer.name("sso_token").value(value.sMap)
        writer.name("data").beginObject()
        writer.name("id").value(value.postData.id)
        writer.name("name").value(value.postData.name)
        // Interest is always written as a nested object, even when its value is null.
        writer.name("interest").beginObject().name("interest").value(value.postData.interest.interest).endObject()
        writer.endObject()
        writer.endObject()
    }
}
