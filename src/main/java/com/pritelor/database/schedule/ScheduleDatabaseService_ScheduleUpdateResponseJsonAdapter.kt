/*
 * Reads and writes ScheduleUpdateResponse as JSON, one field at a time, through per-type delegate
 * adapters. fromJson gathers each known key into a local and skips unknown keys. It records in a
 * bit mask which defaulted parameters were present, then calls the Kotlin defaults constructor
 * through a cached reflective handle so that absent keys take the data class defaults. toJson
 * writes all seven keys in a fixed order.
 */
package com.pritelor.database.schedule

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class ScheduleDatabaseService_ScheduleUpdateResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ScheduleDatabaseService.ScheduleUpdateResponse>() {
  /**
   * The index order matches the when branches in fromJson: selectName returns 0 for msg through 6
   * for error_code, and -1 for any other name.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("msg", "version", "status",
      "type", "content", "size", "error_code")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "msg")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "version")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "size")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "errorCode")

  @Volatile
  private var constructorRef: Constructor<ScheduleDatabaseService.ScheduleUpdateResponse>? = null

  public override fun fromJson(reader: JsonReader): ScheduleDatabaseService.ScheduleUpdateResponse {
    var msg: String? = null
    var version: String? = null
    var status: String? = null
    var type: String? = null
    var content: String? = null
    // The 0L is only a placeholder; the constructor uses it only if the size bit is cleared.
    var size: Long? = 0L
    var errorCode: Int? = null
    // Each cleared bit marks a parameter that was present in the JSON
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // msg updates no bit because its parameter has no default.
        0 -> msg = nullableStringAdapter.fromJson(reader)
        1 -> {
          // An explicit JSON null for version, type or size throws instead of falling back to the
          // default.
          version = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("version",
              "version", reader)
          // Example: if only version and type arrive, bits 1 and 3 are cleared and the rest stay
          // set, so status, content, size and error_code take their defaults.
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          status = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type",
              reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          content = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          size = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("size", "size",
              reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          errorCode = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Both the unknown name and its whole value are consumed, so the next hasNext sees the
          // following key.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The lookup targets the constructor taking the seven properties, an int mask and a marker.
    // Its parameter types must match the data class exactly, or getDeclaredConstructor throws
    // NoSuchMethodException.
    val localConstructor: Constructor<ScheduleDatabaseService.ScheduleUpdateResponse> =
        this.constructorRef ?: ScheduleDatabaseService.ScheduleUpdateResponse::class.java.getDeclaredConstructor(
        String::class.java, String::class.java, String::class.java, String::class.java,
        String::class.java, Long::class.javaPrimitiveType, Int::class.javaObjectType,
        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it }
    // The trailing null fills the marker slot. Every parameter whose bit in mask0 is still set
    // gets its declared default instead of the passed value.
    return localConstructor.newInstance(
        msg,
        version,
        status,
        type,
        content,
        size,
        errorCode,
        mask0,
        null
    )
  }

  public override fun toJson(writer: JsonWriter,
      value: ScheduleDatabaseService.ScheduleUpdateResponse?) {
    if (value == null) {
      // A null value is refused here; a nullSafe wrapper deals with nulls before this method is
      // reached.
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("msg")
    nullableStringAdapter.toJson(writer, value.msg)
    writer.name("version")
    stringAdapter.toJson(writer, value.version)
    writer.name("status")
    nullableStringAdapter.toJson(writer, value.status)
    writer.name("type")
    stringAdapter.toJson(writer, value.type)
    writer.name("content")
    nullableStringAdapter.toJson(writer, value.content)
    writer.name("size")
    longAdapter.toJson(writer, value.size)
    writer.name("error_code")
    nullableIntAdapter.toJson(writer, value.errorCode)
    writer.endObject()
  }

  override fun toString(): String =
      "GeneratedJsonAdapter(ScheduleDatabaseService.ScheduleUpdateResponse)"
}
