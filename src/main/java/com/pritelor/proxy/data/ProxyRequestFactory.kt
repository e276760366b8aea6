/*
 * Creates ApiRequests for proxy endpoints. buildUrl assembles the URL from ProxyConfig and an
 * event or catalog id, and createApiRequest wraps that URL in a ProxyRequest carrying the proxy
 * headers. Dependencies default to app-wide components and the Controller context.
 */
package com.pritelor.proxy.data

import android.content.Context
import android.net.Uri
import app.catalog.CatalogProvider
import app.extensions.getAppComponent
import app.component.shortcut.AppInfoProvider
import app.component.shortcut.Product
import app.proxy2.ProxyConfig
import com.pritelor.core.user.UserManager
import com.selbero.azimov.Controller
import com.selbero.azimov.services.ApiRequest

class ProxyRequestFactory internal constructor(private val config: ProxyConfig,
                                                            private val context: Context = Controller.getContext(),
                                                            private val appInfoProvider: AppInfoProvider =
                                                                    Product.getInstance().getAppComponent(AppInfoProvider::class),
                                                            private val userManager: UserManager =
                                                                    Product.getInstance().getAppComponent(UserManager::class),
                                                            private val megComponent: CatalogProvider =
                                                                    Product.getInstance().getAppComponent(CatalogProvider::class)) {

    fun createApiRequest(endpoint: RequestType): ApiRequest {
        val appId = appInfoProvider.createAppInfo().eventCode

        val proxyRequest = ProxyRequest(context, buildUrl(endpoint, appId),
                ProxyHeaderInterceptor(appInfoProvider, userManager, megComponent))

        // Headers are computed once, at creation, so the UUID and signature stay fixed for this
        // request. A missing cluster group throws MissingClusterGroupException before any request
        // is returned.
        ProxyHeaderInterceptor(appInfoProvider, userManager, megComponent).getHeaders().forEach { (name, value) ->
            proxyRequest.addHeader(name, value)
        }

        return proxyRequest
    }

    fun buildUrl(endpoint: RequestType, appId: String?, version: String? = null): String {
        val host = config.host
        // Without a host, the result is an empty string rather than an exception.
        if (host.isNullOrEmpty()) {
            return ""
        }

        val apiVersion = config.apiVersion
        // The configured event code wins over the app's own id when it is set
        val eventOrCatalogId = config.eventCode?.takeIf { it.isNotEmpty() } ?: appId

        val builder = Uri.parse(host)
                .buildUpon()
                .appendPath(apiVersion)
                .appendPath(endpoint.method)
                .appendPath(eventOrCatalogId)

        if (version.isNullOrEmpty().not()) {
            builder.appendPath(version)
        }

        return builder.build().toString()
    }

}
