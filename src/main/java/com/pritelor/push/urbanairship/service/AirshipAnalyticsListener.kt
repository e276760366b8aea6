/*
 * Lets the app's analytics on/off switch control Airship's own analytics collection. Only enable
 * and disable do anything; user, session, screen, event and reset callbacks are empty, so no
 * tracking data is forwarded to Airship.
 */
package com.pritelor.push.urbanairship.service

import app.core.analytics.tracking.AnalyticsEvent
import app.core.analytics.tracking.AnalyticsListener
import app.core.analytics.tracking.AnalyticsScreen
import app.core.analytics.tracking.AnalyticsSession
import com.pritelor.core.user.UserAccount2
import com.urbanairship.UAirship

/**
 * Analytics listener to control UrbanAirship analytics.
 */
class AirshipAnalyticsListener : AnalyticsListener {

    /**
     * Enables analytics.
     */
    override fun enableAnalytics() {
        // The call waits until Airship has taken off, so toggling before then is applied later
        // rather than lost.
        UAirship.shared {
            it.analytics.setEnabled(true)
        }
    }

    /**
     * Disables analytics.
     */
    override fun disableAnalytics() {
        UAirship.shared {
            it.analytics.setEnabled(false)
        }
    }

    /**
     * Not implemented.
     */
    override fun onUserChanged(user: UserAccount2?) {
    }

    /**
     * Not implemented.
     */
    override fun onSessionChanged(session: AnalyticsSession?) {
    }

    /**
     * Not implemented.
     */
    override fun onScreen(screen: AnalyticsScreen) {
    }

    /**
     * Not implemented.
     */
    override fun onEvent(event: AnalyticsEvent) {
    }

    /**
     * Not implemented.
     */
    override fun reset() {
    }
}
