/*
 * Reads and writes ProxyRegistrationGetResponse as a JSON object with the keys msg, error_code and
 * data. fromJson walks the object once, matches each name against an options table by index, and
 * hands each value to a per-type adapter taken from the Moshi instance at construction. The nested
 * data object goes to the Data adapter, which in turn parses the registrations list. toJson writes
 * all three keys in a fixed order.
 */
package com.pritelor.proxy.registration.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ProxyRegistrationGetResponseJsonAdapter(moshi: Moshi) : JsonAdapter<ProxyRegistrationGetResponse>() {
  /**
   * selectName returns an index into this list, so the when branches 0, 1 and 2 in fromJson depend
   * on this order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("msg", "error_code", "data")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "msg")

  private val integerAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "errorCode")

  private val dataAdapter: JsonAdapter<ProxyRegistrationGetResponse.Data> =
      moshi.adapter(ProxyRegistrationGetResponse.Data::class.java, emptySet(), "data")

  override fun toString(): String = buildString(50) {
      append("GeneratedJsonAdapter(").append("ProxyRegistrationGetResponse").append(')')
  }

  override fun fromJson(reader: JsonReader): ProxyRegistrationGetResponse {
    var message: String? = null
    var errorCode: Int? = null
    var data: ProxyRegistrationGetResponse.Data? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null for msg fails here. An absent msg is only caught when the object
        // is built after the loop.
        0 -> message = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("msg", "msg", reader)
        // error_code may be absent or null. Either way errorCode stays null and parsing continues.
        1 -> errorCode = integerAdapter.fromJson(reader)
        2 -> data = dataAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Unknown keys are consumed as a name and a value, which keeps the reader aligned on the
          // next key.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return ProxyRegistrationGetResponse(
        msg = message ?: throw Util.missingProperty("msg", "msg", reader),
        errorCode = errorCode,
        data = data
    )
  }

  override fun toJson(writer: JsonWriter, value: ProxyRegistrationGetResponse?) {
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
