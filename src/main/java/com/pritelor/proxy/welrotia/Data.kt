/*
 * JSON wrapper holding the "personal_times" array of personal times.
 */
package com.pritelor.proxy.welrotia

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Data(
  @Json(name = "personal_times") val welroTia: Array<PersonalTime>
)
