/*
 * Converts milliseconds since the Unix epoch into a ZonedDateTime at the UTC offset.
 */
package e.c.n.a.g.database

import java.time.Instant
import java.time.ZoneOffset
import java.time.ZonedDateTime

internal fun fromEpochMillis(epochMillis: Long): ZonedDateTime {
    return ZonedDateTime.ofInstant(Instant.ofEpochMilli(epochMillis), ZoneOffset.UTC)
}
