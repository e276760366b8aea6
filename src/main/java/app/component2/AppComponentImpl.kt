package app.component2

import android.content.Context
import app.component.Payload
import app.component.shortcut.AppInfoProvider
import app.component.shortcut.PrefsProvider
import app.component.shortcut.Product
import app.config.databaseCheckMinDelaySeconds
import app.database.data.DatabaseLegacyMigration
import app.database.data.DatabaseService
import app.database.domain.CleanupConfig
import app.database.domain.DatabaseCleanupUseCase
import app.database.domain.DatabaseLocaleChangeUseCase
import app.database.domain.DatabaseStore
import app.database.domain.DatabaseUpdateUseCase
import app.net.http.interceptor.ApiHttpClient
import app.network.access.NetworkAccess
import app.preferences.PreferenceProvider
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
import com.selbero.azimov.api.EbApiEndpoint
import com.selbero.azimov.model.ModelCache
import com.selbero.azimov.model.PrefsGlobal
import com.selbero.azimov.services.AttendeeApi
import okhttp3.OkHttpClient
import java.io.File
import java.time.Duration
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.c1
import kotlinx.coroutines.m0
import kotlinx.coroutines.n0
import kotlinx.coroutines.o2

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
            it.withEventbaseHeaders(product.getAppComponent(AppInfoProvider::class.java))
            it.withAuthenticator()
            it.withHttpsUpgrade()
            it.withCache(context)
        }.toHttpBuilder().also {
            it.connectTimeout(Duration.ofMinutes(1))
        }
    }

    // Database  Components

    private val scheduleDatabase by lazy {
        // Each holder builds its own scope, so the database managers never share one.
        val scope: m0 = n0.a(o2.b() + c1.b())

        ScheduleDatabaseManager(
            scope = scope,
            databaseDir = File(ModelCache.getFilesDirectory(context)),
            assetHelper = product.getAppComponent(AppInfoProvider::class.java),
        )
    }

    private val attendeeDatabase by lazy {
        val scope: m0 = n0.a(o2.b() + c1.b())
        // This shares the files directory with the schedule database, and its password is kept in
        // preferences.
        AttendeeDatabaseManager(
            scope = scope,
            databaseDir = File(ModelCache.getFilesDirectory(context)),
            appInfoProvider = product.getAppComponent(AppInfoProvider::class.java),
            passwordStorage = PreferencePasswordStorage(context),
        )
    }

    // Services

    private val scheduleService: DatabaseService by lazy {
        // Because this is lazy, the HTTP builder is only set up once a service is first used.
        ScheduleDatabaseService(
            baseUrl = EbApiEndpoint.getBaseUrl(),
            client = httpBuilder.build(),
        )
    }

    private val attendeeService: DatabaseService by lazy {
        AttendeeDatabaseService(
            context = context,
            userManager = product.getAppComponent(UserManager::class.java),
            baseUrl = EbApiEndpoint.getBaseUrl(),
            client = httpBuilder.build(),
        )
    }

    // Sync Managers

    private val scheduleSyncManagerInternal by lazy {
        // Time comes from a provider, so it is read at each use rather than fixed here.
        DatabaseUpdateUseCase(
            scope = n0.a(o2.b() + c1.b()),
            database = scheduleDatabase,
            service = scheduleService,
            networkAccess = NetworkAccess(context),
            cachePolicy = createCachePolicy(),
            currentTimeProvider = { System.currentTimeMillis() },
        )
    }
    /**
     * This is backed by a lazy, so every caller gets the same instance.
     */
    val scheduleSyncManager: DatabaseUpdateUseCase get() = scheduleSyncManagerInternal

    /**
     * Unlike the sync managers, a new store wraps the shared database on every access.
     */
    val createScheduleStore: DatabaseStore
        get() = ScheduleDatabaseAccessUseCase(
            scheduleDatabase
        )
    val createAttendeeStore: DatabaseStore get() = AttendeeDatabaseAccessUseCase(attendeeDatabase)

    private val syncManagerInternal by lazy {
        // The arguments are positional, so their order must follow DatabaseUpdateUseCase's
        // parameters, as in the named schedule version.
        DatabaseUpdateUseCase(
            n0.a(o2.b() + c1.b()),
            attendeeDatabase,
            attendeeService,
            NetworkAccess(context),
            createCachePolicy(),
            { System.currentTimeMillis() },
        )
    }
    val syncManager: DatabaseUpdateUseCase get() = syncManagerInternal

    /**
     * Each call makes a new repository, but it shares the attendee database and syncManager.
     */
    fun createAttendeeRepository() = AttendeeDatabaseSyncUseCase(
        attendeeDatabase = attendeeDatabase,
        documentFetcher = syncManager,
        appInfoProvider = product.getAppComponent(AppInfoProvider::class.java),
        massMessageEnabledChecker = {
            AttendeeApi.getInstance().isAttendeeListEnabled
        }
    )

    private fun createScheduleLoader() = AssetDatabaseCopier(
        assets = context.assets,
        store = scheduleDatabase,
    )

    /**
     * This is open for subclasses, and each caller gets its own instance. A delay of 60 seconds
     * gives a 60,000 ms check interval, and retention is 7 days.
     */
    open fun createCachePolicy(): CleanupConfig = object : CleanupConfig {
        override val retentionPeriod: Duration get() = Duration.ofDays(7)
        override val checkIntervalMillis: Long
            get() {
                return TimeUnit.SECONDS.toMillis(databaseCheckMinDelaySeconds)
            }
    }

    /**
     * Only the schedule database is cleaned here.
     */
    fun createSyncWorker(): DatabaseCleanupUseCase = DatabaseCleanupUseCase(
        syncScope = n0.a(o2.b() + c1.b()),
        database = scheduleDatabase,
        appInfo = product.getAppComponent(AppInfoProvider::class.java),
        cacheTask = createCachePolicy(),
        currentTimeProvider = { System.currentTimeMillis() },
    )

    /**
     * Because this is lazy, every schedule repository reuses one migration over both databases.
     */
    private val dataSyncService by lazy {
        DatabaseLegacyMigration(
            context = context,
            preferenceProvider = product.getAppComponent(PreferenceProvider::class.java),
            appInfoProvider = product.getAppComponent(AppInfoProvider::class.java),
            androidInfoProvider = PrefsProvider(),
            scheduleDatabase = scheduleDatabase,
            attendeeDatabase = attendeeDatabase,
        )
    }

    fun createPrefsRepository() = DatabaseLocaleChangeUseCase(
        syncScope = n0.a(o2.b() + c1.b()),
        prefs = PrefsGlobal.getInstance(),
        databaseManager = scheduleDatabase,
        documentFetcher = scheduleSyncManager,
    )

    /**
     * Each call makes a new copier, while the managers, migration and sync manager are shared.
     */
    fun createScheduleRepository() = ScheduleDatabaseStartupUseCase(
        databaseManager = scheduleDatabase,
        legacyMigration = dataSyncService,
        assetCopier = createScheduleLoader(),
        documentFetcher = scheduleSyncManager,
    )
}
