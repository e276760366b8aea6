package app.analytics

import android.content.Context
import app.component.PayloadTask

/**
 * Starts the analytics; a lazy initializer, so it runs once the terms of use are accepted.
 */
open class AnalyticsInitializer(private val context: Context) : PayloadTask<AnalyticsComponent>() {
    override fun handle(payload: AnalyticsComponent) {
        payload.start()
    }
}
