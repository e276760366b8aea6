/*
 * Moshi model for one personal time entry; only description may be null, and times stay unparsed
 * strings.
 */
package com.pritelor.proxy.welrotia

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PersonalTime(
  val id: String,
  val name: String,
  @Json(name = "start_time") val startTime: String,
  @Json(name = "end_time") val endTime: String,
  val description: String?,
  val location: String
)
