/*
 * Stores survey answers in an SQLCipher database across three tables: answer_set rows keyed by
 * survey id plus five linked-object columns, an answer_survey row per set holding a submitted
 * flag, and answer rows per set. The database handle arrives asynchronously from the injected
 * observable and is cached in a volatile field. Each public method returns a stream that completes
 * with no item while no open handle is cached. Writes first find or create the answer_set row,
 * then write answer_survey and answer rows inside one transaction, so a thrown failure rolls all
 * of them back.
 */
package com.pritelor.library.feature.surveys.data.answer.local

import android.content.ContentValues
import app.extensions.generateSequence
import app.extensions.query
import app.survey.data.LinkedObject
import app.survey.data.answer.Answer
import app.survey.data.answer.AnswerResult
import app.survey.data.answer.LocalAnswerDataSource
import app.survey.data.answer.SurveyAnswerItem
import app.survey.data.answer.SurveySubmitResult
import app.survey.data.asSqlText
import app.survey.data.booleanToInt
import app.survey.data.createObservable
import app.survey.data.intToBoolean
import com.selbero.azimov.agenda.LogUtil
import com.selbero.azimov.agenda.QueryBuilder as SqlQuery
import io.reactivex.Flowable
import io.reactivex.Observable
import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SQLiteException

class SqlSurveyAnswerStore(private val databaseObservable: Observable<SQLiteDatabase>) : LocalAnswerDataSource {

    /**
     * Null until the observable first emits, and replaced by each later emission; volatile so a
     * handle set on an io thread is seen by the threads running the streams.
     */
    @Volatile
    private var database: SQLiteDatabase? = null

    /**
     * Subscribes on the io scheduler, so calls made before the first emission see null and
     * complete empty.
     */
    init {
        databaseObservable
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .subscribe { database = it }
    }

    /**
     * Ensures the answer set and an unsubmitted answer_survey row exist, replaces one answer, and
     * emits one SurveySubmitResult; an SQLiteException is logged and the stream completes with no
     * item.
     */
    override fun saveSubmission(surveyId: String, linkedObjects: List<LinkedObject>, answer: Answer<*>): Flowable<SurveySubmitResult> {
        // Throws IllegalArgumentException at call time, before any stream is created.
        require(linkedObjects.isNotEmpty()) { "No linked objects provided" }

        return createObservable { source ->
            val database = this.database
            if (database == null || !database.isOpen) {
                source.onComplete()
                return@createObservable
            }
            // The outer catch receives IllegalStateException from the inner block only after the
            // inner finally has ended the transaction without marking it successful, so the Error
            // is emitted after a rollback.
            try {
                database.beginTransaction()
                try {
                    val answerSetId = findOrCreateAnswerSetId(database, surveyId, linkedObjects)
                        ?: throw IllegalStateException("No valid answer_set.id found")
                    insertAnswerSurveyRow(database, answerSetId)
                    // replaceAnswer reports failure as an Error value instead of throwing, so the
                    // transaction still commits the answer set and answer_survey row and the Error
                    // is emitted.
                    source.onNext(replaceAnswer(database, answerSetId, surveyId, linkedObjects, answer))
                    database.setTransactionSuccessful()
                } catch (e: SQLiteException) {
                    // Only logged: no result is emitted, and endTransaction rolls back because
                    // setTransactionSuccessful was not reached.
                    LogUtil.logVerbose(database.toString(), "SQLException:  ${e.message}")
                } finally {
                    database.endTransaction()
                }
            } catch (e: IllegalStateException) {
                source.onNext(SurveySubmitResult.Error(e))
            } finally {
                source.onComplete()
            }
        }
    }

    /**
     * Only reads: looks up the matching set joined to answer_survey. No row gives the request item
     * unsubmitted with no answers, one row fills in its flag and answers, and more than one row
     * gives an Error.
     */
    override fun saveAnswer(surveyId: String, linkedObjects: List<LinkedObject>): Flowable<AnswerResult> {
        require(linkedObjects.isNotEmpty()) { "No linked objects provided" }

        return createObservable { source ->
            val database = this.database
            if (database == null || !database.isOpen) {
                source.onComplete()
                return@createObservable
            }
            database.beginTransaction()
            try {
                val requestItem = SurveyAnswerItem(surveyId, linkedObjects, false, emptyList())
                val joinQuery = buildAnswerSetJoinQuery(surveyId, linkedObjects)
                database.query(joinQuery).use { cursor ->
                    source.onNext(
                        when (cursor.count) {
                            0 -> AnswerResult.Success(listOf(requestItem))
                            1 -> {
                                cursor.moveToFirst()
                                // Index 1 is read as the answer set id and index 2 as the
                                // submitted flag, so these follow the order of
                                // AnswerSurveyTable.columns.
                                val answerSetId = cursor.getString(1)
                                val submitted = cursor.getInt(2).intToBoolean()
                                val answersQuery = buildAnswerQuery(answerSetId)
                                val answers = database.query(answersQuery).use { answersCursor ->
                                    answersCursor.generateSequence().mapNotNull { it.toAnswer() }.toList()
                                }
                                AnswerResult.Success(listOf(requestItem.copy(submitted = submitted, answers = answers)))
                            }
                            else -> answerSetError("Invalid number of answer_set.id found")
                        }
                    )
                }
                database.setTransactionSuccessful()
            } catch (e: SQLiteException) {
                LogUtil.logVerbose(database.toString(), "SQLException:  ${e.message}")
            } finally {
                database.endTransaction()
            }
            source.onComplete()
        }
    }

    /**
     * Writes a whole survey: the answer_survey row from toSubmittedContentValues, then every
     * answer, emitting the item back on success.
     */
    override fun saveSurvey(surveyAnswer: SurveyAnswerItem): Flowable<AnswerResult> {
        require(surveyAnswer.linkedObjects.isNotEmpty()) { "No linked objects provided" }

        return createObservable { source ->
            val database = this.database
            if (database == null || !database.isOpen) {
                source.onComplete()
                return@createObservable
            }
            try {
                database.beginTransaction()
                try {
                    val answerSetId = findOrCreateAnswerSetId(database, surveyAnswer.surveyId, surveyAnswer.linkedObjects)
                        ?: throw IllegalStateException("No valid answer_set.id found")
                    // replace removes any conflicting row and inserts the new one; it returns -1
                    // on failure, which is turned into an IllegalStateException below.
                    val answerSetRowId = database.replace("answer_survey", null, surveyAnswer.toSubmittedContentValues(answerSetId))
                    if (answerSetRowId <= -1L) throw IllegalStateException("Error saving SurveyAnswer ${surveyAnswer.surveyId}")

                    // The first failed answer throws its reason, which rolls back the set, the
                    // answer_survey row and the answers already written.
                    surveyAnswer.answers.forEach { answer ->
                        val result = replaceAnswer(database, answerSetId, surveyAnswer.surveyId, surveyAnswer.linkedObjects, answer)
                        if (result is SurveySubmitResult.Error) {
                            // An Error with a null reason is skipped and the loop goes on to the
                            // next answer.
                            result.reason?.let { throw it }
                        }
                    }
                    source.onNext(AnswerResult.Success(listOf(surveyAnswer)))
                    database.setTransactionSuccessful()
                } catch (e: SQLiteException) {
                    LogUtil.logVerbose(database.toString(), "SQLException:  ${e.message}")
                } finally {
                    database.endTransaction()
                }
            } catch (e: IllegalStateException) {
                source.onNext(AnswerResult.Error(e))
            } finally {
                source.onComplete()
            }
        }
    }

    // Every linked-object column gets a condition; columns with no linked object are matched against "".
    private fun SqlQuery.Builder.addLinkedObjectFilters(linkedObjects: List<LinkedObject>): SqlQuery.Builder {
        // These five columns always get a condition, matched against "" when no linked object
        // sets them. For example, [session "42"] gives session_id = '42' plus entity_id,
        // event_code, session_category_id and entity_category_id = ''.
        val filters = mutableMapOf<String, String?>(
            "entity_id" to null,
            "session_id" to null,
            "event_code" to null,
            "session_category_id" to null,
            "entity_category_id" to null
        )
        // Types outside these five are ignored, and when a type repeats, the last id wins.
        linkedObjects.forEach { linkedObject ->
            when (linkedObject.type) {
                "entity" -> {
                    filters["entity_id"] = linkedObject.id
                }
                "event" -> {
                    filters["event_code"] = linkedObject.id
                }
                "session" -> {
                    filters["session_id"] = linkedObject.id
                }
                "session_category" -> {
                    filters["session_category_id"] = linkedObject.id
                }
                "entity_category" -> {
                    filters["entity_category_id"] = linkedObject.id
                }
            }
        }
        // Values are passed as bound parameters rather than spliced into the SQL text.
        filters.forEach { (columnName, value) ->
            where(" AND $columnName = ? ", value.orEmpty())
        }
        return this
    }

    /**
     * Yields one row per answer_survey row whose answer set matches the survey and all five
     * linked-object columns; saveAnswer treats more than one row as an error.
     */
    private fun buildAnswerSetJoinQuery(surveyId: String, linkedObjects: List<LinkedObject>): SqlQuery {
        val fromClause = (
            """
            answer_survey JOIN answer_set
            ON answer_set_id =
            answer_set.id
            """
        ).asSqlText()
        return SqlQuery.Builder()
            .from(fromClause)
            .columns(AnswerSurveyTable.columns)
            .where(" survey_id = ? ", surveyId)
            .addLinkedObjectFilters(linkedObjects)
            .build()
    }

    /**
     * Selects every answer row of one answer set, which saveAnswer maps to Answer values.
     */
    private fun buildAnswerQuery(answerSetId: String): SqlQuery {
        return SqlQuery.Builder()
            .from("answer")
            .columns(AnswerTable.columns)
            .where(" answer_set_id = ?", answerSetId)
            .build()
    }

    private fun insertAnswerSurveyRow(database: SQLiteDatabase, answerSetId: Int) {
        val contentValues = ContentValues()
        // The set starts unsubmitted; with the conflict mode below, a row already present keeps
        // its submitted value.
        contentValues.put("answer_set_id", answerSetId)

        contentValues.put("submitted", false.booleanToInt())
        // 4: an existing row is kept as it is
        database.insertWithOnConflict("answer_survey", null, contentValues, 4)
    }

    /**
     * Returns the value in column 0 of the first matching row, or null when nothing matches;
     * further matches are ignored.
     */
    private fun queryAnswerSetId(database: SQLiteDatabase, surveyId: String, linkedObjects: List<LinkedObject>): Int? {
        val answerSetQuery =
            SqlQuery.Builder()
                .from("answer_set")
                .columns(AnswerSetTable.columns)
                .where(" survey_id = ? ", surveyId)
                .addLinkedObjectFilters(linkedObjects)
                .build()
        return database.query(answerSetQuery).use { cursor ->
            if (cursor.moveToFirst()) cursor.getInt(0) else null
        }
    }

    /**
     * Returns the existing set id, or inserts a set and queries again for its id. Null comes back
     * when the insert fails or the second query finds no row, and both callers turn null into an
     * IllegalStateException.
     */
    private fun findOrCreateAnswerSetId(database: SQLiteDatabase, surveyId: String, linkedObjects: List<LinkedObject>): Int? {
        var answerSetId: Int? = queryAnswerSetId(database, surveyId, linkedObjects)
        if (answerSetId == null) {
            val contentValues = ContentValues()
            contentValues.put("survey_id", surveyId)
            // Only columns named by a linked object are put; the other linked-object columns are
            // left out of the insert.
            linkedObjects.forEach { linkedObject ->
                when (linkedObject.type) {
                    "entity" -> {
                        contentValues.put("entity_id", linkedObject.id)
                    }
                    "entity_category" -> {
                        contentValues.put("entity_category_id", linkedObject.id)
                    }
                    "event" -> {
                        contentValues.put("event_code", linkedObject.id)
                    }
                    "session_category" -> {
                        contentValues.put("session_category_id", linkedObject.id)
                    }
                    "session" -> {
                        contentValues.put("session_id", linkedObject.id)
                    }
                }
            }
            // insert returns -1 on failure, in which case the id stays null.
            if (database.insert("answer_set", null, contentValues) > -1L) {
                answerSetId = queryAnswerSetId(database, surveyId, linkedObjects)
            }
        }
        return answerSetId
    }

    private fun answerSetError(message: String) =
        AnswerResult.Error(IllegalStateException(message))

    private fun replaceAnswer(database: SQLiteDatabase, answerSetId: Int, surveyId: String, linkedObjects: List<LinkedObject>, answer: Answer<*>): SurveySubmitResult {
        // When toContentValues returns null, nothing is written and rowId falls back to -1, so the
        // result is an Error.
        val rowId = answer.toContentValues(answerSetId)?.let { database.replace("answer", null, it) } ?: -1L
        return if (rowId >= 0L) {
            SurveySubmitResult.Success(surveyId, linkedObjects, answer)
        } else {
            SurveySubmitResult.Error(IllegalStateException("Error saving Answer ${answer.surveyItemId}"))
        }
    }
}
