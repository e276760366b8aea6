package com.pritelor.library.feature.recommendations.app.data.local

import app.recommendations.repository.Recommendation
import g.a.h0.h_2
import g.a.r
import g.a.v

/**
 * Used by mergeRecommendations on each list returned by replaceRecommendations.
 */
internal object ListToObservableFlattener : h_2<List<Recommendation>, v<out Recommendation>> {
    override fun apply(t: List<Recommendation>): v<out Recommendation> {
        return r.f0(t)
    }
}
