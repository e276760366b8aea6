/*
 * Update failure carrying an HTTP status code, which the mapper puts into its message.
 */
package app.database.error

data class HttpDatabaseUpdateError(
    val statusCode: Int,
    override val message: String? = null,
    override val cause: Throwable? = null
) : DatabaseUpdateError()
