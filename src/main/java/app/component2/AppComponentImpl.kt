/*
 * Builds and wires the app's two local databases, schedule and attendee, with their network
 * services, update use cases and the factories that wrap them. Lazy properties each hold one
 * shared instance, created on first read, so one manager, one service and one update use case
 * exist per database. The create methods return a new object on each call, but each reuses those
 * shared instances. Data flows from a service, which fetches over a client built from the shared
 * HTTP builder, into an update use case that pairs it with a manager. Repository, locale and
 * startup use cases then wrap that update use case.
 */
package app.component2

import android.content.Context
import app.component.Payload
import app.component.shortcut.AppInfoProvider
import app.component.shortcut.PrefsProvider
import app.component.shortcut.Product
import app.config.SettingsKt
import app.database.data.DatabaseLegacyMigration
import app.database.data.DatabaseService
import app.database.domain.CleanupConfig
import app.database.domain.DatabaseCleanupUseCase
import app.database.domain.DatabaseLocaleChangeUseCase
import app.database.domain.DatabaseStore
import app.database.domain.DatabaseUpdateUseCase
import app.net.http.interceptor.ApiHttpClient
import app.network.access.NetworkAccess
import app.component.preferences.PreferenceProvider
import app.extensions.getAppComponent
import com.pritelor.core.user.UserManager
import com.pritelor.database.attendee.AttendeeDatabaseAccessUseCase
import com.pritelor.database.attendee.AttendeeDatabaseManager
import com.pritelor.database.attendee.AttendeeDatabaseService
import com.pritelor.database.attendee.AttendeeDatabaseSyncUseCase
import com.pritelor.database.attendee.PreferencePasswordStorage
import com.pritelor.database.schedule.AssetDatabaseCopier
import com.pritelor.database.schedule.ScheduleDatabaseAccessUseCase
import com.pritelor.database.schedule.ScheduleDatabaseManager
import com.pritelor.database.schedule.ScheduleDatabaseService
import com.pritelor.database.schedule.ScheduleDatabaseStartupUseCase
import com.selbero.azimov.api.ApiEndpoint
import com.selbero.azimov.model.ModelCache
import com.selbero.azimov.model.GlobalPreferences
import com.selbero.azimov.services.AttendeeApi
import okhttp3.OkHttpClient
import java.io.File
import java.time.Duration
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * Creates the core database services of the application
 */
open class AppComponentImpl(
    private val context: Context,
    private val product: Product,
) : Payload {

    // HTTP client components

    private val httpBuilder: OkHttpClient.Builder by lazy {
        // Both services call build() on this one builder, so these headers, authenticator, HTTPS
        // upgrade and cache apply to each client.
        ApiHttpClient.ClientBuilder().also {
            // Each component is looked up from the product only when the builder is first read,
            // which happens when the first service is created.
            it.withInfoHeaders(product.getAppComponent(AppInfoProvider::class.java))
            it.withTokenAuthenticator(product.getAppComponent(UserManager::class.java))
            it.withHttpsUpgrade()
            it.withCache(context)
        }.prepareBuilder().also {
            // The timeout is set on the builder that prepareBuilder returns, so every client later
            // built from it uses a one-minute connect timeout.
            it.connectTimeout(Duration.ofMinutes(1))
        }
    }

    // Database  Components

    private val scheduleDatabase by lazy {
        // Each manager gets its own scope. SupervisorJob keeps one failing child coroutine from
        // cancelling the others in that scope, and Dispatchers.IO suits blocking disk work.
        val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

        // Both database managers are given the same files directory as their appFolder.
        ScheduleDatabaseManager(
            scope = scope,
            appFolder = File(ModelCache.getFilesDirectory(context)),
            appInfoProvider = product.getAppComponent(AppInfoProvider::class.java),
        )
    }

    private val attendeeDatabase by lazy {
        val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        // Unlike the schedule manager, the attendee manager also takes a preference-backed
        // password storage.
        AttendeeDatabaseManager(
            scope = scope,
            appFolder = File(ModelCache.getFilesDirectory(context)),
            appInfoProvider = product.getAppComponent(AppInfoProvider::class.java),
            passwordStorage = PreferencePasswordStorage(context),
        )
    }

    // Services

    private val scheduleService: DatabaseService by lazy {
        // The base URL is read once, when this service is first needed, and is then kept for the
        // life of this component.
        ScheduleDatabaseService(
            baseUrl = ApiEndpoint.getBaseUrl(),
            okHttpClient = httpBuilder.build(),
        )
    }

    private val attendeeService: DatabaseService by lazy {
        AttendeeDatabaseService(
            context = context,
            userManager = product.getAppComponent(UserManager::class.java),
            baseUrl = ApiEndpoint.getBaseUrl(),
            okHttpClient = httpBuilder.build(),
        )
    }

    // Sync Managers

    private val scheduleSyncManagerInternal by lazy {
        // The clock is passed in as a lambda, so each call reads the current time instead of using
        // a value fixed at construction.
        DatabaseUpdateUseCase(
            scope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
            databaseManager = scheduleDatabase,
            databaseService = scheduleService,
            networkAccess = NetworkAccess(context),
            config = createCachePolicy(),
            now = { System.currentTimeMillis() },
        )
    }
    /**
     * Reading this creates the whole chain on first access: the schedule manager, the schedule
     * service and the HTTP builder.
     */
    val scheduleSyncManager: DatabaseUpdateUseCase get() = scheduleSyncManagerInternal

    /**
     * Each call returns a new access use case, but every one of them wraps the same shared
     * schedule manager.
     */
    fun createScheduleStore(): DatabaseStore = ScheduleDatabaseAccessUseCase(
            scheduleDatabase
        )
    fun createAttendeeStore(): DatabaseStore = AttendeeDatabaseAccessUseCase(attendeeDatabase)

    private val syncManagerInternal by lazy {
        // The arguments are positional but follow the same order as the named schedule use case
        // above: scope, manager, service, network access, config and clock.
        DatabaseUpdateUseCase(
            CoroutineScope(SupervisorJob() + Dispatchers.IO),
            attendeeDatabase,
            attendeeService,
            NetworkAccess(context),
            createCachePolicy(),
            { System.currentTimeMillis() },
        )
    }
    val syncManager: DatabaseUpdateUseCase get() = syncManagerInternal

    /**
     * hasAttendeeListPermission is a lambda, so the flag is read on each call rather than once,
     * when the repository is built.
     */
    fun createAttendeeRepository() = AttendeeDatabaseSyncUseCase(
        databaseManager = attendeeDatabase,
        databaseUpdateUseCase = syncManager,
        appInfoProvider = product.getAppComponent(AppInfoProvider::class.java),
        hasAttendeeListPermission = {
            AttendeeApi.getInstance().isAttendeeListEnabled
        }
    )

    /**
     * This is private and used only by createScheduleRepository, so each repository gets its own
     * copier over the shared schedule manager.
     */
    private fun createScheduleLoader() = AssetDatabaseCopier(
        assetManager = context.assets,
        databaseManager = scheduleDatabase,
    )

    /**
     * Returns a new policy on each call and is open so a subclass can replace it. Both update use
     * cases and the cleanup use case take their config from it.
     */
    open fun createCachePolicy(): CleanupConfig = object : CleanupConfig {
        override val retentionPeriod: Duration get() = Duration.ofDays(7)
        // The getter reads the setting again on every access, so a changed setting applies without
        // rebuilding the use cases. For example, 300 seconds becomes 300000 milliseconds.
        override val checkIntervalMillis: Long
            get() {
                return TimeUnit.SECONDS.toMillis(SettingsKt.getDatabaseCheckMinDelaySeconds().toLong())
            }
    }

    /**
     * This builds a cleanup use case that runs only on the schedule database, with a new scope on
     * each call.
     */
    fun createSyncWorker(): DatabaseCleanupUseCase = DatabaseCleanupUseCase(
        scope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
        databaseManager = scheduleDatabase,
        appInfoProvider = product.getAppComponent(AppInfoProvider::class.java),
        config = createCachePolicy(),
        now = { System.currentTimeMillis() },
    )

    /**
     * The migration is one lazy shared instance. Reading it forces both database managers to be
     * created.
     */
    private val dataSyncService by lazy {
        DatabaseLegacyMigration(
            context = context,
            secureStorage = product.getAppComponent(PreferenceProvider::class.java),
            appInfoProvider = product.getAppComponent(AppInfoProvider::class.java),
            preferenceHelper = PrefsProvider(),
            scheduleDatabaseManager = scheduleDatabase,
            attendeeDatabaseManager = attendeeDatabase,
        )
    }

    /**
     * Each call creates a new scope, but every use case it returns shares the single schedule
     * update use case.
     */
    fun createPrefsRepository() = DatabaseLocaleChangeUseCase(
        scope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
        globalPref = GlobalPreferences.getInstance(),
        databaseManager = scheduleDatabase,
        databaseUpdateUseCase = scheduleSyncManager,
    )

    /**
     * Combines the shared migration, a fresh asset copier and the shared schedule update use case
     * around the schedule manager.
     */
    fun createScheduleRepository() = ScheduleDatabaseStartupUseCase(
        databaseManager = scheduleDatabase,
        migration = dataSyncService,
        databaseAssetUseCase = createScheduleLoader(),
        databaseUpdateUseCase = scheduleSyncManager,
    )
}
