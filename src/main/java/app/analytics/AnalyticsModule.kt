package app.analytics

import android.content.Context
import app.analytics.tracking.EventSink
import app.component.shortcut.PrefsProvider
import app.component.shortcut.ProductManager
import com.selbero.azimov.agenda.LogUtil

/**
 * Logs the tracked events. Events tracked before [start] (the lazy initializer, run once the terms
 * are accepted) wait in memory and are logged then.
 */
open class AnalyticsModule(
    private val context: Context,
    private val product: ProductManager,
    private val prefs: PrefsProvider
) : AnalyticsComponent, AnalyticsTrackUseCase {

    private val pending = mutableListOf<EventSink>()
    private var started = false

    override val analyticsTrackUseCase: AnalyticsTrackUseCase
        get() = this

    override fun <T> track(event: T, mapper: (T) -> EventSink) {
        val sink = mapper(event)
        synchronized(pending) {
            if (!started) {
                pending.add(sink)
                return
            }
        }
        log(sink)
    }

    override fun start() {
        val events = synchronized(pending) {
            started = true
            pending.toList().also { pending.clear() }
        }
        events.forEach(::log)
    }

    private fun log(sink: EventSink) {
        LogUtil.logInfo("Analytics", sink.name + " " + sink.parameters)
    }
}
