/*
 * Error with a required, already resolved user-facing message and the original cause.
 */
package app.database.error

class LocalizedDatabaseError(
    override val message: String,
    override val cause: Throwable?
) : Throwable()
