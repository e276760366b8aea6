/*
 * Moshi adapter for [Data] that reads and writes a single-key object, handing the "personal_times"
 * array to a PersonalTime array adapter.
 */
package com.pritelor.proxy.welrotia

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

@Suppress("unused")
class DataJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Data>() {
  private val options: JsonReader.Options = JsonReader.Options.of("personal_times")

  private val welroTiaAdapter: JsonAdapter<Array<PersonalTime>> =
      moshi.adapter(Types.arrayOf(PersonalTime::class.java), emptySet(), "welroTia")

  override fun fromJson(reader: JsonReader): Data? {
    reader.beginObject()
    var welroTia: Array<PersonalTime>? = null
    while (reader.hasNext()) {
      // selectName returns 0 for "personal_times" and -1 for any other key, which is skipped
      // together with its value.
      when (reader.selectName(options)) {
        0 -> {
            // A JSON null here throws at once, while an absent key is caught only after the loop.
            welroTia = welroTiaAdapter.fromJson(reader)
                ?: throw Util.unexpectedNull("welroTia", "personal_times", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // If the key appears more than once, the last value read wins.
    return Data(
        welroTia = welroTia ?: throw Util.missingProperty("welroTia", "personal_times", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: Data?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("personal_times")
    welroTiaAdapter.toJson(writer, value.welroTia)
    writer.endObject()
  }

  override fun toString(): String = buildString(26) {
      append("GeneratedJsonAdapter(").append("Data").append(')')
    }
}
