/*
 * Fetches recommendations for object types on an I/O thread and reports one combined list through
 * the callback. Each type gets a blocking GET in turn. Each reply is parsed by Gson into Item and
 * Reply and turned into DefaultRecommendation tagged with the requested type. Each fetch calls the
 * callback once: the first failed status or exception ends it with onError, and results already
 * gathered for earlier types are dropped.
 */
package com.pritelor.library.feature.recommendations.app.data.remote

import app.recommendations.repository.RecommendationObjectType
import com.google.gson.Gson
import com.selbero.azimov.api.ApiEndpoint
import io.reactivex.schedulers.Schedulers
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import recommendations.app.RecommendationSettings

/**
 * Recommendations from the event server: GET {base}recommendations?type=&subtype=&criteria= (criteria:
 * the configured match criteria, comma-joined) replies {"recommendations": [{"object_id", "type",
 * "phrase", "serials"}]}, one request per object type.
 */
class DefaultRecommendationApi(
    private val settings: RecommendationSettings,
    private val httpClient: OkHttpClient = OkHttpClient()
) : RecommendationApi<RecommendationObjectType> {

    /**
     * Field names equal the JSON keys, which Gson matches by field name by default.
     */
    private class Item(val object_id: String?, val type: String?, val phrase: String?, val serials: List<String>?)
    private class Reply(val recommendations: List<Item>?)

    /**
     * Null or empty lists are refused. For them, fetch would report an empty success.
     */
    override fun canHandle(items: List<RecommendationObjectType>?): Boolean = !items.isNullOrEmpty()

    override fun fetch(items: List<RecommendationObjectType>?, callback: RecommendationApi.Callback) {
        /**
         * The work leaves the caller's thread, so the callbacks arrive on an RxJava io thread.
         */
        Schedulers.io().scheduleDirect {
            val result = try {
                items.orEmpty().flatMap { objectType ->
                    val url = "${ApiEndpoint.getBaseUrl()}recommendations".toHttpUrl().newBuilder()
                        .addQueryParameter("type", objectType.type)
                        .addQueryParameter("subtype", objectType.subtype ?: "")
                        .addQueryParameter("criteria", settings.getMatchCriteria().joinToString(","))
                        .build()
                    // use closes the response on every exit, including the early return.
                    httpClient.newCall(Request.Builder().url(url).build()).execute().use { response ->
                        if (!response.isSuccessful) {
                            callback.onError("Recommendations request failed: ${response.code}")
                            // Leaves the whole scheduled block, not only this lambda, so onSuccess
                            // is not called.
                            return@scheduleDirect
                        }
                        // Items lacking object_id or type are skipped, and a missing
                        // recommendations array yields none. For example, two types with 3 and 2
                        // valid items give one list of 5, in type order.
                        Gson().fromJson(response.body!!.charStream(), Reply::class.java).recommendations.orEmpty()
                            .filter { it.object_id != null && it.type != null }
                            .map<Item, Recommendation> { DefaultRecommendation(it.object_id!!, objectType, it.type!!, it.phrase, it.serials) }
                    }
                }
            } catch (e: Exception) {
                // Network, URL and parse errors all end here. The message falls back to the
                // exception's text.
                callback.onError(e.message ?: e.toString())
                return@scheduleDirect
            }
            callback.onSuccess(result)
        }
    }
}
