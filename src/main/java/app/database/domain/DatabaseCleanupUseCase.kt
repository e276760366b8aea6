/*
 * Computes a cutoff timestamp from the injected clock and a retention duration, then launches a
 * coroutine in the given scope that asks the database manager to remove the current app's groups
 * older than that cutoff.
 */
package app.database.domain

import app.component.shortcut.AppInfoProvider
import app.database.data.DatabaseManager
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Use case responsible for cleaning old database entries.
 */
class DatabaseCleanupUseCase(
    private val scope: CoroutineScope,
    private val databaseManager: DatabaseManager,
    private val appInfoProvider: AppInfoProvider,
    private val config: CleanupConfig,
    private val now: () -> Long
) {

    /**
     * Launches a cleanup of database entries older than [retentionPeriod].
     */
    fun cleanUpDatabases(
        retentionPeriod: Duration = config.retentionPeriod
    ) {
        scope.launch {
            val appId = appInfoProvider.createAppInfo().appId
            // The clock is read as milliseconds because retention is converted with toMillis; for
            // example, now 100000 with 30 s retention gives a cutoff of 70000.
            val beforeTimestamp = now() - retentionPeriod.toMillis()

            databaseManager.cleanUpGroups(appId, beforeTimestamp)
        }
    }
}
