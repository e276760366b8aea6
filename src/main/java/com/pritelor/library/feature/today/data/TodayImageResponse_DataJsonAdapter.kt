/*
 * Converts TodayImageResponse.Data to and from a JSON object with morning, afternoon, evening and
 * all keys, each parsed by one shared List<ImageAsset> adapter. Reading records in a bitmask which
 * keys appeared, then calls the class's default-argument constructor by reflection. Keys absent
 * from the JSON therefore take the class's default values, and the constructor lookup is kept in
 * constructorRef.
 */
package com.pritelor.library.feature.today.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class TodayImageResponse_DataJsonAdapter(
  moshi: Moshi
) : JsonAdapter<TodayImageResponse.Data>() {
  private val options: JsonReader.Options = JsonReader.Options.of("morning", "afternoon", "evening",
      "all")

  private val listAdapter: JsonAdapter<List<ImageAsset>> = moshi.adapter(Types.newParameterizedType(List::class.java, ImageAsset::class.java), emptySet(), "morning")

  @Volatile
  private var constructorRef: Constructor<TodayImageResponse.Data>? = null

  override fun toString(): String = "GeneratedJsonAdapter(${"TodayImageResponse.Data"})"

  override fun fromJson(reader: JsonReader): TodayImageResponse.Data {
    var morning: List<ImageAsset>? = null
    var afternoon: List<ImageAsset>? = null
    var evening: List<ImageAsset>? = null
    var all: List<ImageAsset>? = null
    // The mask starts with every bit set, and each matched key clears its own bit. Bits still set
    // tell the constructor to use the default for that parameter. A repeated key overwrites the
    // earlier value.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          morning = listAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          afternoon = listAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          evening = listAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          all = listAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        -1 -> {
          // Keys outside the four options are dropped together with their values.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Concurrent first calls may each look the constructor up; the volatile field keeps whichever
    // is stored last.
    val localConstructor: Constructor<TodayImageResponse.Data> = this.constructorRef ?:
        TodayImageResponse.Data::class.java.getDeclaredConstructor(List::class.java, List::class.java,
        List::class.java, List::class.java, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    return localConstructor.newInstance(morning, afternoon, evening, all, mask0, null)
  }

  override fun toJson(writer: JsonWriter, value: TodayImageResponse.Data?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    // All four names are written every time, whatever the list values are.
    writer.beginObject()
    writer.name("morning")
    listAdapter.toJson(writer, value.morning)
    writer.name("afternoon")
    listAdapter.toJson(writer, value.afternoon)
    writer.name("evening")
    listAdapter.toJson(writer, value.evening)
    writer.name("all")
    listAdapter.toJson(writer, value.all)
    writer.endObject()
  }
}
