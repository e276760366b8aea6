package com.pritelor.library.feature.recommendations.app.data.remote

/**
 * One server's recommendations, registered in a [RecommendationRegistry] under its source key.
 * [fetch] answers through the [Callback], on any thread.
 */
interface RecommendationApi<T> {

    /** Whether this API can fetch recommendations for these items. */
    fun canHandle(items: List<T>?): Boolean

    fun fetch(items: List<T>?, callback: Callback)

    interface Callback {
        fun onError(message: String)

        fun onSuccess(list: List<Recommendation>?)
    }
}
