/*
 * Assembles OkHttp clients by chaining ClientBuilder calls that each add an interceptor,
 * authenticator, cache or certificate pinner to one wrapped OkHttpClient.Builder and return the
 * same builder. Application interceptors run in the order they were added, so call order sets the
 * order of logging, header and refresh steps. build ends the chain by attaching a dispatcher over
 * the shared crash executor.
 */
package app.net.http.interceptor

import android.content.Context
import app.extensions.getAppComponent
import app.extensions.productInstance
import app.net.http.PinRegistry
import app.net.http.toSafeString
import com.selbero.azimov.agenda.LogUtil
import app.component.shortcut.AppInfoProvider
import app.component.shortcut.DebugSettings
import com.pritelor.core.user.UserManager
import com.selbero.azimov.api.ApiEndpoint
import com.selbero.azimov.services.AppExecutors
import com.selbero.azimov.services.JsonResponseHandler
import okhttp3.Cache
import okhttp3.CertificatePinner
import okhttp3.Dispatcher
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import java.io.File

class ApiHttpClient {
    companion object {
        // media type for json requests
        @JvmField
        val jsonMediaType: MediaType = "application/json; charset=utf-8".toMediaType()
    }

    class ClientBuilder(private val builder: OkHttpClient.Builder = OkHttpClient.Builder()) {
        fun withAuthHeader(userManager: UserManager): ClientBuilder {
            this.builder.addInterceptor(AuthHeaderInterceptor(userManager))
            return this
        }

        fun withInfoHeaders(appInfoProvider: AppInfoProvider, restrictToOwnHosts: Boolean = false): ClientBuilder {
            this.builder.addInterceptor(AppInfoHeaderInterceptor(appInfoProvider, restrictToOwnHosts))
            return this
        }

        fun withTokenAuthenticator(userManager: UserManager): ClientBuilder {
            // OkHttp consults the authenticator on 401 challenges, separately from the interceptor
            // chain.
            this.builder.authenticator(TokenAuthenticator(userManager))
            return this
        }

        fun withCache(context: Context): ApiHttpClient.ClientBuilder {
            val cacheDirectory = File(context.cacheDir, "http_cache/")
            // 24 Mb
            val cacheSize: Long = 24 * 1024 * 1024
            val cache = Cache(cacheDirectory, cacheSize)
            this.builder.cache(cache)
            return this
        }

        fun withCertificatePinning(pinBuilder: CertificatePinner.Builder = CertificatePinner.Builder()): ClientBuilder {
            // With pinning disabled in DebugSettings, certificatePinner() is never called on the builder.
            if(!DebugSettings.getInstance().debugDisableSslPinning) {
                // The registry is fetched from the app component on each call, so it includes the
                // pins present at that moment.
                val registry: PinRegistry = getAppComponent(productInstance(), PinRegistry::class)
                // Pins come from the registry in insertion order; if it holds none, an empty pin
                // set is still passed to certificatePinner().
                for (pin in registry.listPins()) {
                    pinBuilder.add(pin.hostname, * pin.hashes)
                }
                this.builder.certificatePinner(pinBuilder.build())
            }
            return this
        }

        @Suppress("unused")
        fun withDefaults(): ClientBuilder {
            // Adds only certificate pinning and no interceptors.
            return withCertificatePinning()
        }

        fun withLogging(): ClientBuilder {
            // Logs the method and the URL through toSafeString, then passes the request on
            // unchanged.
            this.builder.addInterceptor { chain ->
                LogUtil.logDebug("ApiHttpClient", chain.request().method + " " + chain.request().url.toSafeString())
                chain.proceed(chain.request())
            }
            return this
        }

        fun withHttpsUpgrade(): ClientBuilder {
            this.builder.addInterceptor(HttpsUpgradeInterceptor())
            return this
        }

        fun withRefreshToken(
                userManager: UserManager,
                appInfoProvider: AppInfoProvider,
                baseUrl: String = ApiEndpoint.getBaseUrl(),
                saveProfileCompat: JsonResponseHandler = JsonResponseHandler()
        ): ClientBuilder {
            // The refresh interceptor gets its own AuthHeaderInterceptor to re-send a request with
            // the refreshed token. It also builds a separate client with pinning, info headers, an
            // auth header and a TokenAuthenticator for the refresh call.
            this.builder.addInterceptor(RefreshTokenInterceptor(
                    userManager = userManager,
                    appInfoProvider = appInfoProvider,
                    accessTokenInterceptor = AuthHeaderInterceptor(userManager),
                    baseUrl = baseUrl,
                    saveProfileCompat = saveProfileCompat
            ))
            return this
        }

        //Applies the shared dispatcher to the builder
        fun prepareBuilder(): OkHttpClient.Builder {
            // The crash executor must be an ExecutorService for this cast to succeed; calling
            // prepareBuilder again replaces the dispatcher with a new one.
            return this.builder.dispatcher(Dispatcher(AppExecutors.getCrashExecutor() as java.util.concurrent.ExecutorService))
        }

        fun build(): OkHttpClient = prepareBuilder().build()
    }
}
