/*
 * Adds the app-info headers to outgoing requests, optionally only for hosts of the app's own
 * services.
 */
package app.net.http.interceptor

import app.net.http.AppInfoHeaders
import app.component.shortcut.AppInfoProvider
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

class AppInfoHeaderInterceptor(appInfoProvider: AppInfoProvider, private val restrictToOwnHosts: Boolean): Interceptor {
    private val headers = AppInfoHeaders(appInfoProvider)

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val origRequest = chain.request()
        val origUrl = origRequest.url.host

        if(restrictToOwnHosts) {
            // This is a substring test on the host, so "api.appservice.example" passes, and so
            // does any other host that contains either name.
            if (!(origUrl.contains("appservice.example") || origUrl.contains("appmirror.example"))) {
                return chain.proceed(origRequest)
            }
        }

        val compressedRequest = origRequest.newBuilder()
        // header() replaces any existing value under the same name, and buildHeaders reads app
        // info anew for every request.
        headers.buildHeaders().forEach { (name, value) ->
            compressedRequest.header(name, value)
        }

        return chain.proceed(compressedRequest.build())
    }
}
