/*
 * Builds the proxy's HTTP client and Retrofit instances and gathers the values each ProxyApi call
 * needs. One lazily created OkHttpClient is shared by every Retrofit this factory builds.
 * createApi makes a fresh Retrofit on each call, while getService returns one ProxyApiServiceImpl
 * holding its own Retrofit for converting error bodies. getConfigInfo resolves the event code and
 * reads the SSO credentials at the moment it is called.
 */
package com.pritelor.proxy.retrofit

import app.extensions.getAppComponent
import app.component.shortcut.AppInfoProvider
import app.component.shortcut.Product
import app.proxy2.ProxyConfig
import com.pritelor.proxy.data.ProxyClientFactory
import com.selbero.azimov.services.SyncPrefs
import okhttp3.OkHttpClient
import retrofit2.Retrofit

/**
 * ProxyApiClientFactory class is responsible for creating pre-configured [ProxyApi] clients.
 */
open class ProxyApiClientFactory(
    private val proxyConfig: ProxyConfig = ProxyConfig(),
    private val appInfoProvider: AppInfoProvider = getAppComponent(
        Product.getInstance(),
        AppInfoProvider::class,
    ),
    private val debugMode: Boolean = false
) {

    /**
     * OkHttpClient used by proxy services
     */
    private val client: OkHttpClient by lazy {
        // Request logging stays on only when debugMode is true.
        val proxyClient = ProxyClientFactory().apply {
            if (!debugMode) {
                withoutLogging()
            }
        }
        proxyClient.build()
    }

    /**
     * Proxy Service
     */
    private val apiService: ProxyApiService by lazy {
        // The service gets a Retrofit built on the same client and Moshi converter, so error
        // bodies decode the same way as normal bodies.
        ProxyApiServiceImpl(buildRetrofit())
    }

    /**
     * Creates [ProxyApi] instance.
     *
     * @return [ProxyApi] instance.
     */
    open fun createApi(): ProxyApi {
        // Each call builds a new Retrofit, but getHttpClient returns the same lazy client, so
        // connections are shared.
        return buildRetrofit().create(ProxyApi::class.java)
    }

    /**
     * Retrieves configuration required for the [ProxyApi].
     *
     * @return Configuration bundle.
     */
    open fun getConfigInfo(): ProxyApiConfigInfo {
        val version = proxyConfig.apiVersion
        // A null or empty configured event code falls back to the app info; only a null from the
        // provider throws.
        val eventCode = proxyConfig.eventCode?.takeIf { it.isNotEmpty() } ?: appInfoProvider.createAppInfo().eventCode
            ?: throw ProxyConfigurationException("eventCode is empty")
        // Credentials are read from SyncPrefs on every call, so a call made after sign-in sees the
        // new values.
        val ssoId = getSsoId()
        val ssoToken = getSsoToken()
        return ProxyApiConfigInfo(version, eventCode, ssoId, ssoToken)
    }

    /**
     * Returns a Retrofit service.
     *
     * @return Retrofit service instance.
     */
    open fun getService(): ProxyApiService = apiService

    /**
     * Subclasses can override this and the SSO getters below to supply their own client or
     * credentials.
     */
    protected open fun getHttpClient(): OkHttpClient = client

    protected open fun buildRetrofit(): Retrofit =
        Retrofit.Builder()
            .client(getHttpClient())
            .baseUrl(proxyConfig.host)
            .addConverterFactory(retrofit2.converter.moshi.MoshiConverterFactory.create()).build()


    protected open fun getSsoId(): String = SyncPrefs.getExternalUserId()

    protected open fun getSsoToken(): String = SyncPrefs.getExternalToken()

    open fun hasSsoCredentials(): Boolean {
        // True only when both id and token are non-empty; an empty token alone gives false.
        return getSsoId().isNotEmpty() && getSsoToken().isNotEmpty()
    }
}
