/*
 * Stamps each request with the token resolved from UserManager at the time it is sent;
 * RefreshTokenInterceptor also calls intercept directly to retry with a refreshed token.
 */
package app.net.http.interceptor

import com.pritelor.core.user.CredentialResolver
import com.pritelor.core.user.UserManager
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

//Adds the current access token as a Bearer Authorization header
class AuthHeaderInterceptor(private val userManager: UserManager) : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val token = CredentialResolver.resolve(userManager)?.token
        val builder = chain.request().newBuilder()
        // With no credential or a null token, the request goes out unchanged; otherwise any
        // existing Authorization value is replaced.
        if (token != null) builder.header("Authorization", "Bearer $token")
        return chain.proceed(builder.build())
    }
}
