/*
 * Emits the current zoned time through a callbackFlow: once when collection starts, then each time
 * the system broadcasts a minute tick, a clock change or a time zone change.
 */
package app.greeting.today

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import java.time.ZonedDateTime
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/** The current time, emitted at once and again at each minute tick and clock or time zone change. */
open class CurrentTimeFlow(private val context: Context) {
    /**
     * Read afresh on each access, so each emission carries the time of that moment.
     */
    val value: ZonedDateTime
        get() = ZonedDateTime.now()

    open fun currentTimeTicks(): Flow<ZonedDateTime> = callbackFlow {
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // trySend drops the value instead of suspending when the channel buffer is full.
                trySend(value)
            }
        }
        val filter = IntentFilter(Intent.ACTION_TIME_TICK).apply {
            addAction(Intent.ACTION_TIME_CHANGED)
            addAction(Intent.ACTION_TIMEZONE_CHANGED)
        }
        context.registerReceiver(receiver, filter)
        trySend(value)
        // The receiver stays registered until the collector stops, and then awaitClose unregisters
        // it.
        awaitClose { context.unregisterReceiver(receiver) }
    }

    /**
     * Returns the same stream as currentTimeTicks; subclasses may override either one.
     */
    open fun currentTime(): Flow<ZonedDateTime> = currentTimeTicks()
}
