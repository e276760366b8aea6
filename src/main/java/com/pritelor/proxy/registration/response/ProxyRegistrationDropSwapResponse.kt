/*
 * Models a response that carries a message, an optional error code, and lists of ProxyRegistration
 * entries that were added and removed.
 */
package com.pritelor.proxy.registration.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ProxyRegistrationDropSwapResponse(
    val msg: String,
    @Json(name = "error_code")
    val errorCode: Int?,
    val data: Data,
) {

    /**
     * Both lists are required but may be empty.
     */
    @JsonClass(generateAdapter = true)
    data class Data(
        @Json(name = "added")
        val added: List<ProxyRegistration>,
        @Json(name = "removed")
        val removed: List<ProxyRegistration>,
    )
}
