/*
 * Error for lacking file space, with an optional message and cause.
 */
package app.database.error

data class NoAvailableFileSpaceError(
    override val message: String? = null,
    override val cause: Throwable? = null
) : DatabaseError()
