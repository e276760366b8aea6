/*
 * Keeps one attendee database open for the app's current group, kept under an "attendee" subfolder
 * of the app folder, and switches it whenever the group code in the app info stream changes. A
 * coroutine on the given scope collects the stream: null codes are dropped, repeated codes are
 * skipped, and scan carries the previous code forward. The previous code's cleanup runs only after
 * the new database has been handled.
 */
package com.pritelor.database.attendee

import app.component.shortcut.AppInfoProvider
import app.database.data.DatabaseHandle
import app.database.data.DatabaseManager
import app.database.data.LegacyFileStore
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.scan
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx2.asFlow

class AttendeeDatabaseManager(
    scope: CoroutineScope,
    appFolder: File,
    appInfoProvider: AppInfoProvider,
    passwordStorage: LegacyFileStore,
) :
    DatabaseManager(
        scope,
        File(appFolder, "attendee"),
        VersionFileStore(),
        passwordStorage,
        EncryptedDatabaseOpener(passwordStorage)
    ) {

    init {
        // follow the app info and switch to the database of its current group,
        // cleaning up the previous one
        scope.launch {
            // Creates the inherited folder before any database is opened in it.
            folder.mkdirs()
            appInfoProvider.appInfoStream.asFlow()
                .mapNotNull { info -> info.attendeeGroupCode }
                .distinctUntilChanged()
                .scan(null as String?) { previous, next ->
                    if (next.isNullOrEmpty()) {
                        // Null codes were already removed by mapNotNull, so only an empty code
                        // reaches here and it clears the current database.
                        setCurrentDatabase(null)
                    } else {
                        // Declared outside the try so the catch can close a handle that opened but
                        // could not be made current.
                        var newDatabase: DatabaseHandle? = null
                        try {
                            newDatabase = openDatabase(next)
                            setCurrentDatabase(newDatabase)
                        } catch (t: Throwable) {
                            // The failure is not rethrown, so collection keeps running for later
                            // codes and cleanUp below still runs.
                            newDatabase?.close()
                        }

                        cleanUp(next)
                    }

                    // For codes "A", "A", "B", the second "A" is skipped; on "B" it opens B, runs
                    // cleanUp("B"), then cleanUp("A").
                    if (!previous.isNullOrEmpty()) {
                        cleanUp(previous)
                    }

                    // The returned code becomes previous for the next emission.
                    next
                }
                .collect { }
        }
    }
}
