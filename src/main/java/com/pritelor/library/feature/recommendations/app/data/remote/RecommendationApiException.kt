/*
 * Unchecked error carrying an API failure message, constructible only within this module.
 */
package com.pritelor.library.feature.recommendations.app.data.remote

class RecommendationApiException internal constructor(message: String) : RuntimeException(message)
