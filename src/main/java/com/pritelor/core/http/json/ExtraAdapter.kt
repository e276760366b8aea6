/*
 * Moshi adapter that reads a ClusterEvent.Extra from a JSON object. The whole object is parsed
 * into org.json types through the mutually recursive readValue, readObject and readArray, then
 * re-serialized into the extraJson string. The url and api_token members are also pulled out as
 * separate fields. Numbers are tried as Int, then Long, then Double. toJson writes nothing, so the
 * adapter only serves decoding.
 */
package com.pritelor.core.http.json

import com.pritelor.multievent.data.ClusterEvent
import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonEncodingException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson
import com.selbero.azimov.agenda.LogUtil
import org.json.JSONArray
import org.json.JSONObject

class ExtraAdapter : JsonAdapter<ClusterEvent.Extra>() {


    /**
     * Tries the narrowest type first. For example, 42 comes back as an Int, 3000000000 does not
     * fit an Int and comes back as a Long, and 1.5 comes back as a Double.
     */
    private fun readNumber(reader: JsonReader): Number {
        try {
            return reader.nextInt()
        } catch (ignored: Throwable) {
        }

        try {
            return reader.nextLong()
        } catch (ignored: Throwable) {
        }

        return reader.nextDouble()
    }

    /**
     * Returns null when json is null and when optString yields the text of JSONObject.NULL, which
     * happens for a missing key. A string member whose value is that same text is also mapped to
     * null.
     */
    private fun optionalString(json: JSONObject?, key: String): String? {
        json?.let {
            json.optString(key, JSONObject.NULL.toString()).let {
                if (JSONObject.NULL.toString() != it)
                    return it
            }
        }

        return null
    }

    /**
     * Each element is read with readValue, so nested values become org.json types.
     */
    private fun readArray(reader: JsonReader): JSONArray {
        val result = JSONArray()
        reader.beginArray()
        while (reader.peek() != JsonReader.Token.END_ARRAY) {
            result.put(readValue(reader))
        }
        reader.endArray()
        return result
    }

    private fun readObject(reader: JsonReader): JSONObject {
        val result = JSONObject()
        reader.beginObject()
        while (reader.peek() != JsonReader.Token.END_OBJECT) {
            // org.json drops a key that is put with a null value, so members holding JSON null are
            // absent from the result. A repeated name keeps the last value read.
            result.put(reader.nextName(), readValue(reader))
        }
        reader.endObject()
        return result
    }

    private fun readValue(reader: JsonReader): Any? {
        // Peeks without consuming. Each branch consumes exactly one complete value, nested ones
        // included, and any other token, such as a name or an end token, throws.
        return when (val token = reader.peek()) {
            JsonReader.Token.BEGIN_ARRAY -> readArray(reader)
            JsonReader.Token.BEGIN_OBJECT -> readObject(reader)
            JsonReader.Token.STRING -> reader.nextString()
            JsonReader.Token.NUMBER -> readNumber(reader)
            JsonReader.Token.BOOLEAN -> reader.nextBoolean()
            JsonReader.Token.NULL -> reader.nextNull<Any>()
            else -> throw JsonEncodingException("Unexpected token: $token")
        }
    }

    @FromJson
    override fun fromJson(reader: JsonReader): ClusterEvent.Extra? {

        // A JSON null yields a null Extra and consumes the null token.
        if (reader.peek() == JsonReader.Token.NULL)  {
            return reader.nextNull()
        }

        // Throws if the value is not an object, because readObject starts with beginObject.
        val json = readObject(reader)

        val extraJson = json.toString().ifEmpty { null }

        if (extraJson==null) {
            LogUtil.logTaggedError("DefaultEventApi", "The Extra JSON blob was either not set or parsed properly!")
        }

        // url becomes path and api_token becomes apiToken, and both also stay inside extraJson.
        return ClusterEvent.Extra ( extraJson = extraJson ,
            path = optionalString(json, "url"),
            apiToken = optionalString(json,"api_token")
        )


    }

    @ToJson
    override fun toJson(writer: JsonWriter, value: ClusterEvent.Extra?) {
        // nOp
    }
}
