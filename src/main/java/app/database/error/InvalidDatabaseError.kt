/*
 * Error for an invalid database, with an optional message and cause.
 */
package app.database.error

data class InvalidDatabaseError(
    override val message: String? = null,
    override val cause: Throwable? = null
) : DatabaseError()
