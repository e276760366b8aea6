/*
 * Declares the table that records whether each answer set has been submitted, with one row per
 * answer set.
 */
package com.pritelor.library.feature.surveys.data.answer.local

import app.survey.data.asSqlText
import com.selbero.azimov.model.userdata.Table

object AnswerSurveyTable : Table {

    private const val idColumn = "id"

    const val answerSetIdColumn = "answer_set_id"

    internal const val submittedColumn = "submitted"

    /**
     * Each name is qualified with the table name, as in answer_survey.submitted, so it stays
     * unambiguous when joined with tables sharing names such as id and answer_set_id.
     */
    val columns = arrayOf(
        arrayOf(tableName, idColumn).joinToString("."),
        arrayOf(tableName, answerSetIdColumn).joinToString("."),
        arrayOf(tableName, submittedColumn).joinToString("."),
    )

    /**
     * A getter with no backing field, so it already returns answer_survey when columns, declared
     * above it, is initialised.
     */
    override val tableName: String get() = "answer_survey"
    override val schemaVersion: Int = 0
    /**
     * answer_set_id is UNIQUE, so a second row for the same set is rejected. submitted starts at
     * 0.
     */
    override val createTableSql =
        """
        CREATE TABLE "$tableName" (
        "$idColumn" INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE NOT NULL,
        "$answerSetIdColumn" INTEGER REFERENCES "${AnswerSetTable.tableName}"("${AnswerSetTable.idColumn}") ON DELETE CASCADE NOT NULL UNIQUE,
        "$submittedColumn" INTEGER DEFAULT 0 NOT NULL
        );""".asSqlText()

    override fun upgradeSql(fromVersion: Int): List<String>? = null
}
