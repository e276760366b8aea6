/*
 * Failure of a diff-based database update, with an optional message and cause.
 */
package app.database.error

data class DiffDatabaseUpdateError(
    override val message: String? = null,
    override val cause: Throwable? = null
) : DatabaseUpdateError()
