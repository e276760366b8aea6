package com.pritelor.proxy.contactme.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Body of POST v1/contact_me/{event_code}: the signed-in attendee and the object the request is about.
 */
@JsonClass(generateAdapter = true)
data class ProxySubmitContactMeRequest(
    @Json(name = "sso_id") val attendeeId: String,
    @Json(name = "sso_token") val sMap: String,
    @Json(name = "data") val postData: ProxyContactMeData
)

/** The object (id and subtype) and the reason given. */
data class ProxyContactMeData(val id: String, val name: String, val interest: ContactMeInterestData)

data class ContactMeInterestData(val interest: String?)
