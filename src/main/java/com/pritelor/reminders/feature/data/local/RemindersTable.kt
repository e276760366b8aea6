package com.pritelor.reminders.feature.data.local

import com.selbero.azimov.model.userdata.Table
import kotlin.text.replace

/**
 * DB table to hold the locally stored status of reminders
 */
object RemindersTable : Table {

    /**
     * Names match the columns created below.
     */
    val columns = arrayOf("id", "type", "status")

    override fun createTableSql(): String {
        // The one-line SQL has newlines replaced by spaces. The key is (type, id), so an id can
        // repeat across types.
        return """
            CREATE TABLE reminders (
            'id' TEXT,
            'type' TEXT,
            'status' INTEGER,
            PRIMARY KEY ("type", "id"))

        """.trimIndent().replace('\n', ' ')
    }

    override fun getIndexes(version: Int): MutableList<String> {
        return ArrayList()
    }

    override fun getTableName(): String {
        return "reminders"
    }

    override fun getVersion(): Int {
        return 0
    }
}
