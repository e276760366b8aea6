/*
 * Converts ProxyRegistrationGetResponse.Data to and from a JSON object whose only recognised key,
 * registrations, holds an array of ProxyRegistration. Elements are handled by a list adapter built
 * from a parameterized List type, so each element passes through the adapter Moshi supplies for
 * ProxyRegistration.
 */
package com.pritelor.proxy.registration.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class ProxyRegistrationGetResponse_DataJsonAdapter(moshi: Moshi) :
    JsonAdapter<ProxyRegistrationGetResponse.Data>() {
  private val options: JsonReader.Options = JsonReader.Options.of("registrations")

  private val listAdapter: JsonAdapter<List<ProxyRegistration>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ProxyRegistration::class.java),
      emptySet(), "registrations")

  override fun toString(): String = buildString(55) {
      append("GeneratedJsonAdapter(").append("ProxyRegistrationGetResponse.Data").append(')')
  }

  override fun fromJson(reader: JsonReader): ProxyRegistrationGetResponse.Data {
    var registrations: List<ProxyRegistration>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit null array is rejected here, and the check after the loop rejects an absent
        // key. Data therefore always carries a list, which may be empty. If the key appears twice,
        // the later array wins.
        0 -> registrations = listAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("registrations", "registrations", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Any other key is skipped, so extra fields in the payload do not fail parsing.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return ProxyRegistrationGetResponse.Data(
        registrations = registrations ?: throw Util.missingProperty("registrations",
            "registrations", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: ProxyRegistrationGetResponse.Data?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("registrations")
    listAdapter.toJson(writer, value.registrations)
    writer.endObject()
  }
}
