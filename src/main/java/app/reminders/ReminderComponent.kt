/*
 * Builds and owns the reminder runtime: one ReminderStore, created on the first read of store from
 * a local data source and an alarm scheduler that the open factory methods build, plus an action
 * handler and an analytics tracker on request. onReady creates the notification channel.
 * Subclasses can override any open factory, and overrides used by the store take effect when the
 * store is first built.
 */
package app.reminders

import android.content.Context
import android.os.Build
import app.analytics.AnalyticsComponent
import app.component.Payload
import app.component.shortcut.AppInfoProvider
import app.component.shortcut.ProductManager
import app.extensions.get
import app.reminders.integration.ActionHandler
import app.reminders.integration.config.DefaultReminderConfig
import app.reminders.integration.config.ReminderConfig
import com.pritelor.reminders.feature.data.local.LocalDataReminderSource
import com.pritelor.reminders.feature.data.local.ReminderDao
import com.pritelor.reminders.feature.data.local.RemindersTable
import com.pritelor.reminders.feature.data.local.ReminderDatabaseObservable
import com.pritelor.reminders.feature.data.local.ReminderUserDataObservable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import java.time.Instant
import reminders.analytics.AnalyticsTracker
import reminders.scheduling.NotificationHelper
import reminders.scheduling.ReminderScheduler
import reminders.scheduling.Scheduler
import reminders.semantics.DefaultReminderSemantics
import reminders.semantics.ReminderSemantics
import reminders.store.ReminderStore

/**
 * [Reminder Component][ReminderComponent]
 * Top level, component entry point for reminders functionality
 * @param context [Context]
 * @param product [ProductManager] used to look up other components
 */
open class ReminderComponent(private val context: Context, private val product: ProductManager) : Payload {

    /**
     * Get a new [ActionHandler]
     * @return [ActionHandler]
     */
    open fun createActionHandler(): ActionHandler = ActionHandler(context, component = this)

    /**
     * Get the lazily created instance of the [ReminderStore]
     * @return [ReminderStore]
     */
    open val store: ReminderStore get() {
        return resolveStore()
    }


    /**
     * [Lazy] [ReminderStore] instance
     */
    private val lazyStore = lazy {
        // Kotlin's lazy is synchronized by default, so concurrent first reads still build one
        // store; the SupervisorJob keeps one failed child coroutine from cancelling the rest of
        // the scope.
        ReminderStore(
                createLocalDataSource(),
                createAlarmScheduler(),
                CoroutineScope(Dispatchers.Default + SupervisorJob())
        )
    }

    open fun createAlarmScheduler(): Scheduler {
        // createStorage and createRepository are called anew here, so the scheduler gets a
        // different config instance from the one given to the local data source.
        return ReminderScheduler(context, createStorage(), createRepository(), product[AppInfoProvider::class])
    }

    /**
     * Create a [AnalyticsTracker]
     * @return [AnalyticsTracker]
     */
    open fun createAnalyticsTracker(): AnalyticsTracker = AnalyticsTracker(
        store,
        product[AnalyticsComponent::class].analyticsTrackUseCase
    )

    open fun createRepository(): ReminderSemantics = DefaultReminderSemantics()

    open fun createLocalDataSource(): ReminderDao {
        // Both observables run on the io scheduler and use replay(1).refCount(), so concurrent
        // subscribers share one upstream subscription and a late subscriber receives the latest
        // value at once.
        return LocalDataReminderSource(
            ReminderUserDataObservable()
                    .subscribeOn(Schedulers.io())
                    .map {
                        // This runs once per upstream emission rather than once per subscriber,
                        // because the map sits before the shared replay.
                        it.addTable(RemindersTable)
                        it.database
                    }
                    .replay(1)
                    .refCount(),
            ReminderDatabaseObservable()
                    .subscribeOn(Schedulers.io())
                    .replay(1)
                    .refCount(),
            createStorage(),
            { Instant.now() }
        )
    }

    /**
     * Deferred initialization for reminder components
     *
     * Create default notification channel
     */
    override fun onReady() {

        //Create default notification channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // Notification channels exist only from API 26 (O), which is why the version check
            // above is needed.
            val channelId = "com.pritelor.reminders"
            val channelName = context.getString(R.string.reminders_channel_name)
            val channelDescription = context.getString(R.string.reminders_channel_description)
            NotificationHelper.createChannel(context, channelId, channelName, channelDescription)
        }
    }

    open fun createStorage(): ReminderConfig = DefaultReminderConfig()

    private fun resolveStore(): ReminderStore {
        // The first read runs the lazy initializer, and later reads return the cached store.
        return lazyStore.value
    }
}
