/*
 * Wires the interests feature together for the component system. Every open property builds a new
 * instance on each read, so analyticsComponent gets its own tracker and interactor, and each
 * interactor gets a fresh data source and a fresh IO coroutine scope. The data source joins two
 * reminder observables with the context, a config supplier, a store factory and app info taken
 * from the product manager. A subclass can override any open property to swap an implementation;
 * onReady does nothing.
 */
package app.interests

import android.content.Context
import app.analytics.AnalyticsComponent
import app.component.Payload
import app.extensions.get
import app.component.shortcut.AppInfoProvider
import app.component.shortcut.ProductManager
import app.payload.store.FavoriteStore
import app.interests.actions.InterestsActions
import app.interests.actions.text.DetailsTextFormatter
import app.interests.core.AnalyticsTracker
import app.interests.core.analytics.InterestsAnalytics
import app.interests.core.data.InterestsInteractor
import app.interests.data.InterestsSource
import app.interests.data.LegacyInterestsSource
import com.pritelor.reminders.feature.data.local.ReminderDatabaseObservable
import app.interests.core.data.ScheduleSource
import app.interests.core.data.ScheduleSourceImpl
import com.pritelor.reminders.feature.data.local.ReminderUserDataObservable
import com.selbero.azimov.model.favorite.FavConfig
import com.selbero.azimov.model.userdata.DatabaseHolder
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import net.sqlcipher.database.SQLiteDatabase

/**
 * Defines the interests component.
 */
open class InterestsComponent(private val context: Context,
                              private val product: ProductManager) : Payload {

    open val actions: InterestsActions
        get() = InterestsActions(context, this)

    /**
     * The track use case is taken from the AnalyticsComponent held by the product manager.
     */
    open val analyticsComponent: InterestsAnalytics
        get() = InterestsAnalytics(
                analyticsTracker,
                interestsInteractor,
                product[AnalyticsComponent::class].analyticsTrackUseCase
        )

    open val analyticsTracker: AnalyticsTracker
        get() = AnalyticsTracker()


    open val scheduleSource: ScheduleSource
        get() = ScheduleSourceImpl()

    /**
     * Job(null) has no parent, so nothing outside cancels this scope. Because it is a plain Job,
     * one failed child coroutine cancels the whole scope.
     */
    open val interestsInteractor: InterestsInteractor
        get() = InterestsInteractor(scheduleSource, interestsDataSource, CoroutineScope(Dispatchers.IO + Job(null)))

    open val interestsDataSource: InterestsSource
        get() {
            // The database is observed on the IO scheduler and mapped to its SQLiteDatabase.
            // replay(1).refCount() shares one upstream subscription and hands the latest value to
            // late subscribers; the upstream is disposed once the last subscriber leaves.
            val userDataSource = ReminderUserDataObservable()
                    .observeOn(Schedulers.io())
                    .map(mapper)
                    .replay(1)
                    .refCount()

            val scheduleDataSource = ReminderDatabaseObservable()
                    .observeOn(Schedulers.io())
                    .replay(1)
                    .refCount()
            // The config and store objects are passed as functions, so the source calls them
            // whenever it needs a FavConfig or a FavoriteStore.
            return LegacyInterestsSource(
                    context,
                    FavConfigInstanceRef,
                    ActionsCacheFactory,
                    product[AppInfoProvider::class],
                    userDataSource, scheduleDataSource
            )
        }

    /**
     * A named object, so one function instance serves every map call.
     */
    object mapper : (DatabaseHolder) -> SQLiteDatabase {
        override fun invoke(holder: DatabaseHolder) = holder.database
    }

    val formatter: DetailsTextFormatter
        get() {
            return InterestsTextFormatter()
        }

    override fun onReady() {
    }

    /**
     * Each call creates a new FavoriteStore; nothing here caches it.
     */
    object ActionsCacheFactory : () -> FavoriteStore {
        override fun invoke(): FavoriteStore {
            return FavoriteStore()
        }
    }

    /**
     * Each call asks FavConfig.getInstance again instead of holding a reference.
     */
    object FavConfigInstanceRef : () -> FavConfig {
        override fun invoke(): FavConfig {
            return FavConfig.getInstance()
        }
    }

    class InterestsTextFormatter : DetailsTextFormatter {}
}
