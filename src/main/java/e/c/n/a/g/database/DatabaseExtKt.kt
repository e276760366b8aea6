/*
 * Extension helpers on Android Cursor for walking rows and reading nullable column values. One of
 * them parses a fixed-layout text stamp such as "YYYY-MM-DD HH:MM:SS" into a UTC ZonedDateTime.
 * Unreadable input gives null rather than an exception.
 */
package e.c.n.a.g.database

import android.database.Cursor
import com.selbero.azimov.agenda.LogUtil
import java.time.DateTimeException
import java.time.ZoneOffset
import java.time.ZonedDateTime

/**
 * Every element is the same cursor, moved one row forward, so read each row's values before
 * pulling the next element. The sequence stops once moveToNext returns false, and it can be walked
 * only once because the cursor position is not reset.
 */
fun Cursor.generateSequence(): Sequence<Cursor> {
    return kotlin.sequences.generateSequence {
        if (moveToNext()) {
            this
        } else {
            null
        }
    }
}

/**
 * 19 characters, the only stamp length the parser accepts.
 */
private val DATE_STAMP_LENGTH = "XXXX-XX-XX XX:XX:XX".length

fun Cursor.getDate(index: Int): ZonedDateTime? {
    val stamp = this.getString(index) ?: return null

    return try {
        // A failed require throws IllegalArgumentException, which the second catch turns into
        // null.
        require(stamp.length == DATE_STAMP_LENGTH) { "Required string length of $DATE_STAMP_LENGTH, found ${stamp.length}" }
        require(stamp[4] == '-') { "Missing required '-' at index 4" }
        require(stamp[7] == '-') { "Missing required '-' at index 7" }
        require(stamp[10] == ' ') { "Missing required ' ' at index 10" }
        require(stamp[13] == ':') { "Missing required ':' at index 13" }
        require(stamp[16] == ':') { "Missing required ':' at index 16" }

        // Each field is built from its digits by place value: for example, characters '1' and '4'
        // at indexes 11 and 12 give 1*10+4 = 14 as the hour. Nanoseconds are fixed at 0.
        ZonedDateTime.of(
            Character.digit(stamp[0], 10) * 1000 + Character.digit(stamp[1], 10) * 100 + Character.digit(stamp[2], 10) * 10 + Character.digit(stamp[3], 10),
            Character.digit(stamp[5], 10) * 10 + Character.digit(stamp[6], 10),
            Character.digit(stamp[8], 10) * 10 + Character.digit(stamp[9], 10),
            Character.digit(stamp[11], 10) * 10 + Character.digit(stamp[12], 10),
            Character.digit(stamp[14], 10) * 10 + Character.digit(stamp[15], 10),
            Character.digit(stamp[17], 10) * 10 + Character.digit(stamp[18], 10),
            0,
            ZoneOffset.UTC,
        )
    } catch (e: DateTimeException) {
        // Well-formed text with out-of-range fields, such as month 13, makes ZonedDateTime.of
        // throw DateTimeException.
        LogUtil.logVerbose("DatabaseExt", "Error parsing database DateTime string: $stamp")
        null
    } catch (e: IllegalArgumentException) {
        LogUtil.logVerbose("DatabaseExt", "Error parsing database DateTime string: $stamp")
        null
    }
}

fun Cursor.getOptionalInt(index: Int): Int? {
    // isNull is checked first, so a NULL column gives null instead of a numeric value.
    return if (isNull(index)) {
        null
    } else {
        getInt(index)
    }
}

fun Cursor.getOptionalString(index: Int): String? {
    return if (isNull(index)) {
        null
    } else {
        getString(index)
    }
}
