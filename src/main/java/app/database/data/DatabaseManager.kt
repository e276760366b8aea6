/*
 * Keeps one database file per group in subfolders of folder, exposes the open handle of one group
 * as the current database, and applies diff or full updates to any group. submit passes an
 * UpdateRequest to the single coroutine started in init, which completes it with the cold flow
 * from applyUpdate, so the update work runs when the caller collects that flow. applyUpdate opens
 * a non-current group itself, runs diffUpdate or fullUpdate, closes that handle and calls cleanUp.
 * renameDatabase moves a file to the name for its lock mode, and setCurrentDatabase records
 * replaced current handles in previousDatabases, so cleanUp deletes their files and removeAll
 * closes them.
 */
package app.database.data

import android.os.StatFs
import app.database.data.DatabaseHandle.DatabaseMode
import app.database.error.DatabaseError
import app.database.error.DiffDatabaseUpdateError
import app.database.error.FullDatabaseUpdateError
import app.database.error.InvalidDatabaseError
import app.database.error.NoAvailableFileSpaceError
import app.database.error.RequiredDatabaseNotFoundError
import app.database.error.WrappedDatabaseError
import app.progress.Progress
import app.progress.ProgressConstants
import app.progress.ProgressSource
import com.selbero.azimov.agenda.LogUtil
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import okhttp3.internal.closeQuietly
import okio.BufferedSink
import okio.buffer
import okio.sink
import java.io.File
import java.util.WeakHashMap

abstract class DatabaseManager(
    protected val scope: CoroutineScope,
    protected val folder: File,
    protected val fileNamer: DatabaseFileResolver,
    val passwordStorage: LegacyFileStore,
    protected val databaseFactory: DatabaseOpener,
) {
    /**
     * Default capacity is rendezvous, so submit suspends until the init loop takes the request.
     */
    private val updateChannel = Channel<UpdateRequest>()
    private val currentDatabase = MutableStateFlow<DatabaseHandle?>(null)
    /**
     * Used as a set of replaced current handles; values are always null, and an entry drops out
     * once its handle is garbage collected, so its file is then no longer removed by cleanUp.
     */
    private val previousDatabases = WeakHashMap<DatabaseHandle, Any?>()

    init {
        scope.launch {
            for (updateRequest in updateChannel) {
                // The deferred is completed as soon as the flow is built, so the loop takes the
                // next request without waiting for the previous flow to be collected.
                updateRequest.results.complete(
                    applyUpdate(updateRequest.update).onCompletion {
                        // Logs any error that reaches the collector and rethrows it, so the
                        // collector still sees it.
                        if (it != null) {
                            LogUtil.logTaggedError(
                                TAG,
                                "Error during update: ${it.message}"
                            )
                            throw it
                        }
                    }
                )
            }
        }
    }

    fun getCurrentDatabaseFlow(): Flow<DatabaseHandle?> {
        return currentDatabase
    }

    fun currentDatabase(): DatabaseHandle? {
        // A StateFlow always has a value, so first() returns at once; runBlocking only adapts the
        // suspend call for non-coroutine callers.
        val result = runBlocking { currentDatabase.first() }
        LogUtil.logTaggedWarning(TAG, "Current: $result")
        return result
    }

    fun open(group: String): DatabaseHandle? {
        LogUtil.logTaggedWarning(TAG, "Open: $group")
        // Reopening the current group is a no-op; if openDatabase returns null for another group,
        // the current database becomes null.
        if (currentDatabase.value?.databaseName != group) {
            this.setCurrentDatabase(this.openDatabase(group))
        }
        return this.currentDatabase.value
    }

    protected fun applyUpdate(update: DatabaseUpdate): Flow<Progress> = flow {
        var db: DatabaseHandle? = currentDatabase.value
        // Only a handle for the current group is shared; any other group is opened here and owned
        // by this flow, which closes it below.
        var affectingCurrentDb = db?.databaseName == update.group
        var error: Throwable? = null
        try {
            if (!affectingCurrentDb) {
                db = openDatabase(update.group)
            }

            LogUtil.logTaggedWarning(
                TAG,
                "Update: $update"
            )

            emitAll(
                when (update) {
                    is DatabaseUpdate.DiffUpdate -> {
                        diffUpdate(db, update, affectingCurrentDb)
                    }

                    is DatabaseUpdate.FullUpdate -> {
                        fullUpdate(db, update, affectingCurrentDb)
                    }
                }
            )
            // Emitted only after the chosen update flow completed without an error.
            emit(ProgressConstants.UNKNOWN)
        } catch (e: Throwable) {
            // Kept instead of rethrown so the close and cleanUp below run on success, failure and
            // cancellation alike.
            error = e
        }
        if (!affectingCurrentDb) {
            db?.close()
        }
        cleanUp(update.group)
        if (error != null) {
            // Cancellation passes through as is; other errors outside the DatabaseError hierarchy
            // are wrapped, so collectors otherwise only see DatabaseError types.
            throw if (error is DatabaseError || error is CancellationException) {
                error
            } else {
                WrappedDatabaseError(cause = error)
            }
        }
    }

    /**
     * Runs in the manager's scope context so file deletion and the previousDatabases read happen
     * there rather than in the collector's context.
     */
    protected suspend fun cleanUp(group: String) = withContext(scope.coroutineContext) {
        val groupDir = File(folder, group)
        val dbOpenMode = fileNamer.resolveMode(groupDir)
        // A missing or unreadable group folder makes listFiles return null, treated as no files.
        val file = groupDir.listFiles(fileNamer.getFileFilter(dbOpenMode))?.toSet() ?: emptySet()
        for (file in file + previousDatabases.keys.mapNotNull { it.path }
            .map { File(it) }.toSet()) {
            // The stored hash is removed only when the file was actually deleted, so a file that
            // stays keeps its entry.
            if (file.delete()) {
                passwordStorage.deleteFile(file)
            }
        }
    }

    suspend fun cleanUpGroups(latestGroup: String?, maxDays: Long) {
        withContext(scope.coroutineContext) {
            // mkdirs returns true only when it just created the folder, which then has no groups
            // to clean.
            if (folder.mkdirs()) {
                return@withContext
            }
            val files = folder.listFiles() ?: return@withContext
            val filteredFiles = files.mapNotNull {
                // The latest group is never cleaned or deleted.
                if (it.name == latestGroup) {
                    null
                } else {
                    cleanUp(it.name)
                    val groupFiles = it.listFiles()
                    // A group folder with no files, or a plain file where listFiles returns null,
                    // qualifies with time 0.
                    if (groupFiles.isNullOrEmpty()) {
                        return@mapNotNull it to 0L
                    }
                    val lastModified = groupFiles.maxOfOrNull { it.lastModified() }
                    // A group qualifies only when its newest file time is below maxDays;
                    // fullUpdate passes Long.MAX_VALUE, so there every group but latestGroup
                    // qualifies.
                    if (lastModified != null && lastModified < maxDays) {
                        return@mapNotNull it to lastModified
                    }
                    return@mapNotNull null
                }
            }
            if (filteredFiles.isEmpty()) {
                return@withContext
            }
            // when every group qualifies, keep the most recently modified one
            val toDelete = if (filteredFiles.size == files.size) {
                if (filteredFiles.size > 1) {
                    filteredFiles.sortedByDescending { it.second }.drop(1)
                } else {
                    filteredFiles.drop(1)
                }
            } else {
                filteredFiles
            }
            for ((groupFolder, _) in toDelete) {
                // Files are deleted one by one first so their stored hashes are removed before the
                // folder is deleted.
                val files = groupFolder.listFiles() ?: emptyArray<File>()
                for (file in files) {
                    if (file.delete()) {
                        passwordStorage.deleteFile(file)
                    }
                }
                groupFolder.deleteRecursively()
            }
        }
    }

    protected fun setCurrentDatabase(database: DatabaseHandle?) {
        val currentWdb = currentDatabase.value
        // Same name and mode as the current handle: both use one file, so a new handle replaces
        // the existing one, which is closed and not tracked, so one file never has two current handles.
        if (database != null && currentWdb != null &&
            database.databaseName == currentWdb.databaseName &&
            database.openMode == currentWdb.openMode
        ) {
            if (database !== currentWdb) {
                currentWdb.close()
                currentDatabase.value = database
                LogUtil.logTaggedWarning(TAG, "Set: $database")
            }
            return
        }
        if (currentWdb != null && currentWdb.databaseName == database?.databaseName) {
            // The replaced handle is not closed here; it is tracked so its file is deleted later
            // and removeAll can close it. The handle of an event left is let go: its file stays.
            previousDatabases[currentWdb] = null
        }
        // Setting null drops the current handle without closing or tracking it; removeAll closes
        // it first.
        currentDatabase.value = database
        LogUtil.logTaggedWarning(TAG, "Set: $database")
    }

    @Throws(DatabaseError::class)
    protected fun openDatabase(group: String): DatabaseHandle? {
        val parent = File(folder, group)
        // A null mode means the group has no usable file, so nothing is created and null is
        // returned.
        val openMode = fileNamer.resolveMode(parent)
        if (openMode != null) {
            parent.mkdirs()
            val dbFile = File(parent, fileNamer.getFileName(openMode))
            databaseFactory.openDatabase(group, dbFile)?.let {
                // Every handle opened here passes through renameDatabase, so the returned handle's
                // file carries the name for its lock mode.
                return renameDatabase(it)
            }
        }
        return null
    }

    @Throws(DatabaseError::class)
    protected fun renameDatabase(database: DatabaseHandle): DatabaseHandle? {
        val lockMode = database.lockMode
        val parent = File(folder, database.databaseName)
        val newFile = File(parent, fileNamer.getFileName(database.openMode))
        val oldFile = File(database.path)
        // nothing to do when the lock mode matches the open mode and the file is already in place
        if (database.openMode == lockMode && oldFile == newFile) {
            return database
        }
        val newLockFile = File(parent, fileNamer.getFileName(lockMode))
        // Clears whatever sits at the target name so renameTo can move the old file there.
        if (newLockFile.exists()) {
            newLockFile.delete()
        }
        val hashPath = oldFile.let {
            // The hash is read from the old path before its entry is deleted on the next lines, so
            // the new name keeps the same hash.
            passwordStorage.hashPath(it)
        }
        passwordStorage.storeHash(newLockFile, hashPath)
        passwordStorage.deleteFile(oldFile)
        if (newLockFile != newFile) {
            // When the lock mode differs from the open mode, the entry for the open-mode name is
            // removed as well, as no file stays under that name.
            passwordStorage.deleteFile(newFile)
        }
        oldFile.renameTo(newLockFile)
        // A fresh handle is opened on the moved file; the caller receives it, not the handle
        // passed in.
        val result = databaseFactory.openDatabase(database.databaseName, newLockFile)
        LogUtil.logTaggedWarning(TAG, "Rename: $result")
        // The current handle stays open for the screens still reading it; setCurrentDatabase tracks it.
        if (database !== currentDatabase.value) database.closeQuietly()
        return result
    }

    protected fun diffUpdate(
        oldDatabase: DatabaseHandle?,
        update: DatabaseUpdate.DiffUpdate,
        affectingCurrentDb: Boolean,
    ): Flow<Progress> = channelFlow {
        // first validate the required versions
        val oldMode = oldDatabase?.openMode
        // A diff applies only on top of a database opened in exactly the required mode; a missing
        // group fails here, before any statement runs.
        if (oldDatabase == null || oldMode != update.requiredVersion) {
            throw RequiredDatabaseNotFoundError("Required database version ${update.requiredVersion} not found")
        }
        try {
            // All statements run in one transaction, so a failing statement leaves none of them
            // applied; for 3 statements the progress sent is 0/3, 1/3, 2/3 and 3/3.
            oldDatabase.withTransaction { driver, _ ->
                var progress = Progress(0, update.statements.size.toLong())
                // offer does not suspend inside the transaction; a value that finds the channel
                // full is dropped instead of blocking it.
                offer(progress)
                update.statements.forEach {
                    driver.execute(null, it, 0, null)
                    progress = progress.copy(current = progress.current + 1)
                    offer(progress)
                }
            }
        } catch (e: Throwable) {
            // Any failure in the transaction, including one from the driver, reaches the caller as
            // a DiffDatabaseUpdateError.
            throw DiffDatabaseUpdateError(cause = e)
        }
        // rename or move the database to the change it created
        if (oldDatabase.lockMode != update.newVersion) {
            throw RequiredDatabaseNotFoundError("Database version was not changed with the diff update")
        }
        val result = renameDatabase(oldDatabase) ?: throw DiffDatabaseUpdateError()
        // For the current group, setCurrentDatabase tracks the old handle; for another group,
        // applyUpdate closes the old handle it opened.
        if (affectingCurrentDb) {
            setCurrentDatabase(result)
        } else if (result !== oldDatabase) {
            result.closeQuietly()
        }
    }

    protected suspend fun fullUpdate(
        oldDb: DatabaseHandle?,
        update: DatabaseUpdate.FullUpdate,
        affectingCurrentDatabase: Boolean,
    ): Flow<Progress> = channelFlow {
        // first validate the required versions
        val oldMode = oldDb?.openMode
        // Modes are compared by order: an update to the same version is allowed, but an older one
        // is refused.
        if (oldMode != null && oldMode > update.newVersion) {
            throw RequiredDatabaseNotFoundError("Current db($oldMode) is higher then the new db(${update.newVersion})")
        }
        val totalBytes =
            update.source.totalBytes.takeIf { it >= 0L } ?: (100L * 1024 * 1024)
        if (hasEnoughSpace(folder, totalBytes).not()) {
            // With Long.MAX_VALUE, every group folder except the current one is deleted before the
            // space check is repeated.
            cleanUpGroups(currentDatabase.value?.databaseName, Long.MAX_VALUE)
            val hasEnough = hasEnoughSpace(folder, totalBytes)
            if (hasEnough.not()) {
                throw NoAvailableFileSpaceError(
                    "Not enough free file space, need $totalBytes bytes"
                )
            }
        }
        // Runs in the manager's scope and forwards the source's progress into this flow while the
        // bytes are written below.
        val sourceProgressJob = scope.launch {
            for (progress in update.source.progressFlow) {
                send(progress)
            }
        }
        var sink: BufferedSink? = null
        try {
            var targetFile: File?
            val parent = File(folder, update.group)
            parent.mkdirs()
            val dbFile = File(parent, fileNamer.getFileName(update.newVersion))
            targetFile = dbFile
            if (targetFile.exists()) {
                targetFile.delete()
            }

            sink = targetFile.sink().buffer()
            sink.writeAll(update.source)
            sink.flush()

            // The hash is stored before opening, so the opener can find it for the new file.
            passwordStorage.storeHash(targetFile, update.label)
            val db = databaseFactory.openDatabase(update.group, targetFile)
                ?: throw InvalidDatabaseError()
            if (affectingCurrentDatabase) {
                setCurrentDatabase(db)
            } else {
                db.closeQuietly()
            }
            return@channelFlow
        } catch (e: Throwable) {
            // Any failure here, including an opener returning null, reaches the caller as a
            // FullDatabaseUpdateError.
            throw FullDatabaseUpdateError(e.message, e)
        } finally {
            // The progress forwarder is stopped and joined before the source is closed, so it no
            // longer reads from a closed source.
            sourceProgressJob.cancelAndJoin()
            sink?.closeQuietly()
            update.source.closeQuietly()
        }
    }

    protected fun hasEnoughSpace(path: File, bytes: Long): Boolean {
        // Zero or negative sizes are rejected instead of always reporting enough space.
        if (bytes <= 0L) {
            throw IllegalArgumentException("Need a positive number of bytes")
        }
        val statFs = StatFs(path.path)
        // Refreshes the file-system figures so available bytes reflect the current state, not when
        // the StatFs was built.
        statFs.restat(path.absolutePath)
        return (statFs.availableBytes >= bytes)
    }

    suspend fun removeAll(): Boolean {
        return withContext(scope.coroutineContext) {
            // The current handle is closed here, as setCurrentDatabase lets it go.
            currentDatabase.value?.closeQuietly()
            setCurrentDatabase(null)
            for (element in previousDatabases.keys) {
                element.closeQuietly()
            }
            // Their files go with the folder; kept, cleanUp would delete a new download at the same path.
            previousDatabases.clear()
            passwordStorage.clearAll()
            // Returns true when the folder was created or emptied and recreated; an existing
            // folder fails mkdirs and is deleted and made again.
            folder.mkdirs() || (folder.deleteRecursively() && folder.mkdirs())
        }
    }

    suspend fun submit(update: DatabaseUpdate): Flow<Progress> {
        val result = UpdateRequest(update)
        updateChannel.send(result)
        // Suspends until the update loop has built this request's flow; the update itself runs
        // when the returned flow is collected.
        return result.results.await()
    }

    sealed class DatabaseUpdate {
        abstract val group: String

        data class DiffUpdate(
            val statements: List<String>,
            override val group: String,
            val newVersion: DatabaseMode,
            val requiredVersion: DatabaseMode,
        ) : DatabaseUpdate() {
            override fun toString(): String {
                return "Diff(group='$group', newVersion=$newVersion, requiredVersion=$requiredVersion)"
            }
        }

        data class FullUpdate(
            val source: ProgressSource,
            override val group: String,
            val newVersion: DatabaseMode,
            val label: String? = null,
        ) : DatabaseUpdate() {
            /**
             * Always null; it appears only in toString.
             */
            val requiredVersion: DatabaseMode? = null

            override fun toString(): String {
                return "FullDatabase(group='$group', newVersion=$newVersion, requiredVersion=$requiredVersion)"
            }
        }
    }

    class UpdateRequest(val update: DatabaseUpdate) {
        /**
         * Left out of equals and hashCode, so two requests for an equal update compare equal
         * whatever their results.
         */
        val results = CompletableDeferred<Flow<Progress>>()

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is UpdateRequest) return false

            if (update != other.update) return false

            return true
        }

        override fun hashCode(): Int {
            return update.hashCode()
        }

        override fun toString(): String {
            return "UpdateRequest(update=$update)"
        }
    }

    companion object {
        private const val TAG = "DatabaseManager"
    }
}
