/*
 * Holds a username and password, both required, that Moshi serializes as JSON.
 */
package com.pritelor.proxy.auth.data.request

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ProxyAuthRequestBody(
    val username: String,
    val password: String
)
