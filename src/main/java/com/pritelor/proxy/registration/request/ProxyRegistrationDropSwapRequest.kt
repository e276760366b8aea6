/*
 * Models a drop-swap registration request for Moshi JSON: an SSO id, an optional SSO token, and a
 * data block listing Items to add and to remove, each with a required object_id and an optional
 * type and subtype.
 */
package com.pritelor.proxy.registration.request

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ProxyRegistrationDropSwapRequest(
        @Json(name = "sso_id") val ssoId: String,
        @Json(name = "sso_token") val ssoToken: String?,
        val data: Data
) {
    @JsonClass(generateAdapter = true)
    data class Data(
            val add: List<Item>,
            val remove: List<Item>
    )

    @JsonClass(generateAdapter = true)
    data class Item(
            @Json(name = "object_id") val objectId: String,
            val type: String?,
            val subtype: String?
    )
}
