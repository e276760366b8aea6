/*
 * Keeps a map from source key to RecommendationApi and turns a callback-style fetch into an RxJava
 * Maybe. The work is deferred, so the API lookup and the call happen only on subscribe. The
 * callback handler maps success and error onto the emitter.
 */
package com.pritelor.library.feature.recommendations.app.data.remote

import app.recommendations.repository.RecommendationObjectType
import io.reactivex.Maybe
import io.reactivex.MaybeEmitter
import io.reactivex.MaybeOnSubscribe
import io.reactivex.MaybeSource
import java.util.HashMap
import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit

class DefaultRecommendationRegistry : RecommendationRegistry {

    private val apis: MutableMap<String, RecommendationApi<*>> = HashMap()

    override fun fetchRecommendations(
        source: String,
        list: List<RecommendationObjectType>?
    ): Maybe<List<Recommendation>> {
        // Each subscription runs a fresh lookup. If neither callback arrives within 30 seconds,
        // the Maybe fails with a TimeoutException.
        return Maybe.defer(RecommendationFetchTask(source, list))
            .timeout(30, TimeUnit.SECONDS)
    }

    override fun getApi(source: String): RecommendationApi<*>? {
        return apis[source]
    }

    override fun registerApi(source: String, api: RecommendationApi<*>) {
        // The first API registered for a key is kept, and later registrations for the same key are
        // ignored.
        if (!apis.containsKey(source)) {
            apis[source] = api
        }
    }

    private inner class RecommendationFetchTask(
        private val source: String,
        private val list: List<RecommendationObjectType>?
    ) : Callable<MaybeSource<List<Recommendation>>> {

        override fun call(): MaybeSource<List<Recommendation>> {
            return Maybe.create(FetchSubscriber())
        }

        private inner class FetchSubscriber : MaybeOnSubscribe<List<Recommendation>> {

            @Suppress("UNCHECKED_CAST")
            override fun subscribe(emitter: MaybeEmitter<List<Recommendation>>) {

                val api = getApi(source) as? RecommendationApi<RecommendationObjectType>
                // An unknown source, or an API that declines the list, yields an empty completion
                // rather than an error.
                if (api != null && api.canHandle(list)) {
                    api.fetch(list, ApiCallbackHandler(emitter))
                } else {
                    emitter.onComplete()
                }
            }

            private inner class ApiCallbackHandler(private val emitter: MaybeEmitter<List<Recommendation>>) :
                RecommendationApi.Callback {

                override fun onError(message: String) {
                    // Skipping a disposed emitter stops late callbacks, such as one arriving after
                    // the timeout, from signalling again.
                    if (!emitter.isDisposed) {
                        emitter.onError(RecommendationApiException(message))
                    }
                }

                override fun onSuccess(list: List<Recommendation>?) {
                    if (!emitter.isDisposed) {
                        // A null result still succeeds, with an empty list, so only a missing or
                        // declining API ends empty.
                        emitter.onSuccess(list ?: emptyList())
                    }
                }
            }
        }
    }
}
