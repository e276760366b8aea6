/*
 * Declares the table of individual answers, one row per survey item within an answer set. Each row
 * holds a type tag and a text value, which the Answer.kt mappers decode.
 */
package com.pritelor.library.feature.surveys.data.answer.local

import app.survey.data.asSqlText
import com.pritelor.library.feature.surveys.data.survey.local.SurveyItemTable
import com.selbero.azimov.model.userdata.Table

object AnswerTable : Table {

    private const val idColumn = "id"
    internal const val answerIdColumn = "answer_id"
    internal const val answerSetIdColumn = "answer_set_id"
    internal const val surveyItemColumn = "survey_item_id"
    internal const val typeColumn = "type"
    internal const val valueColumn = "value"

    /**
     * toAnswer reads cursor positions 1, 3, 4 and 5 from this order, so reordering this array
     * breaks decoding.
     */
    val columns = arrayOf(
        idColumn,
        answerIdColumn,
        answerSetIdColumn,
        surveyItemColumn,
        typeColumn,
        valueColumn,
    )

    override val tableName: String = "answer"
    override val schemaVersion: Int = 0
    /**
     * The unique pair of answer set and survey item keeps one answer per item in each set. Rows
     * are removed when their answer set or survey item is deleted. answer_id and value may be
     * NULL, and a NULL value makes toAnswer return null.
     */
    override val createTableSql =
        """
        CREATE TABLE "$tableName" (
        "$idColumn" INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE NOT NULL,
        "$answerIdColumn" TEXT DEFAULT NULL,
        "$answerSetIdColumn" INTEGER NOT NULL REFERENCES "${AnswerSetTable.tableName}"("${AnswerSetTable.idColumn}") ON DELETE CASCADE,
        "$surveyItemColumn" TEXT NOT NULL REFERENCES "${SurveyItemTable.tableName}"("${SurveyItemTable.idColumn}") ON DELETE CASCADE,
        "$typeColumn" TEXT NOT NULL,
        "$valueColumn" TEXT DEFAULT NULL,
        CONSTRAINT answer_set_survey_item UNIQUE ("$answerSetIdColumn", "$surveyItemColumn")
        );""".asSqlText()

    /**
     * No upgrade statements are given for any fromVersion.
     */
    override fun upgradeSql(fromVersion: Int): List<String>? = null
}
