package app.net.http.interceptor

import app.net.http.AppInfoHeaders
import app.component.shortcut.AppInfoProvider
import i.g0
import i.z
import java.io.IOException

class AppInfoHeaderInterceptor(appInfoProvider: AppInfoProvider, private val restrictToOwnHosts: Boolean): z {
    private val headers = AppInfoHeaders(appInfoProvider)

    @Throws(IOException::class)
    override fun a(chain: z.a): g0 {
        val origRequest = chain.c()
        val origUrl = origRequest.k().i()

        if(restrictToOwnHosts) {
            // Plain substring test on origUrl; appcdn.example is not listed, so those requests go
            // out without the info headers.
            if (!(origUrl.contains("appservice.example") || origUrl.contains("appmirror.example"))) {
                return chain.a(origRequest)
            }
        }

        val compressedRequest = origRequest.i()
        // Headers are rebuilt per request from createAppInfo(), so changed app info shows up
        // without a new client.
        headers.buildHeaders().forEach { (name, value) ->
            compressedRequest.e(name, value)
        }

        return chain.a(compressedRequest.b())
    }
}
