/*
 * Builds a settings_kv table in an in-memory SQLCipher database and checks that
 * KeyValueDbTable.getString returns the value column, falls back to default_value when value is
 * NULL, and throws KeyNotFoundException for an absent key.
 */
package com.selbero.azimov.model

import android.app.Application
import net.sqlcipher.database.SQLiteDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The model reads the schedule database's settings_kv: the value, else its default. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class KeyValueDbTableTest {
    @Test fun readsValueOrDefault() {
        // A ":memory:" database lives only as long as this connection.
        val database = SQLiteDatabase.openDatabase(":memory:", "", null, SQLiteDatabase.OPEN_READWRITE)
        database.execSQL("CREATE TABLE settings_kv (key TEXT PRIMARY KEY, value TEXT, default_value TEXT)")
        database.execSQL("INSERT INTO settings_kv VALUES ('event_name', NULL, 'Stand-in Conference'), ('city', 'Munich', 'Berlin')")
        // Arguments: table name, then the key, value and default column names in that order.
        val table = KeyValueDbTable(database, "settings_kv", "key", "value", "default_value")

        assertEquals("Stand-in Conference", table.getString("event_name"))
        // A set value wins over its default_value.
        assertEquals("Munich", table.getString("city"))
        assertThrows(KeyValueDbTable.KeyNotFoundException::class.java) { table.getString("missing") }
    }
}
