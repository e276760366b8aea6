/*
 * Fetches recommendations from the proxy for each requested object type on an IO coroutine and
 * reports them through the callback. canHandle accepts a call only for a non-empty list, and only
 * with SSO credentials or the configuration flag for users who are not logged in. fetch reads the
 * config info and builds the API once. It then sends one request per object type, in list order,
 * and joins the mapped results into one list. The first failing response or any thrown exception
 * ends the fetch with onError alone; otherwise onSuccess gets the whole list.
 */
package com.pritelor.proxy.recommendations

import app.proxy2.ProxyConfig
import app.recommendations.repository.RecommendationObjectType
import com.pritelor.library.feature.recommendations.app.data.remote.DefaultRecommendation
import com.pritelor.library.feature.recommendations.app.data.remote.Recommendation
import com.pritelor.library.feature.recommendations.app.data.remote.RecommendationApi
import com.pritelor.proxy.retrofit.ProxyApiClientFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Recommendations from the proxy: one GET /{version}/recommendations/{event_code} per object type.
 * Each answer's type is the recommendation type (tag, category, connection); the object type is
 * the one asked for. Without SSO credentials it only answers when the configuration allows it.
 */
class ProxyRecommendationApi(
    private val proxyConfig: ProxyConfig = ProxyConfig(),
    private val factory: ProxyApiClientFactory = ProxyApiClientFactory(proxyConfig)
) : RecommendationApi<RecommendationObjectType> {

    /**
     * A null or empty list gives false whatever the credentials or the flag.
     */
    override fun canHandle(items: List<RecommendationObjectType>?): Boolean =
        !items.isNullOrEmpty() && (factory.hasSsoCredentials() || proxyConfig.isRecommendationNotLoggedInProxyEnabled)

    override fun fetch(items: List<RecommendationObjectType>?, callback: RecommendationApi.Callback) {
        // Each call starts its own scope on the IO dispatcher and returns at once, so the callback
        // runs on a background thread.
        CoroutineScope(Dispatchers.IO).launch {
            val result = try {
                val info = factory.getConfigInfo()
                val api = factory.createApi()
                // Requests run one after another: for [A, B] answering 2 and 3 items, the result
                // holds 5, A's first; null items give onSuccess with an empty list.
                items.orEmpty().flatMap { objectType ->
                    val response = api.getRecommendations(info.version, info.eventCode, info.ssoId, info.ssoToken,
                        objectType.type, objectType.subtype ?: "")
                    val body = response.body()
                    // A non-2xx code, a missing body or any error_code in the body counts as
                    // failure, even when the HTTP call succeeded.
                    if (!response.isSuccessful || body == null || body.errorCode != null) {
                        callback.onError("Recommendations request failed: ${response.code()} ${body?.msg ?: ""}")
                        // Returning from launch skips onSuccess, so results already gathered for
                        // earlier object types are dropped.
                        return@launch
                    }
                    // A missing data or recommendations list adds nothing; the object type comes
                    // from the request, the recommendation type from the reply.
                    body.data?.recommendations.orEmpty().map<ProxyRecommendationsResponse.RecommendationsData.Recommendation, Recommendation> {
                        DefaultRecommendation(it.objectId, objectType, it.type, it.phrase, null)
                    }
                }
            } catch (e: Exception) {
                callback.onError(e.message ?: e.toString())
                return@launch
            }
            callback.onSuccess(result)
        }
    }
}
