/*
 * Converts AttendeeUpdateResponse to and from JSON by hand. fromJson matches each key against a
 * fixed name list, reads its value through a per-type adapter and clears a bit in a mask for each
 * field it sees. It then builds the object through the Kotlin default-argument constructor, so
 * fields that were absent take their declared defaults. That constructor is found by reflection on
 * the first read and cached in constructorRef. toJson writes the six fields in declaration order
 * under their JSON names.
 */
package com.pritelor.database.attendee

import com.pritelor.database.attendee.AttendeeDatabaseService.AttendeeUpdateResponse
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class AttendeeDatabaseService_AttendeeUpdateResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<AttendeeUpdateResponse>() {
  /**
   * The order sets the indices 0 to 5 that selectName returns and the when below matches.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("msg", "version", "content",
      "size", "schema_version", "error_code")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "msg")

  /**
   * Boxed Long, so a JSON null reads as null and is not rejected.
   */
  private val longAdapter: JsonAdapter<Long?> = moshi.adapter<Long?>(Long::class.javaObjectType,
      emptySet(), "size")

  private val integerAdapter: JsonAdapter<Int?> = moshi.adapter<Int?>(Int::class.javaObjectType,
      emptySet(), "errorCode")

  @Volatile
  private var constructorRef: Constructor<AttendeeUpdateResponse>? = null

  override fun fromJson(reader: JsonReader): AttendeeUpdateResponse {
    var msg: String? = null
    var version: String? = null
    var content: String? = null
    var size: Long? = null
    var schemaVersion: String? = null
    var errorCode: Int? = null

    // Starting at -1 sets every bit, meaning "use the default". Reading the parameter at index i
    // clears bit i. For example, reading only version and size gives 0xFFFFFFF5, so content,
    // schemaVersion and errorCode take defaults. msg has no default, so its bit is never cleared.
    var mask: Int = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Unknown keys are skipped as a name and value pair, so extra server fields are ignored.
          reader.skipValue()
          continue
        }
        0 -> msg = stringAdapter.fromJson(reader)
        1 -> {
          version = stringAdapter.fromJson(reader)
          mask = mask and 0xFFFFFFFD.toInt()
        }
        2 -> {
          content = stringAdapter.fromJson(reader)
          mask = mask and 0xFFFFFFFB.toInt()
        }
        3 -> {
          // An explicit "size": null clears the bit and stores null, while an absent key keeps the
          // bit and gets 0L.
          size = longAdapter.fromJson(reader)
          mask = mask and 0xFFFFFFF7.toInt()
        }
        4 -> {
          schemaVersion = stringAdapter.fromJson(reader)
          mask = mask and 0xFFFFFFEF.toInt()
        }
        5 -> {
          errorCode = integerAdapter.fromJson(reader)
          mask = mask and 0xFFFFFFDF.toInt()
        }
      }
    }
    reader.endObject()
    val localConstructor: Constructor<AttendeeUpdateResponse>? = this.constructorRef
    return if (localConstructor == null) {
      // The six field types are followed by the Int mask and the marker type, which matches the
      // default-argument constructor's signature.
      val constructor:
          Constructor<AttendeeUpdateResponse> = AttendeeUpdateResponse::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, String::class.java, Long::class.javaObjectType, String::class.java,
          Int::class.javaObjectType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
          .also{
          this.constructorRef = it
          }
      // The trailing null fills the marker parameter.
      constructor.newInstance(
          msg,
          version,
          content,
          size,
          schemaVersion,
          errorCode,
          mask,
          null
      )
    } else {
      localConstructor.newInstance(
          msg,
          version,
          content,
          size,
          schemaVersion,
          errorCode,
          mask,
          null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, value_: AttendeeUpdateResponse?) {
    // A null value cannot be written directly; the message points to nullSafe() for nullable
    // values.
    if (value_ == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("msg")
    stringAdapter.toJson(writer, value_.msg)
    writer.name("version")
    stringAdapter.toJson(writer, value_.version)
    writer.name("content")
    stringAdapter.toJson(writer, value_.content)
    writer.name("size")
    longAdapter.toJson(writer, value_.size)
    writer.name("schema_version")
    stringAdapter.toJson(writer, value_.schemaVersion)
    writer.name("error_code")
    integerAdapter.toJson(writer, value_.errorCode)
    writer.endObject()
  }

  public override fun toString(): String = buildString(68) {
      append("GeneratedJsonAdapter(").append("AttendeeDatabaseService.AttendeeUpdateResponse").append(')') }
}
