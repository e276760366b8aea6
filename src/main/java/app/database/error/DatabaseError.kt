/*
 * Sealed root of database failures; its subclasses declare their own message and cause.
 */
package app.database.error

sealed class DatabaseError(
    message: String? = null,
    cause: Throwable? = null
) : Throwable()
