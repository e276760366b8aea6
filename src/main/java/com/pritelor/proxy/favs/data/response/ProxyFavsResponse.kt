package com.pritelor.proxy.favs.data.response

import com.pritelor.proxy.favs.data.ProxyFavsItem
import com.squareup.moshi.Json

/** The proxy's favourites of the attendee; error_code null or 0 = success. */
data class ProxyFavsResponse(
    @Json(name = "msg") val message: String?,
    @Json(name = "data") val favs: List<ProxyFavsItem>,
    @Json(name = "error_code") val statusCode: Int?
)
