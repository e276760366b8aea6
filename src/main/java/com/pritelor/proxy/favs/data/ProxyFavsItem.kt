package com.pritelor.proxy.favs.data

import com.squareup.moshi.Json

/** One favourite as the proxy's favs route sends and returns it; deleted null or 0 = still a favourite. */
data class ProxyFavsItem(
    @Json(name = "original_serial") val originalSerial: String,
    val date: String,
    @Json(name = "short_type") val shortType: String,
    @Json(name = "display_type") val displayType: String,
    val active: String,
    val deleted: Int?
)
