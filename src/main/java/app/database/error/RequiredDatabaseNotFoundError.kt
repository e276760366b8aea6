/*
 * Error for a required database that was not found, with optional details.
 */
package app.database.error

data class RequiredDatabaseNotFoundError(
    override val message: String? = null,
    override val cause: Throwable? = null
) : DatabaseError()
