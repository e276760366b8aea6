package app.proxy.auth

import com.pritelor.proxy.auth.data.request.ProxyAuthRequestBody
import com.pritelor.proxy.retrofit.ProxyApiClientFactory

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

        return AuthService.LoginResponse(
            response.isSuccessful,
            response.body()?.data?.ssoId ?: "",
            response.body()?.data?.ssoToken ?: ""
        )
    }
}
