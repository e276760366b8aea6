/*
 * Stores surveys, their items and their links in an SQLCipher database, and reads them back as
 * reactive streams of Record. The database arrives asynchronously and is kept in a volatile field;
 * until it arrives, and while it is closed, save and load complete without emitting anything. load
 * reads matching surveys in one transaction, then fetches all their active items with a single
 * query and groups them by survey id. save writes surveys, items and links inside one transaction.
 */
package com.pritelor.library.feature.surveys.data.survey.local

import android.content.ContentValues
import android.database.Cursor
import app.extensions.closeQuietly
import app.extensions.generateSequence
import app.extensions.query
import app.survey.data.createObservable
import app.survey.data.survey.Record
import app.survey.data.survey.Survey
import app.survey.data.survey.SurveyItemTransformer
import app.survey.data.survey.SurveyLink
import app.survey.data.survey.SurveyLinkQuery
import app.survey.data.survey.SurveyRepository
import app.survey.model.SurveyElement
import com.selbero.azimov.agenda.LogUtil
import com.selbero.azimov.agenda.QueryBuilder
import com.selbero.azimov.agenda.UiUtils
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SQLiteException

internal class SqlSurveyRepository(
  private val databaseObservable: Observable<SQLiteDatabase>,
  private val surveyItemTransformer: SurveyItemTransformer,
) : SurveyRepository {
  /**
   * Written from an io thread by the subscription below and read from whichever thread runs save
   * or load. Each of those calls copies it to a local once.
   */
  @Volatile
  private var database: SQLiteDatabase? = null

  init {
    // Also schedule a side effect task to attain the SQL database
    databaseObservable
      .subscribeOn(Schedulers.io())
      .subscribe {
        database = it
      }
  }

  /**
   * Only valid for link type all, and any other type throws; load sends every other type to the
   * linked query. Surveys are matched on their own columns only, optionally narrowed by parent.
   */
  private fun buildAllSurveysQuery(surveyLink: SurveyLinkQuery): QueryBuilder {
    if ("all" == surveyLink.linkType) {
      val builder = QueryBuilder.Builder()
      builder.from("survey")
      builder.columns(SurveyTable.columns)
      builder.where(" active = ? ", 1)
      builder.where(" AND visible = ? ", 1)
      builder.where(" AND link_type = ? ", surveyLink.linkType)
      builder.where(" AND type = ? ", surveyLink.type)

      if (surveyLink.linkParent != null) {
        builder.where(" AND link_parent = ? ", surveyLink.linkParent)
      }

      return builder.build()
    } else {
      throw IllegalArgumentException("Attempting to build a link query for all with type ${surveyLink.linkType}")
    }
  }

  private fun buildLinkedSurveysQuery(surveyLink: SurveyLinkQuery): QueryBuilder {
    val builder = QueryBuilder.Builder()
    // LEFT JOIN keeps surveys that have no link row, giving them NULL link columns that the else
    // branch below relies on.
    builder.from("survey LEFT JOIN ${LinkTable.tableName} ON survey.id = " +
      "${LinkTable.tableName}.${LinkTable.surveyIdColumn}")
    builder.columns(SurveyTable.columns)
    // Qualified because both survey and link have an active column, so an unqualified name would
    // be ambiguous in the join.
    builder.where(" survey.active = ? ", 1)
    builder.where(" AND visible = ? ", 1)
    builder.where(" AND link_type = ? ", surveyLink.linkType)
    builder.where(" AND type = ? ", surveyLink.type)

    if (surveyLink.linkParent != null) {
      builder.where(" AND link_parent = ? ", surveyLink.linkParent)
    }

    if (surveyLink.objectIdentifier != null) {
      builder.where(" AND ${LinkTable.objectTypeColumn} = ? ", surveyLink.objectIdentifier.objectType)
      builder.where(" AND ${LinkTable.objectIdColumn} = ? ", surveyLink.objectIdentifier.objectId)
      // For a specific object only active links count, so a survey whose only matching link is
      // inactive is left out.
      builder.where(" AND ${LinkTable.tableName}.${LinkTable.activeColumn} = ? ", 1)
    } else {
      // Simple null checks for object_type and object_id (both have to be null)
      builder.append(" AND ${LinkTable.objectTypeColumn} IS NULL ")
      builder.append(" AND ${LinkTable.objectIdColumn} IS NULL ")
    }

    return builder.build()
  }

  private fun buildSurveyItemsQuery(surveyIds: List<String>): QueryBuilder {
    val builder = QueryBuilder.Builder()
    builder.from(SurveyItemTable.tableName)
    builder.columns(SurveyItemTable.columns)
    builder.where("${SurveyItemTable.activeColumn} = ?", 1)
    // Ordering by survey id and then position makes each grouped list come out in position order.
    builder.orderBy("${SurveyItemTable.surveyIdColumn}, ${SurveyItemTable.positionColumn}")

    // With an empty list no id filter is added and every active item of every survey is read; load
    // only calls this with a non-empty list.
    if (surveyIds.isNotEmpty()) {
      val placeholders = UiUtils.buildPlaceholders(surveyIds.size)
      val args = surveyIds.toTypedArray()

      builder.where(" AND ${SurveyItemTable.surveyIdColumn} in (${placeholders})", *args)
    }

    return builder.build()
  }

  // Group a single query of survey_item rows by parent survey id for the given survey ids
  private fun readSurveyItemsBySurveyIds(database: SQLiteDatabase,
                                         surveyIds: List<String>): Map<String, List<SurveyElement>> {
    // Stays empty if the query throws an SQLiteException, which is only logged, so callers then
    // see surveys without elements.
    var surveyItems: Map<String, List<SurveyElement>> = emptyMap()

    database.beginTransaction()

    var cursor: Cursor? = null

    try {
      val itemCursor = database.query(buildSurveyItemsQuery(surveyIds))
      cursor = itemCursor

      val groupedItems = LinkedHashMap<String, MutableList<SurveyElement>>()

      itemCursor.generateSequence()
        .map {
          itemCursor.cursorToSurveyItem()
        }
        .forEach { item ->
          val items = groupedItems.getOrPut(item.surveyId) { mutableListOf() }
          // The group is created before transforming, so a survey whose items all transform to
          // null still maps to an empty list; null results are dropped.
          surveyItemTransformer.transform(item)?.let { items += it }
        }

      surveyItems = groupedItems

      database.setTransactionSuccessful()
    } catch (exception: SQLiteException) {
      LogUtil.logVerbose(database.toString(), "SQLException:  " + exception.message)
    } finally {
      database.endTransaction()
      cursor?.closeQuietly()
    }

    return surveyItems
  }

  /**
   * Each element is paired with its index in survey.elements, so list order is what reaches
   * toItem.
   */
  private fun buildSurveyItemValues(survey: Survey): Sequence<ContentValues> =
    survey.elements
      .asSequence()
      .mapIndexed { index, surveyItem ->
        surveyItemTransformer.toItem(index, survey.id, surveyItem)
      }
      .map {
        it.surveyItemToContentValues()
      }

  override fun save(links: List<SurveyLink>, surveys: List<Survey>): Flowable<Record> = createObservable { emitter ->
    val database = database
    if (database == null || !database.isOpen) {
      return@createObservable emitter.onComplete()
    }

    database.beginTransaction()

    try {
      // Surveys are written first because item and link rows reference survey(id). replaceOrThrow
      // overwrites a row whose key already exists.
      surveys
        .asSequence()
        .map {
          it.surveyToContentValues()
        }
        .forEach {
          database.replaceOrThrow("survey", null, it)
        }

      surveys
        .asSequence()
        .flatMap {
          buildSurveyItemValues(it)
        }
        .forEach {
          database.replaceOrThrow(SurveyItemTable.tableName, null, it)
        }

      links
        .asSequence()
        .map {
          it.linkToContentValues()
        }
        .forEach {
          database.replaceOrThrow(LinkTable.tableName, null, it)
        }

      // Success carries the input surveys and is emitted before the transaction is marked
      // successful and ended, only if the subscriber has not cancelled.
      if (!emitter.isCancelled) {
        emitter.onNext(Record.Success(surveys))
      }

      database.setTransactionSuccessful()
    } catch (exception: SQLiteException) {
      LogUtil.logVerbose(database.toString(), "SQLException:  " + exception.message)
      if (!emitter.isCancelled) {
        emitter.onError(exception)
      }
    } finally {
      database.endTransaction()
    }

    emitter.onComplete()
  }

  override fun load(surveyLink: SurveyLinkQuery): Flowable<Record> = createObservable { emitter ->
    val database = database
    if (database == null || !database.isOpen) {
      return@createObservable emitter.onComplete()
    }

    var surveys: List<Survey> = emptyList()

    database.beginTransaction()

    var cursor: Cursor? = null

    try {
      val surveyQuery = if ("all" == surveyLink.linkType) {
        buildAllSurveysQuery(surveyLink)
      } else {
        buildLinkedSurveysQuery(surveyLink)
      }

      val surveyCursor = database.query(surveyQuery)
      cursor = surveyCursor
      surveys = surveyCursor.generateSequence()
        .map {
          // Elements start empty here and are filled from the item query once all survey ids are
          // known.
          surveyCursor.cursorToSurvey(emptyMap())
        }
        .toList()

      database.setTransactionSuccessful()
    } catch (exception: SQLiteException) {
      LogUtil.logVerbose(database.toString(), "SQLException:  " + exception.message)
    } finally {
      database.endTransaction()
      cursor?.closeQuietly()
    }

    // Stays an empty Success when no survey matched or the survey query failed, since that failure
    // is logged, not emitted.
    var result: Record = Record.Success(emptyList())

    if (surveys.isNotEmpty()) {
      val surveyIds = surveys.map {
        it.id
      }

      val surveyItemsBySurveyId = readSurveyItemsBySurveyIds(database, surveyIds)

      val surveysWithElements = surveys.map {
        // Example: ids [s1, s2] with items only for s1 give s1 its ordered items and s2 an empty
        // list via orEmpty.
        it.copy(elements = surveyItemsBySurveyId[it.id].orEmpty())
      }

      result = Record.Success(surveysWithElements)
    }

    if (!emitter.isCancelled) {
      emitter.onNext(result)
    }

    emitter.onComplete()
  }
}
