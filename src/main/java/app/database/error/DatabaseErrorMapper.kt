/*
 * Turns any throwable into a LocalizedDatabaseError that carries a user-facing message from
 * Android string resources. A wrapper is unwrapped first, and an already localized error is
 * returned unchanged. Otherwise the error's type picks the message.
 */
package app.database.error

import android.content.Context
import com.selbero.azimov.StringIds2
import java.net.SocketTimeoutException
import net.sqlcipher.SQLException

class DatabaseErrorMapper(
    private val context: Context
) {
    fun toDatabaseError(throwable: Throwable?): LocalizedDatabaseError {
        // Only one layer of wrapping is removed, and a null throwable stays null, so it falls
        // through to the generic message.
        val cause = if (throwable is WrappedDatabaseError) {
            throwable.cause
        } else {
            throwable
        }

        if (cause is LocalizedDatabaseError) {
            return cause
        }

        // Branches are tested in order, so the specific update errors must stay above
        // DatabaseUpdateError and DatabaseError, which would otherwise match them first.
        val message = when (cause) {
            is SocketTimeoutException -> context.getString(StringIds2.database_timeout_error_msg)
            is SQLException -> context.getString(StringIds2.database_sql_error_msg)
            is InvalidDatabaseError -> context.getString(StringIds2.invalid_database_error_msg)
            is NoAvailableFileSpaceError -> context.getString(StringIds2.no_file_space_error_msg)
            is RequiredDatabaseNotFoundError -> context.getString(StringIds2.required_database_not_found_error_msg)

            is FullDatabaseUpdateError -> context.getString(StringIds2.full_database_update_error_msg)
            is DiffDatabaseUpdateError -> context.getString(StringIds2.diff_database_update_error_msg)
            is HttpDatabaseUpdateError -> {
                // The status code fills the format argument of the resource string.
                context.getString(StringIds2.http_database_update_error_msg, cause.statusCode)
            }

            is DatabaseUpdateError -> context.getString(StringIds2.database_update_error_msg)
            is DatabaseError -> context.getString(StringIds2.database_error_msg)

            else -> context.getString(StringIds2.generic_error_msg)
        }

        return LocalizedDatabaseError(message = message, cause = cause)
    }
}
