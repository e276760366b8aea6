package app.net.http.interceptor

import com.pritelor.core.user.CredentialResolver
import com.pritelor.core.user.UserCredential
import com.pritelor.core.user.UserManager
import com.google.gson.JsonObject
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.Route

//Re-sends a challenged request with the current token and refresh token as its body
class TokenAuthenticator(private val userManager: UserManager) : Authenticator {
    override fun authenticate(route: Route?, response: Response): Request? {
        //Also check for number of prior responses
        if (countPriorResponses(response) >= 3) {
            return null // If we've failed 3 times, give up.
        } else {
            // Avoid endless loops
            if (countPriorResponses(response) > 1) {
                // When the count is 2, only a 401 from code stops here; any other value still gets
                // a retry.
                if (response.code == 401) return null
            }

            val credential = CredentialResolver.resolve(userManager)
            // Both token and refreshToken must be present; if either is null no rebuilt request is
            // returned.
            if(credential?.token != null && credential.refreshToken != null) {
                return response.request.newBuilder().apply {
                    post(buildRefreshBody(credential))
                }.build()
            }
        }

        return null
    }

    private fun buildRefreshBody(credential: UserCredential): RequestBody {
        val jsonObject = JsonObject().apply {
            addProperty("token", credential.token)
            addProperty("refresh", credential.refreshToken)
        }
        return jsonObject.toString().toRequestBody(ApiHttpClient.jsonMediaType)
    }

    private fun countPriorResponses(response: Response): Int {
        // Starts at 1 for this response and adds one per priorResponse link, e.g. two links give 3, which
        // hits the limit above.
        var result = 1
        var response: Response? = response.priorResponse

        while (null != response) {
            result++
            response = response.priorResponse
        }

        return result
    }
}
