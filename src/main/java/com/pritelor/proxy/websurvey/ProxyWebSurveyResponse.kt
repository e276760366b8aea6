package com.pritelor.proxy.websurvey

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The proxy's reply to GET v1/websurveys/{event_code}: the attendee's web surveys, each with its
 * title, address and whether the attendee has completed it.
 */
@JsonClass(generateAdapter = true)
data class ProxyWebSurveyResponse(
    val msg: String?,
    @param: Json(name = "error_code") val errorCode: Int?,
    val data: List<Survey>?
) {
    data class Survey(val title: String, val url: String, val complete: Boolean)
}
