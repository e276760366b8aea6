/*
 * Checks whether a database is valid, and runs a QueryBuilder's SQL and arguments as a raw query.
 */
package app.extensions

import android.database.Cursor
import android.text.TextUtils
import androidx.sqlite.db.SupportSQLiteDatabase
import com.selbero.azimov.agenda.QueryBuilder
import net.sqlcipher.database.SQLiteDatabase

/**
 * Validates the database
 */
fun SupportSQLiteDatabase.isValid(): Boolean {
    var quickCheckCursor: Cursor? = null
    var masterCursor: Cursor? = null
    // The result is true only if the first row of the quick check reads "ok" and sqlite_master has
    // at least one row. An empty schema gives false, as does any thrown error.
    return try {
        masterCursor = query("SELECT * FROM sqlite_master")
        quickCheckCursor = query("PRAGMA QUICK_CHECK", arrayOf())
        quickCheckCursor.moveToFirst()
        TextUtils.equals(quickCheckCursor.getString(0), "ok") && masterCursor.moveToFirst()
    } catch (e: Throwable) {
        false
    } finally {
        masterCursor?.close()
        quickCheckCursor?.close()
    }
}

/**
 * Executes the given [QueryBuilder]
 */
fun SQLiteDatabase.query(query: QueryBuilder): Cursor {
    return rawQuery(query.sql, query.sqlArgs)
}
