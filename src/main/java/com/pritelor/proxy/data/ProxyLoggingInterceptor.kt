package com.pritelor.proxy.data

import app.net.http.toSafeString
import com.selbero.azimov.agenda.LogUtil
import okhttp3.Interceptor
import okhttp3.Response

/** Logs each proxy call (method, address without secrets) and the status it got. */
class ProxyLoggingInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        return chain.proceed(request).also {
            LogUtil.logDebug("ProxyClient", "${request.method} ${request.url.toSafeString()} -> ${it.code}")
        }
    }
}
