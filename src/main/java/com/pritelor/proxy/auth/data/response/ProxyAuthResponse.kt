/*
 * Response body with optional request id, nested Data, error code and message; errorCode defaults
 * to 0 when absent.
 */
package com.pritelor.proxy.auth.data.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ProxyAuthResponse(
    @Json(name = "request_id")
    val requestId: String? = null,
    val data: Data? = null,
    @Json(name = "error_code")
    val errorCode: Int? = 0,
    @Json(name = "msg") val errorMessage: String? = null
)
