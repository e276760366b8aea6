package app.core.analytics.tracking

import com.pritelor.core.user.UserAccount2

/** A tracked screen view. */
interface AnalyticsScreen

/** A tracked analytics session. */
interface AnalyticsSession

/** A tracked analytics event. */
interface AnalyticsEvent

/**
 * Receives what analytics tracks (user, session, screens, events) and is told when analytics is
 * turned on or off.
 */
interface AnalyticsListener {
    fun enableAnalytics()
    fun disableAnalytics()
    fun onUserChanged(user: UserAccount2?)
    fun onSessionChanged(session: AnalyticsSession?)
    fun onScreen(screen: AnalyticsScreen)
    fun onEvent(event: AnalyticsEvent)
    fun reset()
}
