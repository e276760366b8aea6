/*
 * Failure of a full database update, with an optional message and cause.
 */
package app.database.error

data class FullDatabaseUpdateError(
    override val message: String? = null,
    override val cause: Throwable? = null
) : DatabaseUpdateError()
