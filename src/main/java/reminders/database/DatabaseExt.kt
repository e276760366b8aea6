/*
 * Reads a text column holding a date-time in the fixed form yyyy-MM-dd HH:mm:ss and turns it into
 * a UTC ZonedDateTime. It returns null for a null column or for any text that fails the checks.
 */
package reminders.database

import android.database.Cursor
import com.selbero.azimov.agenda.LogUtil
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.time.DateTimeException

inline fun Cursor.getDate(columnIndex: Int): ZonedDateTime? {
    val dateString = this.getString(columnIndex) ?: return null
    return try {
        // The length and separator checks throw IllegalArgumentException on a mismatch, and the
        // second catch turns that into a logged null.
        require(dateString.length == 19) { "Required string length of 19, found ${dateString.length}" }
        require(dateString[4] == '-') { "Missing required '-' at index 4" }
        require(dateString[7] == '-') { "Missing required '-' at index 7" }
        require(dateString[10] == ' ') { "Missing required ' ' at index 10" }
        require(dateString[13] == ':') { "Missing required ':' at index 13" }
        require(dateString[16] == ':') { "Missing required ':' at index 16" }

        // Each field is summed from its digits by place value. For example, "2024-03-05 14:07:09"
        // gives year 2*1000+0*100+2*10+4 = 2024, month 3, day 5 and time 14:07:09, with zero
        // nanoseconds at UTC.
        ZonedDateTime.of(
            Character.digit(dateString[0], 10) * 1000 +
                Character.digit(dateString[1], 10) * 100 +
                Character.digit(dateString[2], 10) * 10 +
                Character.digit(dateString[3], 10), // year
            Character.digit(dateString[5], 10) * 10 + Character.digit(dateString[6], 10), // month
            Character.digit(dateString[8], 10) * 10 + Character.digit(dateString[9], 10), // dayOfMonth
            Character.digit(dateString[11], 10) * 10 + Character.digit(dateString[12], 10), // hour
            Character.digit(dateString[14], 10) * 10 + Character.digit(dateString[15], 10), // minute
            Character.digit(dateString[17], 10) * 10 + Character.digit(dateString[18], 10), // second
            0,
            ZoneOffset.UTC
        )
    } catch (e: DateTimeException) {
        // Out-of-range fields such as month 13 or hour 25 make ZonedDateTime.of throw
        // DateTimeException, which is handled here.
        LogUtil.logVerbose(
            "DatabaseExt",
            "Error parsing database DateTime string: $dateString"
        )
        null
    } catch (e: IllegalArgumentException) {
        LogUtil.logVerbose(
            "DatabaseExt",
            "Error parsing database DateTime string: $dateString"
        )
        null
    }
}
