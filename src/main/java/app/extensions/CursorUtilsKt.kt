package app.extensions

import android.database.Cursor

/**
 * A Sequence over the rows of a [Cursor], yielding the cursor itself for each row
 */
fun Cursor.generateSequence(): Sequence<Cursor> {
    // Each element is the same cursor, so read a row before requesting the next.
    return kotlin.sequences.generateSequence {
        if (moveToNext()) {
            return@generateSequence this
        } else {
            return@generateSequence null
        }
    }
}

/**
 * Utility function for closing a cursor
 */
fun Cursor?.closeQuietly() {
    this?.takeUnless { it.isClosed }?.close()
}
