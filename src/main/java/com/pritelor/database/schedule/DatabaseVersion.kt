package com.pritelor.database.schedule

import app.database.data.DatabaseHandle.DatabaseMode

/**
 * The version of a schedule database: the db_version number of its info table, which also names
 * its file ("12.sqlite").
 */
data class DatabaseVersion(val version: Long) : DatabaseMode {
    override fun compareTo(other: DatabaseMode): Int =
        if (other is DatabaseVersion) version.compareTo(other.version) else toString().compareTo(other.toString())

    override fun toString(): String = version.toString()
}
