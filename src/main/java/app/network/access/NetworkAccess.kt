/*
 * Value types for network-access decisions: a Request pairs a wanted NetworkType with the
 * Restriction values the caller accepts, and a Result carries that Request so it can be retried
 * with wider terms.
 */
package app.network.access

import android.content.Context

class NetworkAccess(context: Context) {
    data class Request(
            val type: NetworkType,
            val permitted: Set<Restriction>
    )

    enum class NetworkType {
        WIFI,
        CELLULAR,
        ANY
    }

    enum class Restriction {
        Metered,
        Roaming
    }

    /**
     * Sealed, so a when over Result needs no else branch.
     */
    sealed class Result {

        data class Success(val request: Request) : Result()

        sealed class Blocked : Result() {
            data class NoWifi(val request: Request) : Blocked()
            data class IsRoaming(val request: Request) : Blocked()
            data class IsMetered(val request: Request) : Blocked()
        }
    }
}
