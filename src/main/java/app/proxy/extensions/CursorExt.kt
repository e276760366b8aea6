package app.proxy.extensions

import android.database.Cursor
import com.selbero.azimov.agenda.DateUtil
import java.time.Instant

/** The column's UTC "yyyy-MM-dd HH:mm:ss" time, or null when it is null or can't be read. */
fun Cursor.requireInstant(index: Int): Instant? =
    getString(index)?.let { DateUtil.parseUtcDateTime(it) }?.toInstant()

/** The cursor at each of its remaining rows (moves it forward). */
fun Cursor.toSequence(): Sequence<Cursor> = generateSequence { if (moveToNext()) this else null }
