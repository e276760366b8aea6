/*
 * Describes the survey_item table, which holds a survey's elements one row each, tied to a survey
 * by survey_id with cascading delete. It exposes column names for building queries, a columns
 * array used as the select list, and a zero-based index per column. The repository selects items
 * through this array, orders them by survey_id and position, and filters on the active flag.
 */
package com.pritelor.library.feature.surveys.data.survey.local

import app.survey.data.asSqlText
import com.selbero.azimov.model.userdata.Table

object SurveyItemTable : Table {
  private const val TABLE_NAME = "survey_item"

  override val tableName = TABLE_NAME

  private const val ID_COLUMN = "id"
  private const val TITLE_COLUMN = "title"
  private const val TYPE_COLUMN = "type"
  private const val QUESTION_TYPE_COLUMN = "question_type"
  private const val ACTIVE_COLUMN = "active"
  private const val POSITION_COLUMN = "position"
  private const val EXTERNAL_ID_COLUMN = "external_id"
  private const val SURVEY_ID_COLUMN = "survey_id"
  private const val OPTIONS_COLUMN = "options"
  private const val PARAMETERS_COLUMN = "parameters"

  val idColumn = ID_COLUMN
  val titleColumn = TITLE_COLUMN
  val typeColumn = TYPE_COLUMN
  val questionTypeColumn = QUESTION_TYPE_COLUMN
  val activeColumn = ACTIVE_COLUMN
  val positionColumn = POSITION_COLUMN
  val externalIdColumn = EXTERNAL_ID_COLUMN
  val surveyIdColumn = SURVEY_ID_COLUMN
  val optionsColumn = OPTIONS_COLUMN
  val parametersColumn = PARAMETERS_COLUMN

  /**
   * Each index is the zero-based position of its column in columns; for example, SURVEY_ID_INDEX 7
   * is the eighth entry, survey_id. A query selecting columns returns cursor columns in that
   * order, so adding or reordering a column means updating both.
   */
  private const val ID_INDEX = 0
  private const val TITLE_INDEX = 1
  private const val TYPE_INDEX = 2
  private const val QUESTION_TYPE_INDEX = 3
  private const val ACTIVE_INDEX = 4
  private const val POSITION_INDEX = 5
  private const val EXTERNAL_ID_INDEX = 6
  private const val SURVEY_ID_INDEX = 7
  private const val OPTIONS_INDEX = 8
  private const val PARAMETERS_INDEX = 9

  val idIndex = ID_INDEX
  val titleIndex = TITLE_INDEX
  val typeIndex = TYPE_INDEX
  val questionTypeIndex = QUESTION_TYPE_INDEX
  val activeIndex = ACTIVE_INDEX
  val positionIndex = POSITION_INDEX
  val externalIdIndex = EXTERNAL_ID_INDEX
  val surveyIdIndex = SURVEY_ID_INDEX
  val optionsIndex = OPTIONS_INDEX
  val parametersIndex = PARAMETERS_INDEX

  val columns = arrayOf(
    ID_COLUMN,
    TITLE_COLUMN,
    TYPE_COLUMN,
    QUESTION_TYPE_COLUMN,
    ACTIVE_COLUMN,
    POSITION_COLUMN,
    EXTERNAL_ID_COLUMN,
    SURVEY_ID_COLUMN,
    OPTIONS_COLUMN,
    PARAMETERS_COLUMN,
  )

  override val schemaVersion: Int = 0

  /**
   * Nullable columns default to NULL; title, type, active, position and survey_id must always be
   * given.
   */
  override val createTableSql: String = ("""
        CREATE TABLE "$TABLE_NAME" (
        "$ID_COLUMN" TEXT PRIMARY KEY NOT NULL UNIQUE,
        "$TITLE_COLUMN" TEXT NOT NULL,
        "$TYPE_COLUMN" TEXT NOT NULL,
        "$QUESTION_TYPE_COLUMN" TEXT DEFAULT NULL,
        "$ACTIVE_COLUMN" INTEGER NOT NULL,
        "$POSITION_COLUMN" INTEGER NOT NULL,
        "$EXTERNAL_ID_COLUMN" TEXT DEFAULT NULL,
        "$SURVEY_ID_COLUMN" TEXT REFERENCES "survey"("id") ON DELETE CASCADE NOT NULL,
        "$OPTIONS_COLUMN" TEXT DEFAULT NULL,
        "$PARAMETERS_COLUMN" TEXT DEFAULT NULL
        );
        """).asSqlText()
}
