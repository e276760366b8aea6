/*
 * Posts the username and password to the proxy auth endpoint with the configured version and event
 * code, and maps the reply to a LoginResponse. A non-2xx reply is thrown as
 * ProxyHttpErrorException, not returned, so the caller's catch handles it.
 */
package app.proxy.auth

import app.config.SemanticStrings
import com.pritelor.proxy.auth.data.request.ProxyAuthRequestBody
import com.pritelor.proxy.data.ProxyHttpErrorException
import com.pritelor.proxy.retrofit.ProxyApiClientFactory
import org.json.JSONObject

open class ProxyAuthService @JvmOverloads constructor(
    private val proxyApiServiceProvider: ProxyApiClientFactory = ProxyApiClientFactory()
) : AuthService {

    override suspend fun login(username: String, password: String): AuthService.LoginResponse {
        val apiConfig = proxyApiServiceProvider.getConfigInfo()
        val retrofitService = proxyApiServiceProvider.createApi()

        val response = retrofitService.postAuth(
            version = apiConfig.version,
            eventCode = apiConfig.eventCode,
            data = ProxyAuthRequestBody(username = username, password = password)
        )

        // A refused login or a server failure goes to the caller's error message; the reply's "msg" is its default text.
        if (!response.isSuccessful) {
            val raw = response.raw()
            // Example: an error body {"msg":"Locked"} gives "Locked"; an empty, non-JSON or
            // blank-msg body falls back to the generic login message.
            val message = runCatching { JSONObject(response.errorBody()?.string().orEmpty()).optString("msg") }.getOrNull()
                ?.takeIf { it.isNotBlank() } ?: SemanticStrings.loginErrorGenericMessage()
            throw ProxyHttpErrorException(raw.request.url, response.code().toString(), raw.request.method, message, raw)
        }

        // Reached only on success, so the flag is true; a missing body or data gives an empty id
        // and token.
        return AuthService.LoginResponse(
            response.isSuccessful,
            response.body()?.data?.ssoId ?: "",
            response.body()?.data?.ssoToken ?: ""
        )
    }
}
