/*
 * Stores recommendations in the user database and looks up event types in the schedule database,
 * exposing both as RxJava streams. Both databases arrive asynchronously through the constructor
 * observables, and until each has emitted an open database, every operation on it completes
 * without emitting. Writes go through mergeRecommendations, which buffers the incoming stream,
 * deletes rows matching the source and object types, then inserts the batch. Reads build the same
 * selection clause and stream rows through CursorRecommendationEmitter. SQL comes from
 * QueryBuilder, with filter values bound as arguments and id lists inlined through the formatter
 * classes.
 */
package com.pritelor.library.feature.recommendations.app.data.local

import android.content.ContentValues
import app.extensions.closeQuietly
import app.extensions.query
import app.component.shortcut.EntityTypes
import app.component.shortcut.ObjectIdentifier
import app.recommendations.repository.Recommendation
import app.recommendations.repository.RecommendationObjectType
import com.selbero.azimov.agenda.LogUtil
import com.selbero.azimov.agenda.QueryBuilder
import io.reactivex.Completable
import io.reactivex.CompletableOnSubscribe
import io.reactivex.schedulers.Schedulers
import io.reactivex.Observable
import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SQLiteException

class RecommendationLocalStore(
    private val userDatabaseObservable: Observable<SQLiteDatabase>,
    private val scheduleDatabaseObservable: Observable<SQLiteDatabase>) : RecommendationRepository {

    /**
     * Set on the io scheduler when userDatabaseObservable emits and read by
     * CursorRecommendationEmitter; it stays null until then, so reads and writes issued earlier
     * complete empty.
     */
    internal var userDatabase: SQLiteDatabase? = null
    private var scheduleDatabase: SQLiteDatabase? = null
    /**
     * The three schedule tables the event-type join needs; observeScheduleItemsByIds compares the
     * count of matching sqlite_master names against this list's size.
     */
    private val tableNames = listOf("type", "type_definition", "type_event_links")

    init {
        // The returned subscriptions are kept nowhere, and each later emission replaces the stored
        // database reference.
        userDatabaseObservable.subscribeOn(Schedulers.io()).subscribe { db ->
            userDatabase = db
        }
        scheduleDatabaseObservable.subscribeOn(Schedulers.io()).subscribe { db ->
            scheduleDatabase = db
        }
    }

    /***
     * Asynchronously observe all [Recommendation]s in the store from the given [source] and
     * of the given [objectTypes]
     */
    override fun observeRecommendations(source: String?, objectTypes: List<RecommendationObjectType>): Observable<Recommendation> {
        // Nothing is queried until subscription, and each subscriber runs its own query against
        // whatever database is set at that moment.
        return Observable.create(CursorRecommendationEmitter(this, source, objectTypes))
    }

    /***
     * Asynchronously fetch the corresponding [ObjectIdentifier]s of the schedule items
     * corresponding to the given [ids]
     */
    override fun observeScheduleItemsByIds(ids: List<String>): Observable<Map<String, ObjectIdentifier>> {
        return Observable.create { emitter ->
            val db = scheduleDatabase
            if (db?.isOpen == true) {
                var cursor: android.database.Cursor? = null
                val queryCtx = {
                    db.query(buildTableNamesQuery())
                }
                // use closes the check cursor; because names are DISTINCT, the count reaches 3
                // only when all three tables exist.
                val tableCheckResult = queryCtx().use {
                    it.count == tableNames.size
                }
                // Missing tables yield one empty map, so subscribers still receive a value before
                // completion.
                if (!tableCheckResult) {
                    emitter.onNext(mapOf())
                    emitter.onComplete()
                } else {
                    db.beginTransaction()
                    try {
                        // With an empty ids list the query has no IN filter, so every event link
                        // with an event type is returned.
                        cursor = db.query(buildEventTypeQuery(ids))
                        val objectIdentifiers = LinkedHashMap<String, ObjectIdentifier>()
                        while (cursor.moveToNext()) {
                            val id = cursor.getString(0)
                            val typeStr = cursor.getString(1)
                            // Type names other than the two session variants, including null, map
                            // to a plain session; for example a row (e7, Invite Session) becomes
                            // ObjectIdentifier(INVITE_SESSION, e7).
                            val objectType = when(typeStr) {
                                "Private Session" -> EntityTypes.PRIVATE_SESSION
                                "Invite Session" -> EntityTypes.INVITE_SESSION
                                else -> EntityTypes.SESSION
                            }
                            // LinkedHashMap keeps row order; if an id appears on several rows, the
                            // last row's type wins.
                            objectIdentifiers[id] = ObjectIdentifier(objectType, id)
                        }
                        emitter.onNext(objectIdentifiers)
                        db.setTransactionSuccessful()
                    } catch (se: SQLiteException) {
                        LogUtil.logVerbose(db.toString(), "SQLException:  " + se.message)
                    } finally {
                        // On an SQLiteException the map is never emitted and the transaction rolls
                        // back, but completion still follows here.
                        db.endTransaction()
                        cursor.closeQuietly()
                        emitter.onComplete()
                    }
                }
            } else {
                emitter.onComplete()
            }
        }
    }

    override fun mergeRecommendations(source: String, objectTypes: List<RecommendationObjectType>, recommendations: Observable<Recommendation>): Observable<Recommendation> {
        // toList waits for the upstream to complete, so nothing is cleared or written until every
        // recommendation has arrived; an empty upstream still clears the matching rows and then
        // emits nothing.
        return recommendations.toList()
                .toObservable()
                .flatMap({ recommendationList -> replaceRecommendations(source, objectTypes, recommendationList) })
                .flatMap(ListToObservableFlattener)
    }

    fun clearRecommendations(source: String?, objectTypes: List<RecommendationObjectType>): Completable {
        return Completable.create(CompletableOnSubscribe { emitter ->
            val db = userDatabase
            if (db?.isOpen == true) {
                // This is the same clause reads use, so the rows deleted are those
                // observeRecommendations would return for the same source and object types.
                val selectionClause = buildSelectionClause(source, objectTypes)
                db.delete("recommendations", selectionClause?.first, selectionClause?.second)
                emitter.onComplete()
            } else {
                emitter.onComplete()
            }
        })
    }

    /***
     * Asynchronously replaces the current set of [Recommendation]s in the store from the given [source]
     * and of the given [objectTypes] with the given [recommendations]
     */
    fun replaceRecommendations(source: String, objectTypes: List<RecommendationObjectType>, recommendations: List<Recommendation>):
            Observable<List<Recommendation>> {
        // The delete runs first as its own Completable, outside the insert transaction below;
        // andThen subscribes to the insert only after the delete completes.
        return clearRecommendations(source, objectTypes).andThen(Observable.create<List<Recommendation>> { emitter ->
            val db = userDatabase
            if (db?.isOpen == true) {
                db.beginTransaction()
                try {
                    // SQLite's INSERT OR REPLACE is used, so a row conflicting on a unique
                    // constraint overwrites the existing one instead of failing.
                    recommendations.map { toContentValues(it, source) }.forEach { contentValues ->
                        db.replace("recommendations", null, contentValues)
                    }
                    // The input list is emitted as given, not read back from the table.
                    emitter.onNext(recommendations)
                    db.setTransactionSuccessful()
                } catch (se: SQLiteException) {
                    LogUtil.logVerbose(db.toString(), "SQLException:  " + se.message)
                } finally {
                    db.endTransaction()
                }
                // Completion is outside the try, so it follows both success and a logged
                // SQLiteException, in which case no list is emitted and the inserts roll back.
                emitter.onComplete()
            } else {
                emitter.onComplete()
            }
        })

    }


    internal fun buildRecommendationQuery(source: String?, objectTypes: List<RecommendationObjectType>): QueryBuilder {
        return QueryBuilder.Builder()
                .table("recommendations")
                .columns(RecommendationTable.columns)
                .orderBy("rowid")
                .apply {
                    // The clause's ? placeholders are bound from the args array in order.
                    buildSelectionClause(source, objectTypes)?.let {
                        where(it.first, *it.second)
                    }
                }.build()

    }

    private fun buildEventTypeQuery(eventIds: List<String>): QueryBuilder {
        return QueryBuilder.Builder()
                .table("type_event_links")
                .columns(arrayOf("type_event_links.event_id", "type.name"))
                .build()
                .also {
                    it.append(" JOIN type ON")
                    it.append("type_event_links.type_id = type.id")
                    it.append(" JOIN type_definition ON")
                    it.append("type.id = type_definition.type_id")
                    it.append(" WHERE type_definition.table_name = ('event')")
                    // Ids are inlined as quoted literals with single quotes doubled, so [a, b'c]
                    // gives ('a', 'b''c').
                    if (eventIds.isNotEmpty()) {
                        it.append(" AND type_event_links.event_id in " +
                                "(${ eventIds.joinToString(transform = QuotedIdFormatter()) })")
                    }
                }
    }

    private fun buildSelectionClause(source: String?, objectTypes: List<RecommendationObjectType>): Pair<String, Array<out String>>? {
        val args = mutableListOf<String>()
        // A null or blank source adds no condition and no argument.
        val sourcePartialClause = (if (!source.isNullOrBlank()) source else null)
                ?.let {
                    args.add(it)
                    "source = ?"
                }
                ?: ""
        // Object types become an OR of parenthesized terms inside one outer pair, each adding its
        // type and, if present, its subtype to args in placeholder order. For source feed with
        // types (session, no subtype) and (event, talk) the result is source = ? AND ((object_type
        // = ?) OR (object_type = ? AND object_subtype = ?)) with args [feed, session, event,
        // talk].
        val objectTypePartialClause =
                if (objectTypes.isEmpty()) {
                    ""
                } else {
                    "${if (source.isNullOrBlank()) "" else " AND "}(" +
                        objectTypes.foldIndexed(initial = "") { index, acc: String, objectType: RecommendationObjectType ->
                            val clauseStart = if (index > 0) " OR " else ""
                            "$acc$clauseStart(object_type = ?".let { partialClause ->
                                args.add(objectType.type)
                                // A null or blank subtype leaves the term matching every subtype
                                // of that type.
                                val subtypeClause =
                                        if (objectType.subtype.isNullOrBlank()) {
                                            ""
                                        } else {
                                            " AND object_subtype = ?".let {
                                                args.add(objectType.subtype)
                                                it
                                            }
                                        }
                                "$partialClause$subtypeClause)".let { objectTypeTerm ->
                                    "$objectTypeTerm${if (index == objectTypes.size - 1) ")" else ""}"
                                }
                            }
                        }
                }
        // TODO currently unhandled condition: source is null and objectTypes is empty
        return "$sourcePartialClause$objectTypePartialClause" to args.toTypedArray()
    }

    /**
     * Names from tableNames are inlined as quoted literals; the query returns one row for each of
     * those tables present in sqlite_master.
     */
    private fun buildTableNamesQuery(): QueryBuilder {
        return QueryBuilder.Builder()
                .table("sqlite_master")
                .distinct(true)
                .columns(arrayOf("tbl_name"))
                .where("tbl_name in (" +
                            tableNames.joinToString(transform = QuotedTableNameFormatter()) +
                        ")")
                .build()
    }

    private fun toContentValues(recommendation: Recommendation, source: String): ContentValues {
        return ContentValues().also {
            it.put("source", source)
            it.put("object_id", recommendation.objectId)
            it.put("object_type", recommendation.objectType.type)
            // A missing subtype is stored as the type itself, so object_subtype is never written
            // as null here.
            it.put("object_subtype", recommendation.objectType.subtype ?: recommendation.objectType.type)
            it.put("recommendation_type", recommendation.recommendationType)
            it.put("phrase", recommendation.recommendationPhrase)
            // Ids are stored as one comma-joined string and split back on commas in
            // toRecommendation.
            it.put("recommendation_ids", recommendation.recommendationIds.joinToString(","))
        }
    }

    /**
     * Columns are read by position 1 to 6, so this depends on the order of
     * RecommendationTable.columns used in buildRecommendationQuery; column 0 is not read, and the
     * caller must already have moved the cursor onto a row.
     */
    internal fun toRecommendation(cursor: android.database.Cursor): Recommendation {
        val objectId = cursor.getString(1)
        val objectType = cursor.getString(2)
        val objectSubtype = cursor.getString(3)
        val recType = cursor.getString(4)
        val recPhrase = cursor.getString(5)
        val recommendationIds = cursor.getString(6)
                ?.split(",") ?: emptyList()
        val recType2 = RecommendationObjectType(
                objectType,
                objectSubtype)
        return Recommendation(
                objectId,
                recType2,
                recType,
                recPhrase,
                recommendationIds)
    }
}
