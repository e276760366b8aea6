/*
 * Fetches a cluster's event guide over HTTP and flattens it into EventDTO values. fetchEvents
 * builds the URL with buildClusterUrl, runs it on the OkHttpClient, parses the body with the Moshi
 * ClusterGuide adapter and maps each ClusterEvent through toDto, with flags set by its section.
 * Only when a guide is obtained does it clear the PrefsCache instance and store the cluster group
 * on the AppInfoProvider before returning.
 */
package com.pritelor.multievent.data

import app.net.http.interceptor.ApiHttpClient
import app.net.http.toSafeString
import app.component.shortcut.AppInfoProvider
import com.pritelor.core.http.json.ExtraAdapter
import com.pritelor.core.http.json.ZoneIdJsonAdapter
import com.pritelor.core.http.json.ZonedDateTimeJsonAdapter
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.selbero.azimov.agenda.LogUtil
import com.selbero.azimov.api.ApiEndpoint
import com.selbero.azimov.model.PrefsCache
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONException
import java.util.Locale

/**
 * The JvmOverloads defaults let callers pass only the AppInfoProvider; the default client then
 * gets info headers from that same provider.
 */
open class DefaultEventApi @JvmOverloads constructor(
    private val appInfoProvider: AppInfoProvider,
    private val baseUrl: String = ApiEndpoint.getBaseUrl(),
    private val okHttpClient: OkHttpClient = ApiHttpClient.ClientBuilder().run {
        withLogging()
        withInfoHeaders(appInfoProvider)
        build()
    }
) : EventApi {
    private val moshi =
        Moshi.Builder()
            .add(ZonedDateTimeJsonAdapter())
            .add(ZoneIdJsonAdapter())
            .add(ExtraAdapter())
            .build()

    // nullSafe turns a JSON null body into a null guide, which fetchEvents turns into an
    // IllegalStateException.
    private val clusterGuideAdapter: JsonAdapter<ClusterGuide> =
        ClusterGuideJsonAdapter(moshi).nullSafe()

    private fun ClusterEvent.toDto(
        isFeatured: Boolean,
        isPrivate: Boolean
    ): EventDTO {
        // Any nonzero int flag maps to true, so active = 2 gives isActive true; accessDate is
        // always null from this mapping.
        return EventDTO(
            id = id,
            title = title,
            startDateTime = startDateTz,
            endDateTime = endDateTz,
            timeZone = tz,
            city = city,
            country = country,
            latitude = gpsLat,
            longitude = gpsLng,
            image = imageUrl,
            thumbImage = thumbImage,
            backgroundImage = backgroundImageUrl,
            description = description,
            website = website,
            venue = venue,
            isActive = active != 0,
            originalId = originalId,
            originalCode = originalCode,
            registrationLink = registrationUrl,
            passwordResetPageUrl = passwordResetPageUrl,
            authUrl = extra?.path,
            authToken = extra?.apiToken,
            isLoginRequired = loginRequired != 0,
            extra = extra?.extraJson,
            isMagicLinkEnabled = magicLinkEnabled != 0,
            accessDate = null,
            isFeatured = isFeatured,
            privateCode = privateCode.takeIf { isPrivate },
            privateCodes = HashSet<String>().apply {
                // Only private events carry codes: privateCode "A" with privateCodes ["", "B",
                // "A"] gives the set {"A", "B"}. A non-private event gets an empty set and a null
                // privateCode.
                if (isPrivate) {
                    privateCode?.takeIf { it.isNotEmpty() }?.let { add(it) }
                    privateCodes.orEmpty().filter { it.isNotEmpty() }.forEach { add(it) }
                }
            }
        )
    }

    private fun buildClusterUrl(clusterId: String): HttpUrl {
        // Locale.getDefault().language returns "zh" for both Simplified and Traditional
        // Chinese, so map those to the language codes the endpoint expects.
        val locale = Locale.getDefault()
        // For example, zh_CN gives "zhhans", zh_HK gives "zhhant", and en_US falls through to
        // "en".
        val lang = when (locale.toString()) {
            "zh_CN" -> "zhhans"
            "zh_TW", "zh_HK" -> "zhhant"
            else -> locale.language
        }

        // The segments are appended to the base URL's path, and the trailing slash leaves it
        // ending in "/"; setQueryParameter replaces any same-named parameter.
        return baseUrl.toHttpUrl()
            .newBuilder()
            .addPathSegments("v1/admin/info/cluster/guides/")
            .setQueryParameter("lang", lang)
            .setQueryParameter("cid", clusterId)
            .setQueryParameter("legacy", "0")
            .setQueryParameter("method", CLUSTER_GUIDE_METHOD)
            .build()
    }

    override suspend fun fetchEvents(clusterId: String): List<EventDTO> {
        val request = Request.Builder()
            .url(buildClusterUrl(clusterId))
            .build()

        // use closes the response whether the block returns or throws; execute runs the call
        // synchronously.
        return okHttpClient.newCall(request).execute().use { response ->
            LogUtil.logInfo(TAG, "Called ${response.request.url.toSafeString()}")
            val responseBody = response.body?.string()
            if (response.isSuccessful && !responseBody.isNullOrEmpty()) {
                val clusterGuide: ClusterGuide? = try {
                    clusterGuideAdapter.fromJson(responseBody)
                } catch (e: JSONException) {
                    LogUtil.logDebug(
                        TAG, "An error occurred parsing the cluster call. Best to check the response."
                    )
                    // This yields an empty guide, so the call still clears the cache, stores a
                    // null cluster group and returns an empty list.
                    ClusterGuide(emptyList(), emptyList(), emptyList(), emptyMap())
                }

                if (clusterGuide != null) {
                    PrefsCache.getInstance().clear()
                    appInfoProvider.setClusterGroup(clusterGuide.meta["cluster_group"]?.toString())
                    // The order is featured, then regular, then private; an event listed in two
                    // sections appears twice with different flags.
                    clusterGuide.featured.map { it.toDto(isFeatured = true, isPrivate = false) } +
                        clusterGuide.events.map { it.toDto(isFeatured = false, isPrivate = false) } +
                        clusterGuide.`private`.map { it.toDto(isFeatured = false, isPrivate = true) }
                } else {
                    throw IllegalStateException("No valid cluster call was returned")
                }
            } else {
                // Reached on a failed status or on a missing or empty body, and carries the HTTP
                // status message.
                throw Throwable(response.message)
            }
        }
    }

    companion object {
        private const val TAG = "DefaultEventApi"
        /**
         * Sent as the method query parameter of every guide request.
         */
        private const val CLUSTER_GUIDE_METHOD = "pid_featured_category_json"
    }
}
