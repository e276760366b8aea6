/*
 * Sets up database-dependent app state once, when handed the app component. On API 25 and above it
 * first creates the shortcut publisher. It then starts two collectors on the coroutine scope, asks
 * the sync worker to clean up databases, and registers the prefs repository for component
 * callbacks. The schedule collector keeps launcher shortcuts and the model cache in step with the
 * current database. The attendee collector posts a change event whenever a new handle appears.
 */
package app.component2

import android.app.Application
import android.os.Build
import app.component.PayloadRunnable
import app.component.shortcut.ShortcutDao
import app.component.shortcut.ShortcutPublisher
import app.database.data.DatabaseHandle
import app.database.domain.DatabaseStore
import com.selbero.azimov.Loader
import com.selbero.azimov.agenda.Database
import com.selbero.azimov.model.mainthread.MainThreadBus
import com.selbero.azimov.model.ModelCache
import com.selbero.azimov.services.AttendeeApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.sqlcipher.database.SQLiteDatabase

/**
 * One-shot startup wiring that observes the database driver and dependent app caches.
 */
class DatabaseLazyInit(
    private val application: Application,
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
) : PayloadRunnable<AppComponentImpl>() {

    /**
     * Assigned only on API 25 and above; updateShortcuts returns early on older versions, so it
     * never reads the field unset there.
     */
    private lateinit var appShortcutManager: ShortcutPublisher

    override fun handle(component: AppComponentImpl) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            this.appShortcutManager = ShortcutPublisher(application, Loader.getMainActivityClass())
        }

        // Both collectors launch asynchronously, so handle returns before any database emission is
        // processed.
        setupLegacy(
            databaseStore = component.createScheduleStore(),
            legacyStore = component.createAttendeeStore(),
        )

        component.createSyncWorker().cleanUpDatabases()

        application.registerComponentCallbacks(component.createPrefsRepository())
    }

    private fun updateShortcuts(database: DatabaseHandle?) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) return
        // Any exception from clearing or publishing is caught and dropped, so the collector keeps
        // receiving later emissions.
        runCatching {
            val fallthroughDb = database?.rawDatabase
            // Shortcuts are cleared when there is no handle, when its raw object is not an
            // SQLCipher SQLiteDatabase, or when its name is empty.
            if (database == null || fallthroughDb !is SQLiteDatabase || database.databaseName.isEmpty()) {
                appShortcutManager.clearShortcuts()
            } else {
                appShortcutManager.publishShortcuts(ShortcutDao(Database(fallthroughDb)))
            }
        }
    }

    private fun setupLegacy(databaseStore: DatabaseStore, legacyStore: DatabaseStore) {
        scope.launch {
            var previous: DatabaseHandle? = null
            databaseStore.observeDatabases().collect { database ->
                updateShortcuts(database)
                if (database != null) {
                    // The flag is true when the name or open mode differs from the last emission;
                    // on the first non-null emission previous is null, so it is true.
                    ModelCache.reloadModel(
                        application,
                        previous?.databaseName != database.databaseName || previous?.openMode != database.openMode,
                    )
                }
                // Null emissions also reset previous, so the next non-null handle compares against
                // null and forces a full reload.
                previous = database
            }
        }

        scope.launch {
            var previous: DatabaseHandle? = null
            legacyStore.observeDatabases().collect { database ->
                if (database != null && database != previous) {
                    // Equality uses the handle's equals; the event is posted on the main
                    // dispatcher.
                    withContext(Dispatchers.Main) {
                        MainThreadBus.post(AttendeeApi.ChangedEvent())
                    }
                }
                // A null emission clears previous, so re-emitting the same handle afterwards posts
                // the event again.
                previous = database
            }
        }
    }
}
