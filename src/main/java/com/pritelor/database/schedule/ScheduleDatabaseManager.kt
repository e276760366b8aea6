/*
 * Keeps the current schedule database in step with the database name published by the app info
 * stream. On construction it launches a coroutine in the given scope that creates the "schedule"
 * folder and then follows changes to the name. scan carries the previous name, so each step can
 * open the new database, make it current, and clean up both the new group and the old one. A null
 * or empty name clears the current database. Collection runs for as long as the scope lives.
 */
package com.pritelor.database.schedule

import app.component.shortcut.AppInfoProvider
import app.database.data.DatabaseHandle
import app.database.data.DatabaseManager
import app.database.data.NoOpFileCache
import com.selbero.azimov.agenda.LogUtil
import java.io.File
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.scan
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx2.asFlow

class ScheduleDatabaseManager(
    scope: CoroutineScope,
    appFolder: File,
    appInfoProvider: AppInfoProvider
) : DatabaseManager(
    scope,
    File(appFolder, "schedule"),
    SqliteFileVersioner(),
    NoOpFileCache,
    SqlCipherDatabaseOpener(NoOpFileCache)
) {

    init {
        scope.launch {
            folder.mkdirs()
            // distinctUntilChanged stops a repeated name from reopening the same database. The
            // null seed given to scan means the first name has no old group.
            appInfoProvider.appInfoStream
                .asFlow()
                .map { it.dbName }
                .distinctUntilChanged()
                .scan<String?, String?>(null) { old: String?, new: String? ->
                    if (new.isNullOrEmpty()) {
                        setCurrentDatabase(null)
                    } else {
                        var database: DatabaseHandle? = null
                        try {
                            database = openDatabase(new)
                            setCurrentDatabase(database)
                        } catch (t: Throwable) {
                            // On failure the new handle, if opened, is closed, no database stays
                            // current, and cleanUp still runs for the new group.
                            database?.close()
                            // The handle is closed before cancellation is rethrown, so a cancelled
                            // open does not leave it open.
                            if (t is CancellationException) throw t
                            LogUtil.logTaggedErrorWithThrowable("ScheduleDatabaseManager", "Failed to open the schedule database", t)
                            setCurrentDatabase(null)
                        }
                        cleanUp(new)
                    }
                    // The previous group is cleaned only after the new database is current or
                    // cleared. For the first non-empty name, old is null and this step is skipped.
                    if (!old.isNullOrEmpty()) {
                        cleanUp(old)
                    }
                    // The returned name becomes old for the next emission.
                    new
                }.collect()
        }
    }
}
