/*
 * Reads and writes ProxyRegistrationResponse, whose data key holds one registration object rather
 * than a wrapped list. Parsing matches keys through an options table, fills local variables, and
 * delegates the nested object to the ProxyRegistration adapter fetched from Moshi. Only msg is
 * mandatory. Serialisation emits msg, error_code and data in that order, whatever order they were
 * read in.
 */
package com.pritelor.proxy.registration.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ProxyRegistrationResponseJsonAdapter(moshi: Moshi) :
    JsonAdapter<ProxyRegistrationResponse>() {
  /**
   * The when branches in fromJson use indexes 0, 1 and 2, which are tied to this order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("msg", "error_code", "data")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "msg")

  private val integerAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "errorCode")

  private val dataAdapter: JsonAdapter<ProxyRegistration> =
      moshi.adapter(ProxyRegistration::class.java, emptySet(), "data")

  override fun toString(): String = buildString(47) {
      append("GeneratedJsonAdapter(").append("ProxyRegistrationResponse").append(')')
  }

  override fun fromJson(reader: JsonReader): ProxyRegistrationResponse {
    var message: String? = null
    var errorCode: Int? = null
    var data: ProxyRegistration? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> message = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("msg", "msg", reader)
        // A missing or null error_code leaves errorCode null and does not fail.
        1 -> errorCode = integerAdapter.fromJson(reader)
        // A nested object must satisfy ProxyRegistration's required fields, or that adapter throws
        // and the whole parse fails.
        2 -> data = dataAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return ProxyRegistrationResponse(
        msg = message ?: throw Util.missingProperty("msg", "msg", reader),
        errorCode = errorCode,
        data = data
    )
  }

  override fun toJson(writer: JsonWriter, value: ProxyRegistrationResponse?) {
    // Only a non-null response can be written. Callers with a possibly null value need the
    // nullSafe wrapper.
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("msg")
    stringAdapter.toJson(writer, value.msg)
    writer.name("error_code")
    integerAdapter.toJson(writer, value.errorCode)
    writer.name("data")
    dataAdapter.toJson(writer, value.data)
    writer.endObject()
  }
}
