/*
 * Reads and writes ProxySubmitContactMeResponse.ProxyResponseData as a JSON object with snake_case
 * keys. fromJson walks the object once, matches each key by index against a fixed options table
 * and keeps the values in local variables, then builds the data object at the end. toJson writes
 * all four keys in a fixed order. Both directions share two String adapters taken from the
 * supplied Moshi instance at construction.
 */
package com.pritelor.proxy.contactme.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.io.IOException

public class ProxySubmitContactMeResponse_ProxyResponseDataJsonAdapter(moshi: Moshi) :
        JsonAdapter<ProxySubmitContactMeResponse.ProxyResponseData>() {
  /**
   * Key order sets the indices that fromJson matches: 0 is message, 1 is status, 2 is start_time
   * and 3 is end_time. Reordering these keys means updating the when branches.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("message", "status", "start_time",
      "end_time")

  private val messageAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "message")

  private val startTimeAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "startTime")

  public override fun fromJson(reader: JsonReader): ProxySubmitContactMeResponse.ProxyResponseData {
    var message: String? = null
    var status: String? = null
    var startTime: String? = null
    var endTime: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // message and status reject an explicit JSON null at once, while start_time and end_time
        // accept null and stay null when absent.
        0 -> message = messageAdapter.fromJson(reader) ?: throw Util.unexpectedNull("message",
            "message", reader)
        1 -> status = messageAdapter.fromJson(reader) ?: throw Util.unexpectedNull("contactMeStatus",
            "status", reader)
        2 -> startTime = startTimeAdapter.fromJson(reader)
        3 -> endTime = startTimeAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // An absent message or status key is caught only here, after the whole object is read. A JSON
    // null and a missing key therefore raise different errors.
    return ProxySubmitContactMeResponse.ProxyResponseData(
        message = message ?: throw Util.missingProperty("message", "message", reader),
        contactMeStatus = status ?: throw Util.missingProperty("contactMeStatus", "status", reader),
        startTime = startTime,
        endTime = endTime
    )
  }

  @Throws(IOException::class)
  public override fun toJson(writer: JsonWriter, value_: ProxySubmitContactMeResponse.ProxyResponseData?) {
    if (value_ == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("message")
    messageAdapter.toJson(writer, value_.message)
    writer.name("status")
    messageAdapter.toJson(writer, value_.contactMeStatus)
    // toJson always emits both time keys and writes JSON null when a time is null, so output never
    // omits them.
    writer.name("start_time")
    startTimeAdapter.toJson(writer, value_.startTime)
    writer.name("end_time")
    startTimeAdapter.toJson(writer, value_.endTime)
    writer.endObject()
  }

  public override fun toString(): String = buildString(68) {
    append("GeneratedJsonAdapter(").append("ProxySubmitContactMeResponse.ProxyResponseData")
        .append(')')
  }
}
