package app.database.cursor

import android.database.Cursor
import com.selbero.azimov.agenda.LogUtil
import java.time.DateTimeException
import java.time.ZoneOffset
import java.time.ZonedDateTime

/**
 * Extension method for reading a database DateTime string from a [Cursor], and returning it as
 * a [ZonedDateTime].
 *
 * The string must have the exact form `yyyy-MM-dd HH:mm:ss` and is read as UTC. `null` is
 * returned when the column is null or the string can't be read.
 */
fun Cursor.getDate(col: Int): ZonedDateTime? {
    val dateStr = getString(col)
    var result: ZonedDateTime? = null

    if ( dateStr != null ) {
        try {
            // The length and separator checks run first so every index read below is in range. A
            // failed require throws IllegalArgumentException, which is caught below.
            require(dateStr.length == 19) { "Required string length of 19, found ${dateStr.length}" }
            require(dateStr[4] == '-') { "Missing required '-' at index 4" }
            require(dateStr[7] == '-') { "Missing required '-' at index 7" }
            require(dateStr[10] == ' ') { "Missing required ' ' at index 10" }
            require(dateStr[13] == ':') { "Missing required ':' at index 13" }
            require(dateStr[16] == ':') { "Missing required ':' at index 16" }

            // Each field is built digit by digit. For example, '1' and '2' at indexes 5 and 6 give
            // month 1*10 + 2 = 12.
            val year = (Character.digit(dateStr[0], 10) * 1000) +
                       (Character.digit(dateStr[1], 10) * 100) +
                       (Character.digit(dateStr[2], 10) * 10) +
                       (Character.digit(dateStr[3], 10))
            val month = (Character.digit(dateStr[5], 10) * 10) +
                        (Character.digit(dateStr[6], 10))
            val day = (Character.digit(dateStr[8], 10) * 10) +
                      (Character.digit(dateStr[9], 10))
            val hour = (Character.digit(dateStr[11], 10) * 10) +
                       (Character.digit(dateStr[12], 10))
            val minute = (Character.digit(dateStr[14], 10) * 10) +
                         (Character.digit(dateStr[15], 10))
            val second = (Character.digit(dateStr[17], 10) * 10) +
                         (Character.digit(dateStr[18], 10))

            // Nanoseconds are always zero and the offset is always UTC. An out-of-range field
            // throws DateTimeException.
            result = ZonedDateTime.of(year, month, day, hour, minute, second, 0, ZoneOffset.UTC)
        } catch (e: DateTimeException) {
            // Both failures are only logged at verbose level and leave result null.
            LogUtil.logVerbose("DatabaseExt", "Error parsing database DateTime string: $dateStr")
        } catch (e: IllegalArgumentException) {
            LogUtil.logVerbose("DatabaseExt", "Error parsing database DateTime string: $dateStr")
        }
    }

    return result
}
