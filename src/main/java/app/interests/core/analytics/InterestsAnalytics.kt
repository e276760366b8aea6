/*
 * Forwards each update the interactor emits to the tracker until the returned job is cancelled.
 */
package app.interests.core.analytics

import app.analytics.AnalyticsTrackUseCase
import app.interests.core.AnalyticsTracker
import app.interests.core.data.InterestsInteractor
import kotlinx.coroutines.Job

/** Tracks every interest change of [interactor]. */
open class InterestsAnalytics(
    private val tracker: AnalyticsTracker,
    private val interactor: InterestsInteractor,
    private val trackUseCase: AnalyticsTrackUseCase
) {
    /**
     * Only changes emitted after start are tracked, because the interactor's updates flow has no
     * replay.
     */
    open fun start(): Job = interactor.onUpdate { tracker.track(trackUseCase, it) }
}
