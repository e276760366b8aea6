package app.net.http.interceptor

import i.e0
import i.g0
import i.z
import java.io.IOException

class HttpsUpgradeInterceptor : z {
    @Throws(IOException::class)
    override fun a(chain: z.a): g0 {
        var request: e0 = chain.c()

        // Only when r() is exactly "http" is the URL rebuilt with "https"; anything else is sent
        // unchanged.
        if (request.k().r() == "http") {
            val newUrl = request.k().k().apply {
                u("https")
            }.e()

            request = request.i().m(newUrl).b()
        }

        return chain.a(request)
    }
}
