/*
 * Models a session status reply for Moshi. It holds a required message, an optional error code and
 * optional data. The data lists entries that each map object_id to originalSerial alongside a
 * status.
 */
package com.pritelor.proxy.sessionstatus

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class ProxySessionStatusResponse(
  val msg: String,
  @Json(name = "error_code") val errorCode: Int?,
  val data: Data?
) {

  @JsonClass(generateAdapter = true)
  internal data class Data(
    val session_status: List<SessionStatus>
  ) {

    @JsonClass(generateAdapter = true)
    internal data class SessionStatus(
      @Json(name = "object_id") val originalSerial: String,
      val status: String
    )
  }
}
