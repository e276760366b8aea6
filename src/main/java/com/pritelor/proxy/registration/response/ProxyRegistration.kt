/*
 * Holds one registration entry from a response. Every field is required except subtype, and
 * object_id maps to objectId.
 */
package com.pritelor.proxy.registration.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ProxyRegistration(
    @Json(name = "object_id")
    val objectId: String,
    val status: String,
    val type: String,
    val timestamp: String,
    val subtype: String?,
)
