/*
 * Copies a bundled database out of the app assets into the database manager and reports progress
 * as a Flow. copyAsset lists the "databases" asset folder and picks the first asset whose name, up
 * to its first dot, equals the marker ID. It wraps that asset as a progress source and submits it
 * as a full update at version 0, then forwards the manager's progress to the collector.
 */
package com.pritelor.database.schedule

import android.content.res.AssetManager
import app.progress.Progress
import app.progress.ProgressConstants
import app.progress.ProgressSource
import app.database.data.DatabaseManager
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import okio.buffer
import okio.source

class AssetDatabaseCopier(
    private val assetManager: AssetManager,
    private val databaseManager: DatabaseManager
) {
    suspend fun copyAsset(databaseMarkerID: String): Flow<Progress> = flow {
        try {
            // If the asset folder cannot be listed, the flow ends without emitting anything.
            val list = assetManager.list("databases") ?: return@flow
            list.forEach { asset ->
                if (databaseMarkerID == asset.substringBefore(".")) {
                    emit(ProgressConstants.UNKNOWN)
                    val input = assetManager.open("databases/$asset")
                    val source = ProgressSource(input.source().buffer(), -1L)
                    val submit = DatabaseManager.DatabaseUpdate.FullUpdate(
                        source, databaseMarkerID, DatabaseVersion(0L),
                    )
                    // Errors from the submit flow become one UNKNOWN emission instead of failing
                    // this flow.
                    emitAll(
                        databaseManager.submit(submit)
                            .catch { emit(ProgressConstants.UNKNOWN) }
                    )
                    // Only the first matching asset is copied, and later assets are never opened.
                    return@flow
                }
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown so that the Throwable catch below cannot swallow a
            // collector's cancellation.
            throw e
        } catch (e: Throwable) {
            // Any other failure while copying just ends the flow.
        }
    }
}
