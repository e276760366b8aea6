/*
 * Update failure for an invalid version, which gets the general update message.
 */
package app.database.error

data class InvalidVersionDatabaseUpdateError(
    override val message: String? = null,
    override val cause: Throwable? = null
) : DatabaseUpdateError()
