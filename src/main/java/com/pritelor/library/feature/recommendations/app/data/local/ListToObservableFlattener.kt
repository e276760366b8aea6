/*
 * Turns a recommendation list into an Observable emitting each element in order;
 * mergeRecommendations uses it to flatten the stored batch into single items.
 */
package com.pritelor.library.feature.recommendations.app.data.local

import app.recommendations.repository.Recommendation
import io.reactivex.functions.Function
import io.reactivex.Observable
import io.reactivex.ObservableSource

internal object ListToObservableFlattener : Function<List<Recommendation>, ObservableSource<out Recommendation>> {
    override fun apply(t: List<Recommendation>): ObservableSource<out Recommendation> {
        return Observable.fromIterable(t)
    }
}
