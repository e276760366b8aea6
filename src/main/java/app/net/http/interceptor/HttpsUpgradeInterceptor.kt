package app.net.http.interceptor

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

class HttpsUpgradeInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        var request: Request = chain.request()

        // Only when scheme is exactly "http" is the URL rebuilt with "https"; anything else is sent
        // unchanged.
        if (request.url.scheme == "http") {
            val newUrl = request.url.newBuilder().apply {
                scheme("https")
            }.build()

            request = request.newBuilder().url(newUrl).build()
        }

        return chain.proceed(request)
    }
}
