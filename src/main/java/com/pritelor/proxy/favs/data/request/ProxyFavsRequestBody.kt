package com.pritelor.proxy.favs.data.request

import com.pritelor.proxy.favs.data.ProxyFavsItem
import com.squareup.moshi.Json

/** Body of POST /{version}/favs/{event_code}: the signed-in attendee and the favourites not yet synced. */
data class ProxyFavsRequestBody(
    @Json(name = "sso_id") val ssoId: String,
    @Json(name = "sso_token") val ssoToken: String,
    @Json(name = "data") val favs: List<ProxyFavsItem>
)
