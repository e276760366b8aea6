package app.net.http.interceptor

import com.pritelor.core.user.CredentialResolver
import com.pritelor.core.user.UserManager
import i.g0
import i.z
import java.io.IOException

//Adds the current access token as a Bearer Authorization header
class AuthHeaderInterceptor(private val userManager: UserManager) : z {
    @Throws(IOException::class)
    override fun a(chain: z.a): g0 {
        // Resolved on every call, so the token current at request time is sent, not one captured
        // when the client was built.
        val token = CredentialResolver.resolve(userManager)?.token
        val builder = chain.c().i()
        builder.e("Authorization", "Bearer $token")
        return chain.a(builder.b())
    }
}
