package com.pritelor.proxy.contactme.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The proxy's reply to a contact request: its status ("Success" when accepted) and the request's data.
 */
@JsonClass(generateAdapter = true)
data class ProxySubmitContactMeResponse(val status: String?, val data: ProxyResponseData?) {
    @JsonClass(generateAdapter = true)
    data class ProxyResponseData(
        val message: String,
        @Json(name = "status") val contactMeStatus: String,
        @Json(name = "start_time") val startTime: String?,
        @Json(name = "end_time") val endTime: String?
    )
}
