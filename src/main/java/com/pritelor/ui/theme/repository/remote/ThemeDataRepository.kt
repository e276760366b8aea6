package com.pritelor.ui.theme.repository.remote

import app.component.shortcut.AppInfoProvider
import com.selbero.azimov.api.ApiEndpoint
import e.c.network.ThemeApi
import io.reactivex.Single
import okhttp3.OkHttpClient
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Fetches a feature's theme from the theme server for the current cluster, app and event (or the
 * theme named in the store).
 */
open class ThemeDataRepository(
    private val client: OkHttpClient,
    private val themeName: String?,
    private val appInfoProvider: AppInfoProvider
) {

    private val api by lazy {
        Retrofit.Builder()
            .client(client)
            .baseUrl(ApiEndpoint.getBaseUrl())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ThemeApi::class.java)
    }

    /**
     * The server's values by resource name (feature_name_property), with the response's ETag;
     * null values when the theme is unchanged since [eTag] (304).
     */
    open fun fetch(feature: String, eTag: String?): Single<Pair<String?, Map<String, String>?>> {
        val info = appInfoProvider.createAppInfo()
        return api.fetchTheme(info.cluster.orEmpty(), info.appCode.orEmpty(), themeName ?: info.eventCode.orEmpty(), feature, eTag)
            .map { response -> Pair(response.headers()["ETag"], values(feature, response)) }
    }

    private fun values(feature: String, response: Response<e.c.network.theme.ThemeServiceResponse>): Map<String, String>? {
        if (response.code() == 304) return null
        val body = response.body() ?: throw IllegalStateException("Theme request failed: " + response.code())
        return body.data.orEmpty().flatMap { (name, item) ->
            item.properties.orEmpty().map { (property, value) -> "${feature}_${name}_$property" to value }
        }.toMap()
    }
}
