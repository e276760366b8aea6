package app.net.http.interceptor

import android.content.Context
import app.core.base.extensions.getAppComponent
import app.core.base.extensions.productInstance
import app.net.http.PinRegistry
import app.component.shortcut.AppInfoProvider
import app.component.shortcut.DebugSettings
import com.pritelor.core.user.UserManager
import com.selbero.azimov.api.ApiEndpoint
import com.selbero.azimov.services.AppExecutors
import com.selbero.azimov.services.JsonResponseHandler
import i.a0
import i.c0
import i.d_2
import i.h_2
import i.r
import java.io.File

class ApiHttpClient {
    companion object {
        // media type for json requests
        @JvmField
        val jsonMediaType: a0 = a0.f.b("application/json; charset=utf-8")
    }

    /**
     * Every with* call mutates the same builder and returns this; calling one twice passes a
     * second instance to the builder.
     */
    class ClientBuilder(private val builder: c0.a = c0.a()) {
        fun withAuthHeader(userManager: UserManager): ClientBuilder {
            this.builder.a(AuthHeaderInterceptor(userManager))
            return this
        }

        fun withInfoHeaders(appInfoProvider: AppInfoProvider, restrictToOwnHosts: Boolean = false): ClientBuilder {
            this.builder.a(AppInfoHeaderInterceptor(appInfoProvider, restrictToOwnHosts))
            return this
        }

        fun withTokenAuthenticator(userManager: UserManager): ClientBuilder {
            this.builder.b(TokenAuthenticator(userManager))
            return this
        }

        fun withCache(context: Context): ApiHttpClient.ClientBuilder {
            val cacheDirectory = File(context.cacheDir, "http_cache/")
            // 24 Mb
            val cacheSize: Long = 24 * 1024 * 1024
            // 24 * 1024 * 1024 = 25,165,824 bytes, kept under cacheDir/http_cache.
            val cache = d_2(cacheDirectory, cacheSize)
            this.builder.d(cache)
            return this
        }

        fun withCertificatePinning(pinBuilder: h_2.a = h_2.a()): ClientBuilder {
            // With pinning disabled in DebugSettings, e() is never called on the builder.
            if(!DebugSettings.getInstance().getDebugDisableSslPinning()) {
                val registry: PinRegistry = getAppComponent(productInstance(), PinRegistry::class)
                // Pins come from the registry in insertion order; if it holds none, an empty pin
                // set is still passed to e().
                for (pin in registry.listPins()) {
                    pinBuilder.a(pin.hostname, * pin.hashes)
                }
                this.builder.e(pinBuilder.b())
            }
            return this
        }

        @Suppress("unused")
        fun withDefaults(): ClientBuilder {
            return withCertificatePinning()
        }

        fun withHttpsUpgrade(): ClientBuilder {
            this.builder.a(HttpsUpgradeInterceptor())
            return this
        }

        fun withRefreshToken(
                userManager: UserManager,
                appInfoProvider: AppInfoProvider,
                baseUrl: String = ApiEndpoint.getBaseUrl(),
                saveProfileCompat: JsonResponseHandler = JsonResponseHandler()
        ): ClientBuilder {
            // A dedicated AuthHeaderInterceptor is passed for retries after a refresh, separate
            // from any added by withAuthHeader.
            this.builder.a(RefreshTokenInterceptor(
                    userManager = userManager,
                    appInfoProvider = appInfoProvider,
                    accessTokenInterceptor = AuthHeaderInterceptor(userManager),
                    baseUrl = baseUrl,
                    saveProfileCompat = saveProfileCompat
            ))
            return this
        }

        //Applies the shared dispatcher to the builder
        fun prepareBuilder(): c0.a {
            return this.builder.h(r(AppExecutors.getCrashExecutor().getExecutor()))
        }

        /**
         * Each build() re-applies the dispatcher through prepareBuilder, so the builder can be
         * reused for several clients.
         */
        fun build(): c0 = prepareBuilder().c()
    }
}
