/*
 * Holds a server response: a required request ID and message, plus optional data and error code.
 */
package com.pritelor.proxy.welrotia

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ProxyWelroTiaResponse(
    @Json(name = "request_id") val requestId: String,
    val msg: String,
    val data: Data?,
    @Json(name = "error_code") val errorCode: Int?,
)
