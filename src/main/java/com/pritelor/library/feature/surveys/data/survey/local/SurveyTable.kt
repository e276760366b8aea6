/*
 * Describes the survey table of survey headers with their link type, optional link parent, and
 * active and visible flags, which the repository filters on when loading.
 */
package com.pritelor.library.feature.surveys.data.survey.local

import app.survey.data.asSqlText
import com.selbero.azimov.model.userdata.Table

object SurveyTable : Table {
  private const val TABLE_NAME = "survey"

  /**
   * Every name is qualified with the table name, so the select list stays unambiguous when survey
   * is joined with link, which also has id and active columns.
   */
  val columns = arrayOf(
    "$TABLE_NAME.id",
    "$TABLE_NAME.title",
    "$TABLE_NAME.active",
    "$TABLE_NAME.external_id",
    "$TABLE_NAME.version",
    "$TABLE_NAME.type",
    "$TABLE_NAME.link_type",
    "$TABLE_NAME.link_parent",
    "$TABLE_NAME.visible",
  )

  override val schemaVersion: Int = 0

  override val tableName: String = TABLE_NAME

  override val createTableSql: String = ("""
        CREATE TABLE '$TABLE_NAME' (
        'id' TEXT PRIMARY KEY NOT NULL UNIQUE,
        'title' TEXT NOT NULL,
        'active' INTEGER NOT NULL,
        'external_id' TEXT DEFAULT NULL,
        'version' TEXT NOT NULL,
        'type' TEXT NOT NULL,
        'link_type' TEXT NOT NULL,
        'link_parent' TEXT DEFAULT NULL,
        'visible' INTEGER NOT NULL
        );
        """).asSqlText()
}
