/*
 * Wraps an opened database as a SQLDelight driver and transacter, together with its path, name,
 * open and lock modes, and an untyped raw database object.
 */
package app.database.data

import com.squareup.sqldelight.Transacter
import com.squareup.sqldelight.TransactionWithoutReturn
import com.squareup.sqldelight.db.SqlDriver

/**
 * Opaque handle to an opened database plus transaction and query helpers.
 */
interface DatabaseHandle : AutoCloseable, SqlDriver, Transacter {
    val path: String
    val databaseName: String
    val openMode: DatabaseMode
    val lockMode: DatabaseMode
    /**
     * Untyped: callers must check its runtime type before use.
     */
    val rawDatabase: Any?

    fun withTransaction(body: (SqlDriver, TransactionWithoutReturn) -> Unit) {
        // The body receives this handle as the driver, plus the transaction scope.
        transaction { body(this@DatabaseHandle, this) }
    }

    interface DatabaseMode : Comparable<DatabaseMode> {
        override fun toString(): String
    }
}
