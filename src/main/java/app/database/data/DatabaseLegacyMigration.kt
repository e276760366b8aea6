/*
 * Moves databases left by an older app version into the current schedule and attendee database
 * managers, then deletes the legacy databases directory. run finds a non-empty product id, runs
 * both migrations at once on the IO dispatcher and waits for both. Each migration reads a stored
 * file path from the global preferences and removes that key first, so it is tried only once. It
 * imports the file only when its manager has no current database and the file exists, then deletes
 * the file and opens the product's database.
 */
package app.database.data

import android.content.Context
import app.component.preferences.PreferenceProvider
import app.component.shortcut.AppInfoProvider
import app.component.shortcut.PrefsProvider
import app.database.data.DatabaseManager.DatabaseUpdate.FullUpdate
import app.progress.ProgressConstants
import app.progress.ProgressSource
import com.pritelor.database.attendee.DatabaseVersion
import com.pritelor.database.schedule.DatabaseVersion as ScheduleDatabaseVersion
import com.selbero.azimov.model.ModelCache
import com.selbero.azimov.agenda.ParseUtils
import okio.source
import java.io.File
import java.util.Date
import java.util.regex.Pattern
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect

/**
 * Migrates databases left behind by an older app version and deletes the legacy databases
 * directory afterwards.
 */
class DatabaseLegacyMigration(
    private val context: Context,
    private val secureStorage: PreferenceProvider,
    private val appInfoProvider: AppInfoProvider,
    private val preferenceHelper: PrefsProvider,
    private val scheduleDatabaseManager: DatabaseManager,
    private val attendeeDatabaseManager: DatabaseManager
) {

    private suspend fun migrateAttendeeDb(dir: File, productId: String) {
        // Imports a legacy attendee database whose path was kept in the global preferences
        val globalPrefs = preferenceHelper.getGlobalPrefs()
        // The path is read and both keys are removed before any check, so a failed or skipped
        // import is never retried.
        val source = globalPrefs.getString("pref_db_version_path", null)
        globalPrefs.remove("pref_db_version_path")
        globalPrefs.remove("attendee_version_key")

        if (source != null && attendeeDatabaseManager.currentDatabase() == null) {
            val file = File(source)
            if (file.exists()) {
                val prefs = secureStorage.getPreferences(productId)
                // The version sits in the per-product secure preferences under the hashed file
                // path; without it nothing is imported, though the key is still removed.
                val hashedPath = ParseUtils.toPreferenceKey(file.path)
                val version = prefs.getString(hashedPath, null)
                prefs.remove(hashedPath)
                if (version != null) {
                    val libSource = FullUpdate(ProgressSource(file.source(), file.length()), productId, DatabaseVersion(Date(0L)), version)
                    // The empty collect suspends until the import flow finishes; catch swallows
                    // its errors, so the file is still deleted and the database opened.
                    attendeeDatabaseManager.submit(libSource).catch {
                        // Ignore failures as we will delete the db otherwise
                        ProgressConstants
                    }.collect { }

                    // Clean up regardless of success
                    file.delete()
                    attendeeDatabaseManager.open(productId)
                }
            }
        }

        // Remove any leftover attendee database files on disk
        val pattern = Pattern.compile("(.+)_attendees\\.sqlite(\\d+).*")
        // listFiles returns null when the directory can't be listed, which is treated as empty.
        val files = dir.listFiles() ?: emptyArray()
        for (file in files) {
            val matcher = pattern.matcher(file.name)
            // find also matches names with suffixes: "conf_attendees.sqlite3-journal" gives group
            // 1 "conf", which names the preferences to clear.
            if (matcher.find()) {
                matcher.group(1)?.let { name ->
                    val hashedPath = ParseUtils.toPreferenceKey(file.path)
                    val prefs = secureStorage.getPreferences(name)
                    prefs.remove(hashedPath)
                    file.delete()
                }
            }
        }
    }

    private suspend fun migrateScheduleDb(productId: String) {
        // Imports a legacy schedule database whose path was kept in the global preferences
        val globalPrefs = preferenceHelper.getGlobalPrefs()
        // For product id "abc" the key is "db_path_keyabc".
        val key = "db_path_key" + productId
        val source = globalPrefs.getString(key, null)
        globalPrefs.remove(key)

        if (source == null || scheduleDatabaseManager.currentDatabase() != null) {
            return
        }
        val file = File(source)
        if (!file.exists()) {
            return
        }
        // Unlike the attendee import, no stored version string is needed here.
        val libSource = FullUpdate(ProgressSource(file.source(), file.length()), productId, ScheduleDatabaseVersion(1L))
        scheduleDatabaseManager.submit(libSource).catch {
            // Ignore failures as we will delete the db otherwise
            ProgressConstants
        }.collect { }

        // Clean up regardless of success
        file.delete()
        scheduleDatabaseManager.open(productId)
    }

    suspend fun run() {
        val dir = File(ModelCache.getFilesDirectory(context) + File.separator + "databases" + File.separator)
        if (dir.exists()) {
            // With a null or empty product id nothing is migrated, but the directory is still
            // deleted.
            appInfoProvider.createAppInfo().productId?.takeIf { it.isNotEmpty() }?.let { productId ->
                withContext(Dispatchers.IO) {
                    // If either migration throws, the other is cancelled and the exception
                    // propagates, so the directory is not deleted.
                    awaitAll(
                        async { migrateScheduleDb(productId) },
                        async { migrateAttendeeDb(dir, productId) }
                    )
                }
            }
            // This removes every remaining legacy file, including ones whose import failed.
            dir.deleteRecursively()
        }
    }
}
