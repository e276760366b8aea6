package com.pritelor.multievent.data

/**
 * The events table of app.db (AppDatabaseHelper): the catalog of each cluster in list order, one
 * event per row (its fields as JSON); private_code and private_codes came with versions 2 and 3.
 */
object AppDatabaseEventsTable {
    const val tableName = "events"

    fun create(): String =
        "CREATE TABLE $tableName (cluster TEXT, position INTEGER, id TEXT, event TEXT, private_code TEXT, private_codes TEXT)"
}
