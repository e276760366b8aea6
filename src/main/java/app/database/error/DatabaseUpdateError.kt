/*
 * Sealed base for update-stage failures, and itself a kind of DatabaseError.
 */
package app.database.error

sealed class DatabaseUpdateError(
    message: String? = null,
    cause: Throwable? = null
) : DatabaseError()
