/*
 * Fetches the sponsorship promotion for the app's current event from a remote endpoint and maps it
 * into the domain Sponsorship model. get() reads the cluster, app id and event code from the app
 * info provider and parses the configured base URL. It then builds a Retrofit client over a shared
 * authenticated OkHttp client with a snake-case Gson converter, calls the promo API and converts
 * the data block it returns. Missing identifiers, a bad base URL, network or HTTP errors and a
 * rejected mapping are all logged and reported as null rather than thrown.
 */
package com.pritelor.library.feature.sponsorship.data.remote.eventbase

import com.pritelor.library.feature.sponsorship.config.SponsorshipConfig
import com.pritelor.library.feature.sponsorship.domain.model.Sponsorship
import com.pritelor.library.feature.sponsorship.data.remote.SponsorshipService
import app.component.shortcut.AppInfoProvider
import app.net.http.interceptor.ApiHttpClient
import app.extensions.getAppComponent
import app.extensions.productInstance
import com.pritelor.core.user.UserManager
import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import com.selbero.azimov.agenda.LogUtil
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.IOException
import java.util.concurrent.TimeUnit

open class EventbaseSponsorshipService(
    private val appInfoProvider: AppInfoProvider,
    private val config: SponsorshipConfig
) : SponsorshipService {

    /**
     * Lifetime given to each mapped Sponsorship. It is one hour, so toSponsorship adds 3,600,000
     * ms to the current time.
     */
    private val cacheDurationMillis: Long = TimeUnit.HOURS.toMillis(1)

    /**
     * Built once per service instance and reused by every Retrofit client that get() creates, so
     * the info headers and token authentication apply to each request.
     */
    private val httpClient: OkHttpClient = ApiHttpClient.ClientBuilder()
        .withInfoHeaders(appInfoProvider)
        .withTokenAuthenticator(getAppComponent(productInstance(), UserManager::class))
        .build()

    /**
     * JSON keys are matched in snake case, so a Kotlin field such as displayInterval reads the key
     * display_interval unless the field declares its own key name.
     */
    private val gson = GsonBuilder()
        .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
        .create()

    override suspend fun get(): Sponsorship? {

        val cluster = appInfoProvider.createAppInfo().cluster
        val appId = appInfoProvider.createAppInfo().appId
        val eventCode = appInfoProvider.createAppInfo().eventCode
        // A missing app id is tolerated and sent as an empty string below; only a missing or empty
        // cluster or event code stops the request.
        if (cluster.isNullOrEmpty() || eventCode.isNullOrEmpty()) {
            LogUtil.logTaggedWarning(TAG, "Error when retrieving sponsorship data: No cluster or eventCode found.")
            return null
        }

        // toHttpUrl throws IllegalArgumentException for a malformed URL. Catching it here turns a
        // bad config value into a logged null instead of a crash in the caller.
        val baseUrl = try {
            config.baseUrl.toHttpUrl()
        } catch (e: IllegalArgumentException) {
            LogUtil.logTaggedErrorWithThrowable(TAG, "Error, invalid base url", e)
            return null
        }

        // config.baseUrl is read and the Retrofit instance is rebuilt on every call.
        val api = Retrofit.Builder()
            .client(httpClient)
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
            .create(SponsorshipPromoApi::class.java)

        // A null response or a null data block yields null without logging. Only IOException and
        // HttpException are caught here, so any other exception reaches the caller.
        return try {
            api.fetchPromo(
                cluster = cluster,
                appcode = appId.orEmpty(),
                event = eventCode
            )?.data?.toSponsorship()
        } catch (e: IOException) {
            LogUtil.logTaggedErrorWithThrowable(TAG, "Error when retrieving sponsorship data", e)
            null
        } catch (e: HttpException) {
            LogUtil.logTaggedErrorWithThrowable(TAG, "Error when retrieving sponsorship data", e)
            null
        }
    }

    /**
     * Open and protected so a subclass can change the mapping. A null link becomes an empty
     * string. Any IllegalArgumentException raised while building the models is logged and yields
     * null. Example: for a fetch at 1,000 ms, expiresAt is 3,601,000 ms.
     */
    protected open fun EventbaseSponsorshipResponse.Data.toSponsorship(): Sponsorship? {
        return try {
            val configuration = Sponsorship.Configuration(this.configuration.displayInterval)
            val assets = this.assets.map { asset ->
                Sponsorship.Asset(
                    asset.images.map { assetImage ->
                        Sponsorship.Asset.Image(assetImage.url, assetImage.width, assetImage.height)
                    },
                    asset.altText,
                    asset.altTextColor,
                    asset.link ?: "",
                    asset.color
                )
            }
            val expiresAt = System.currentTimeMillis() + cacheDurationMillis
            Sponsorship(configuration, assets, expiresAt)
        } catch (e: IllegalArgumentException) {
            LogUtil.logTaggedErrorWithThrowable(TAG, "Error when transforming sponsorship service response", e)
            null
        }
    }

    companion object {
        private const val TAG = "EventbaseSponsorshipService"
    }
}
