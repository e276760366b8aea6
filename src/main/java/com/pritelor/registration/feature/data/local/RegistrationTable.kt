/*
 * Defines the registration table schema at version 0, with no extra indexes for any version.
 */
package com.pritelor.registration.feature.data.local

import com.selbero.azimov.model.userdata.Table
import kotlin.text.replace

/**
 * DB table to hold the locally stored status of user registrations
 */
object RegistrationTable : Table {

    val columns = arrayOf("id", "type", "status")

    /**
     * Rows are keyed by the (type, id) pair, so one id can hold one status per type; newlines
     * become spaces so the SQL is a single line.
     */
    override val createTableSql: String get() {
        return """
            CREATE TABLE registration (
            'id' TEXT,
            'type' TEXT,
            'status' INTEGER,
            PRIMARY KEY ("type", "id"))

        """.trimIndent().replace('\n', ' ')
    }

    fun getIndexes(version: Int): MutableList<String> {
        return ArrayList()
    }

    override val tableName: String get() {
        return "registration"
    }

    override val schemaVersion: Int get() {
        return 0
    }
}
