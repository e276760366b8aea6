/*
 * Describes the SQL table of links, each row tying one survey to an object given by an id and a
 * type string, with an active flag. The repository writes link rows here and joins them to
 * surveys. Deleting a survey also deletes its links through the cascading foreign key.
 */
package com.pritelor.library.feature.surveys.data.survey.local

import app.survey.data.asSqlText
import com.selbero.azimov.model.userdata.Table

object LinkTable : Table {
  private const val TABLE_NAME = "link"

  override val tableName = TABLE_NAME

  private const val ID_COLUMN = "id"
  private const val SURVEY_ID_COLUMN = "survey_id"
  private const val ACTIVE_COLUMN = "active"
  private const val OBJECT_ID_COLUMN = "object_id"
  private const val OBJECT_TYPE_COLUMN = "object_type"

  val idColumn = ID_COLUMN
  val surveyIdColumn = SURVEY_ID_COLUMN

  val activeColumn = ACTIVE_COLUMN

  val objectIdColumn = OBJECT_ID_COLUMN
  val objectTypeColumn = OBJECT_TYPE_COLUMN

  override val schemaVersion: Int = 0

  override val createTableSql: String = ("""
        CREATE TABLE "$TABLE_NAME" (
        "$ID_COLUMN" TEXT PRIMARY KEY NOT NULL UNIQUE,
        "$SURVEY_ID_COLUMN" TEXT REFERENCES "survey"("id") ON DELETE CASCADE NOT NULL,
        "$ACTIVE_COLUMN" INTEGER NOT NULL,
        "$OBJECT_ID_COLUMN" TEXT NOT NULL,
        "$OBJECT_TYPE_COLUMN" TEXT NOT NULL
        );
        """).asSqlText()
}
