package com.selbero.azimov.model.userdata

/**
 * A table of the user database, created by DatabaseHolder once added to it.
 */
interface Table {
    val tableName: String
    val schemaVersion: Int
    val createTableSql: String

    /**
     * Statements that bring the table from [fromVersion] to [schemaVersion]; null when none.
     */
    fun upgradeSql(fromVersion: Int): List<String>? = null
}
