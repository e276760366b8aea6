/*
 * Streams stored recommendations from the user database to an RxJava subscriber, one item per
 * cursor row. Observable.create in RecommendationLocalStore runs subscribe once per subscriber,
 * and this class takes the open database, the filtered query and the row mapping from that store,
 * so the store's userDatabase must already be set. Rows are read inside a transaction, and SQLite
 * errors are logged while the stream still completes.
 */
package com.pritelor.library.feature.recommendations.app.data.local

import app.extensions.closeQuietly
import app.extensions.generateSequence
import app.extensions.query
import app.recommendations.repository.Recommendation
import app.recommendations.repository.RecommendationObjectType
import com.selbero.azimov.agenda.LogUtil
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import net.sqlcipher.database.SQLiteException

internal class CursorRecommendationEmitter(
        private val store: RecommendationLocalStore,
        private val source: String?,
        private val objectTypes: List<RecommendationObjectType>): ObservableOnSubscribe<Recommendation> {

    /***
     * Asynchronously produce [Recommendation]s in [emitter]  and of the given [objectTypes]
     */
    override fun subscribe(emitter: ObservableEmitter<Recommendation>) {
        val db = store.userDatabase
        // A null or closed database completes at once without emitting anything.
        if (db?.isOpen == true) {
            var cursor: android.database.Cursor? = null
            db.beginTransaction()
            try {
                val localCursor: android.database.Cursor = db.query(store.buildRecommendationQuery(source, objectTypes))
                cursor = localCursor
                // After the subscriber disposes, later elements are filtered out before mapping,
                // so no further rows are converted or emitted; toRecommendation reads
                // localCursor's current row.
                localCursor.generateSequence()
                        .filterNot { emitter.isDisposed }
                        .map { store.toRecommendation(localCursor) }
                        .also { recommendationSequence ->
                            recommendationSequence.forEach { emitter.onNext(it) }
                        }
                db.setTransactionSuccessful()
            } catch (se: SQLiteException) {
                LogUtil.logVerbose(db.toString(), "SQLException:  " + se.message)
            } finally {
                db.endTransaction()
                cursor.closeQuietly()
                // Completion sits in finally, so a logged SQLiteException ends the stream with
                // onComplete rather than onError.
                emitter.onComplete()
            }
        } else {
            emitter.onComplete()
        }
    }
}
