package com.pritelor.library.feature.surveys.data.survey.local

import app.common.feature.survey.core.util.formatSql
import com.selbero.azimov.model.userdata.Table

object SurveyTable : Table {
  private const val TABLE_NAME = "survey"

  /**
   * The names are qualified with the table so the projection stays unambiguous when survey is
   * joined with link, which also has id and active columns.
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

  override fun indexes(version: Int): List<String>? {
    return null
  }

  override fun schemaVersion(): Int {
    return 0
  }

  override fun name(): String {
    return TABLE_NAME
  }

  private val createSql: String = formatSql("""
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
        """)

  override fun createSql(): String? {
    return createSql
  }
}
