/*
 * Maps one ProxyRegistration to and from a JSON object with the keys object_id, status, type,
 * timestamp and subtype. Four of these are required strings that share one adapter. Only subtype
 * uses the nullable adapter and may be null or missing. fromJson accepts keys in any order and
 * collects them in local variables, then checks for missing keys when it builds the object. toJson
 * writes all five keys in one fixed order.
 */
package com.pritelor.proxy.registration.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ProxyRegistrationJsonAdapter(moshi: Moshi) : JsonAdapter<ProxyRegistration>() {
  /**
   * Indexes 0 to 4 from selectName follow this order. Inserting or moving a name shifts every when
   * branch in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("object_id", "status", "type",
      "timestamp", "subtype")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "objectId")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "subtype")

  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("ProxyRegistration").append(')')
  }

  override fun fromJson(reader: JsonReader): ProxyRegistration {
    var objectId: String? = null
    var status: String? = null
    var type: String? = null
    // timestamp is kept as the raw JSON string. No date parsing happens here.
    var timestamp: String? = null
    var subtype: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // Each required field can fail in two places. An explicit null throws here with both the
        // property name and the JSON key. A key that never appears throws from missingProperty
        // after the loop.
        0 -> objectId = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("objectId", "object_id", reader)
        // A repeated key overwrites the earlier value, so {"status":"a","status":"b"} yields
        // status "b".
        1 -> status = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("status", "status", reader)
        2 -> type = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("type", "type", reader)
        3 -> timestamp = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("timestamp", "timestamp", reader)
        // A null or absent subtype simply leaves the local null, and the constructor accepts it.
        4 -> subtype = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Unknown keys are skipped as a name and a value, so new server fields pass through
          // harmlessly.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return ProxyRegistration(
        objectId = objectId ?: throw Util.missingProperty("objectId", "object_id", reader),
        status = status ?: throw Util.missingProperty("status", "status", reader),
        type = type ?: throw Util.missingProperty("type", "type", reader),
        timestamp = timestamp ?: throw Util.missingProperty("timestamp", "timestamp", reader),
        subtype = subtype
    )
  }

  override fun toJson(writer: JsonWriter, value: ProxyRegistration?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("object_id")
    stringAdapter.toJson(writer, value.objectId)
    writer.name("status")
    stringAdapter.toJson(writer, value.status)
    writer.name("type")
    stringAdapter.toJson(writer, value.type)
    writer.name("timestamp")
    stringAdapter.toJson(writer, value.timestamp)
    writer.name("subtype")
    nullableStringAdapter.toJson(writer, value.subtype)
    writer.endObject()
  }
}
