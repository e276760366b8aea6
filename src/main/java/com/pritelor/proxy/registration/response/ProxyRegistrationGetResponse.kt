/*
 * Models the reply to a registration lookup: a required message, an optional numeric error code
 * and an optional wrapper around the registration list.
 */
package com.pritelor.proxy.registration.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ProxyRegistrationGetResponse(
    val msg: String,
    @param: Json(name = "error_code") val errorCode: Int?,
    val data: Data?
) {
    @JsonClass(generateAdapter = true)
    data class Data(
        @param: Json(name = "registrations") val registrations: List<ProxyRegistration>
    )
}
