/*
 * Builds OkHttpClient instances for proxy calls. It starts from ApiHttpClient's info headers and
 * defaults, then adds the proxy header interceptor, an optional logging interceptor and the
 * network-error interceptor. Dependencies default to app components resolved through Product.
 */
package com.pritelor.proxy.data

import app.catalog.CatalogProvider
import app.extensions.getAppComponent
import app.net.http.interceptor.ApiHttpClient
import app.component.shortcut.AppInfoProvider
import app.component.shortcut.Product
import com.pritelor.core.user.UserManager
import okhttp3.OkHttpClient

class ProxyClientFactory(
    private val builder: OkHttpClient.Builder = OkHttpClient.Builder(),
    private val appInfoProvider: AppInfoProvider = Product.getInstance().getAppComponent(AppInfoProvider::class),
    private val userManager: UserManager = Product.getInstance().getAppComponent(UserManager::class),
    private val megComponent: CatalogProvider = Product.getInstance().getAppComponent(CatalogProvider::class)
) {
    /**
     * The flag is sticky: after withoutLogging, every later build on this factory omits logging.
     * It must be called before build to affect that client.
     */
    private var loggingEnabled = true

    /**
     * Generates a new client based on this factory's configuration.
     *
     * @return a newly configured OkHttpClient.
     */
    fun build(): OkHttpClient {
        val httpClientBuilder = ApiHttpClient.ClientBuilder(builder)

        httpClientBuilder.withInfoHeaders(appInfoProvider)
        httpClientBuilder.withDefaults()

        val builder = httpClientBuilder.prepareBuilder()

        builder.addInterceptor(ProxyHeaderInterceptor(appInfoProvider, userManager, megComponent))

        if (loggingEnabled) {
            builder.addInterceptor(ProxyLoggingInterceptor())
        }

        // Application interceptors run in the order they are added, so this one is innermost. It
        // turns network exceptions into responses before logging and the header interceptor see
        // them.
        builder.addInterceptor(ProxyNetworkErrorInterceptor())

        return builder.build()
    }

    fun withoutLogging(): ProxyClientFactory {
        this.loggingEnabled = false
        return this
    }
}
