/*
 * Wrapper that the mapper strips once to reach the underlying cause.
 */
package app.database.error

data class WrappedDatabaseError(
    override val message: String? = null,
    override val cause: Throwable? = null
) : Throwable()
