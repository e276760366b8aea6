package app.net.http.interceptor

import com.pritelor.core.user.CredentialResolver
import com.pritelor.core.user.UserCredential
import com.pritelor.core.user.UserManager
import com.google.gson.JsonObject
import i.c_2
import i.e0
import i.f0
import i.g0
import i.i0

//Re-sends a challenged request with the current token and refresh token as its body
class TokenAuthenticator(private val userManager: UserManager) : c_2 {
    override fun a(route: i0?, response: g0): e0? {
        //Also check for number of prior responses
        if (countPriorResponses(response) >= 3) {
            return null // If we've failed 3 times, give up.
        } else {
            // Avoid endless loops
            if (countPriorResponses(response) > 1) {
                // When the count is 2, only a 401 from f() stops here; any other value still gets
                // a retry.
                if (response.f() == 401) return null
            }

            val credential = CredentialResolver.resolve(userManager)
            // Both token and refreshToken must be present; if either is null no rebuilt request is
            // returned.
            if(credential?.token != null && credential.refreshToken != null) {
                return response.D().i().apply {
                    h(buildRefreshBody(credential))
                }.b()
            }
        }

        return null
    }

    private fun buildRefreshBody(credential: UserCredential): f0 {
        val jsonObject = JsonObject().apply {
            addProperty("token", credential.token)
            addProperty("refresh", credential.refreshToken)
        }
        return f0.a_4.b(jsonObject.toString(), ApiHttpClient.jsonMediaType)
    }

    private fun countPriorResponses(response: g0): Int {
        // Starts at 1 for this response and adds one per y() link, e.g. two links give 3, which
        // hits the limit above.
        var result = 1
        var response: g0? = response.y()

        while (null != response) {
            result++
            response = response.y()
        }

        return result
    }
}
