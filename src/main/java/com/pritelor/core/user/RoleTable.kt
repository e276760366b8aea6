package com.pritelor.core.user

import com.selbero.azimov.model.userdata.TableSchema

/**
 * The user roles table schema
 */
class RoleTable : TableSchema {

    /**
     * Version 0 with no upgrade statements, so there is nothing to migrate.
     */
    override fun version(): Int {
        return 0
    }

    override fun createSql(): String? {
        // The id is the primary key, so a replace on an existing id overwrites that row's name.
        return "CREATE TABLE '" + TABLE_NAME + "' ('" + ID_COLUMN + "' TEXT PRIMARY KEY, '" + NAME_COLUMN + "' TEXT)"
    }

    override fun upgradeSql(fromVersion: Int): List<String>? {
        return ArrayList()
    }

    override fun tableName(): String? {
        return TABLE_NAME
    }

    companion object {
        /**
         * The role table name
         */
        val TABLE_NAME = "user_roles"

        // columns

        /**
         * The id column
         */
        val ID_COLUMN = "id"

        /**
         * The name column
         */
        val NAME_COLUMN = "name"

        // index definition

        /**
         * The id column index
         */
        val ID_INDEX = 0

        /**
         * The name column index
         */
        val NAME_INDEX = 1

        val COLUMNS = arrayOf(ID_COLUMN, NAME_COLUMN)
    }
}
