package com.pritelor.core.http.json

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import java.time.ZoneId

/**
 * Converts between a ZoneId and its id string; ZoneId.of throws for ids it cannot resolve.
 */
internal class ZoneIdJsonAdapter {

    @FromJson
    fun fromJson(zoneId: String): ZoneId {
        return ZoneId.of(zoneId)
    }

    @ToJson
    fun toJson(zonedId: ZoneId) = zonedId.id
}
