package app.database.domain

import android.content.ComponentCallbacks
import android.content.res.Configuration
import app.database.data.DatabaseManager
import com.selbero.azimov.contracts.AppPreferences
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

/**
 * Use case responsible for observing locale changes during the
 * application lifecycle and updating the database accordingly.
 *
 * On locale change, cleans up all previous databases
 * and re-initiates the current database download.
 */
class DatabaseLocaleChangeUseCase(
    private val scope: CoroutineScope,
    private val globalPref: AppPreferences,
    private val databaseManager: DatabaseManager,
    private val databaseUpdateUseCase: DatabaseUpdateUseCase
) : ComponentCallbacks {

    /**
     * Checks the locale once at creation, so a change made while the app was not running is
     * caught.
     */
    init {
        // Initial state
        val lang = Locale.getDefault().language
        updateLocale(lang)
    }

    private fun updateLocale(currentLocale: String) {
        // A null value means this is the first run, so the locale is stored without reloading.
        val previousLocale = globalPref.getString("com.pritelor.database.locale", null)
        if (previousLocale == null) {
            globalPref.putString("com.pritelor.database.locale", currentLocale)
            return
        }

        if (currentLocale != previousLocale) {
            // The reload runs asynchronously, so the new locale is stored before it finishes.
            reloadDatabases()
            globalPref.putString("com.pritelor.database.locale", currentLocale)
        }
    }

    /**
     * Deletes all databases and fetches the current one again.
     */
    private fun reloadDatabases(): Job = scope.launch {
        // The name is read before removeAll. With no current database, everything is removed and
        // nothing is fetched again.
        val appName = databaseManager.currentDatabase()?.databaseName
        databaseManager.removeAll()
        if (appName == null) {
            return@launch
        }
        // Fetch current database asynchronously
        val request = DatabaseUpdateUseCase.Request(
            group = appName,
            forceCheck = true
        )
        // Collecting drives the update to completion; emitted values are ignored. The update
        // writes the new copy but opens it only for a current database, so it is opened here.
        databaseUpdateUseCase.updateDatabase(request).collect { }
        databaseManager.open(appName)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // Uses the first, primary locale of the new configuration.
        val lang = newConfig.locales[0].language
        updateLocale(lang)
    }

    override fun onLowMemory() {
        // No-op
    }
}
