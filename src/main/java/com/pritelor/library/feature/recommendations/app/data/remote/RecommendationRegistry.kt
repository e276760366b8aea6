package com.pritelor.library.feature.recommendations.app.data.remote

import app.recommendations.repository.RecommendationObjectType
import io.reactivex.Maybe

/**
 * Routes recommendation fetches to an API chosen by a source key. The default implementation keeps
 * the first API registered per key and ignores later ones.
 */
interface RecommendationRegistry {
    /**
     * Should fetch a list of [Recommendation]s using the given [RecommendationApi]
     * identified by this [String] registered key.
     *
     * @return a [Maybe] wrapping the asynchronous API call.
     *
     * @see RecommendationApi
     */
    fun fetchRecommendations(
        source: String,
        items: List<RecommendationObjectType>?
    ): Maybe<List<Recommendation>>

    /**
     * Return the [RecommendationApi] in charge of handling API calls identified
     * by this [String] registered key.
     */
    fun getApi(source: String): RecommendationApi<*>?

    /**
     * Register a new [RecommendationApi] in charge of making the API calls,
     * identified by this [source]
     */
    fun registerApi(source: String, api: RecommendationApi<*>)
}
