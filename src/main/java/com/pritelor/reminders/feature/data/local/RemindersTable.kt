/*
 * Defines the reminders table schema at version 0, with the same layout as the registration table.
 */
package com.pritelor.reminders.feature.data.local

import com.selbero.azimov.model.userdata.Table
import kotlin.text.replace

/**
 * DB table to hold the locally stored status of reminders
 */
object RemindersTable : Table {

    val columns = arrayOf("id", "type", "status")

    /**
     * The composite (type, id) key keeps one status row per pair, and joining the lines with
     * spaces makes the statement a single line.
     */
    override val createTableSql: String
        get() = """
            CREATE TABLE reminders (
            'id' TEXT,
            'type' TEXT,
            'status' INTEGER,
            PRIMARY KEY ("type", "id"))

        """.trimIndent().replace('\n', ' ')

    override val tableName: String = "reminders"

    override val schemaVersion: Int = 0
}
