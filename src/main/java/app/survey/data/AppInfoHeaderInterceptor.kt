/*
 * Stamps each outgoing OkHttp request with event-code and cluster-group headers taken from an
 * AppInfo built anew per call, then proceeds down the chain.
 */
package app.survey.data

import app.component.shortcut.AppInfo
import app.component.shortcut.AppInfoProvider
import okhttp3.Interceptor
import okhttp3.Response

class AppInfoHeaderInterceptor(private val appInfoProvider: AppInfoProvider) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val appInfo: AppInfo = appInfoProvider.createAppInfo()
        val request = chain.request().newBuilder().apply {
            // Null values become empty strings, so both headers are sent even when unset.
            addHeader(HEADER_EB_EVENT_CODE, appInfo.eventCode.orEmpty())
            addHeader(HEADER_EB_CLUSTER_GROUP, appInfo.clusterGroup.orEmpty())
        }.build()

        return chain.proceed(request)
    }

    companion object {
        private const val HEADER_EB_EVENT_CODE = "X-EB-event-code"
        private const val HEADER_EB_CLUSTER_GROUP = "X-EB-cluster-group"
    }
}
