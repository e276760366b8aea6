/*
 * Wires the recommendation feature together. It owns a single remote registry, a lazily built
 * local store and repository, and two BehaviorSubjects that carry the current user database and
 * preferences to them. onReady registers with the main-thread bus, loads the database off the main
 * thread and publishes preferences. Login and logout repeat that refresh, and a full attendee sync
 * starts a listing sync. Each create…UseCase call builds a new use case around the shared
 * repository and registry.
 */
package recommendations.app

import android.annotation.SuppressLint
import app.component.shortcut.Product
import com.squareup.otto.Subscribe
import app.recommendation.sync.DefaultListingRecommendationsUseCase
import app.recommendation.sync.DefaultMatchesUseCase
import app.recommendation.sync.DefaultRemoteRecommendationsUseCase
import app.recommendation.sync.DefaultScheduleUseCase
import app.recommendation.sync.DefaultSyncUseCase
import app.recommendation.sync.RecommendationFetcher
import app.recommendation.sync.RecommendationMapper
import app.recommendation.sync.RecommendationSaver
import app.recommendation.sync.RecommendationUpdater
import app.recommendation.sync.RecommendationsUseCase
import app.recommendation.sync.SyncUseCase
import app.recommendations.repository.RecommendationRepository as DefaultRecommendationRepository
import app.recommendations.repository.RecommendationSource
import com.pritelor.reminders.feature.data.local.ReminderDatabaseObservable
import com.pritelor.library.feature.recommendations.app.data.local.RecommendationLocalStore
import com.pritelor.library.feature.recommendations.app.data.local.RecommendationRepository
import com.pritelor.library.feature.recommendations.app.data.local.RecommendationTable
import com.pritelor.library.feature.recommendations.app.data.remote.DefaultRecommendationRegistry
import com.selbero.azimov.agenda.LogUtil
import com.selbero.azimov.agenda.UiUtils
import com.selbero.azimov.contracts.AppPreferences
import com.selbero.azimov.model.UserPreferences
import com.selbero.azimov.model.mainthread.MainThreadBus
import com.selbero.azimov.model.userdata.DatabaseHolder
import com.selbero.azimov.services.AttendeeApi
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import java.util.Calendar
import net.sqlcipher.database.SQLiteDatabase

open class DefaultRecommendationsAppComponent(private val product: Product) :
    RecommendationsAppComponent {

    private companion object {
        const val TAG = "DefaultRecommendationsAppComponent"
    }

    /**
     * One registry instance is shared by the repository and the remote use case, so any API
     * registered on it is seen by both.
     */
    private val remoteSource = DefaultRecommendationRegistry()
    override fun getRemoteSource(): DefaultRecommendationRegistry = remoteSource

    /**
     * Lazy so that databaseSubject, which is declared further down, is already initialised when
     * this runs. Eager initialisation would read it as null. replay(1).refCount() shares one
     * upstream subscription and hands the last value to late subscribers.
     */
    open val localSource: RecommendationRepository by lazy {
        val scheduleDatabaseSource = ReminderDatabaseObservable()
            .subscribeOn(Schedulers.io())
            .replay(1).refCount()

        RecommendationLocalStore(databaseSubject, scheduleDatabaseSource)
    }

    /**
     * Also lazy, for the same reason: preferenceSubject is declared after this property.
     */
    private val recommendationSource: RecommendationSource by lazy {
        DefaultRecommendationRepository(getRemoteSource(), localSource, preferenceSubject)
    }
    override fun getRepository(): RecommendationSource = recommendationSource

    /**
     * A new instance on each call is harmless because the settings object holds no state.
     */
    override fun getSettings(): RecommendationSettings = DefaultRecommendationSettings()

    /**
     * Starts empty and later holds the latest preferences, which it replays to each new
     * subscriber.
     */
    private val preferenceSubject = BehaviorSubject.create<AppPreferences>()

    private val databaseSubject = BehaviorSubject.create<SQLiteDatabase>()

    @SuppressLint("CheckResult")
    private fun loadUserDatabase() {
        // The emitted database is pushed into databaseSubject on the io scheduler. On error the
        // failure is only logged, and the subject keeps its previous value.
        Single.create(UserDatabaseSource)
            .subscribeOn(Schedulers.io())
            .subscribe({
                databaseSubject.onNext(it)
            }, DatabaseErrorLogger)

    }

    override fun onReady() {
        // Registration is posted to the UI thread, so events may only start arriving after onReady
        // returns.
        UiUtils.runOnUiThread { MainThreadBus.register(this) }
        loadUserDatabase()
        preferenceSubject.onNext(UserPreferences.getDefault())
    }

    @Subscribe
    fun onLogin(login: AttendeeApi.LoginEvent) {
        // Logout does the same as login: it republishes the preferences and reloads the database.
        preferenceSubject.onNext(UserPreferences.getDefault())
        loadUserDatabase()
    }

    @Subscribe
    fun onLogout(logout: AttendeeApi.LogoutEvent) {
        preferenceSubject.onNext(UserPreferences.getDefault())
        loadUserDatabase()
    }

    @Subscribe
    fun onSyncAllData(syncAllData: AttendeeApi.AttendeeSyncedEvent) {
        // A new helper is created for each event, and it looks this component up again through
        // Product.
        RecommendationSyncHelper().sync()
    }

    override fun createDownloadUseCase(): SyncUseCase {
        return DefaultSyncUseCase(getRepository(), RecommendationMapper())

    }

    open fun createScheduleUseCase(): RecommendationFetcher {
        return DefaultScheduleUseCase(getSettings(), getRepository(), RecommendationMapper())
    }

    override fun createMatchesUseCase(): RecommendationsUseCase {
        // The Calendar is captured when the use case is created, not each time it runs.
        return DefaultMatchesUseCase(
            createScheduleUseCase(),
            getSettings(),
            preferenceSubject,
            Calendar.getInstance(),
            product.defaultRepository
        )
    }

    override fun createListingUseCase(): RecommendationUpdater {
        return DefaultListingRecommendationsUseCase(
            getSettings(),
            getRepository()
        )
    }

    override fun createRemoteUseCase(): RecommendationSaver {
        return DefaultRemoteRecommendationsUseCase(getRemoteSource())
    }

    private object UserDatabaseSource : SingleOnSubscribe<SQLiteDatabase> {
        override fun subscribe(source: SingleEmitter<SQLiteDatabase>) {
            val holder = DatabaseHolder.getInstance()

            // The recommendation table is added to the holder before the database is emitted, so
            // subscribers receive a database that includes it.
            holder.addTable(RecommendationTable.TABLE)

            source.onSuccess(holder.database)
        }
    }

    private object DatabaseErrorLogger : Consumer<Throwable> {
        override fun accept(throwable: Throwable?) {
            // Only the message is logged, so the stack trace is lost.
            LogUtil.logVerbose(TAG, "newUserDatabase: ${throwable?.message}")
        }
    }
}
