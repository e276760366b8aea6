/*
 * Declares the SQLite schema for answer sets, each grouping one survey's answers within an event,
 * session and entity context. The answer and answer_survey tables reference its id column.
 */
package com.pritelor.library.feature.surveys.data.answer.local

import app.survey.data.asSqlText
import com.selbero.azimov.model.userdata.Table

object AnswerSetTable : Table {

    internal const val idColumn = "id"
    internal const val surveyIdColumn = "survey_id"
    internal const val eventCodeColumn = "event_code"
    internal const val sessionIdColumn = "session_id"
    internal const val sessionCategoryColumn = "session_category_id"
    internal const val entityIdColumn = "entity_id"
    internal const val entityCategoryColumn = "entity_category_id"

    private const val cv = ""

    val columns = arrayOf(
        idColumn,
        surveyIdColumn,
        eventCodeColumn,
        sessionIdColumn,
        sessionCategoryColumn,
        entityIdColumn,
        entityCategoryColumn
    )

    override val tableName: String = "answer_set"
    override val schemaVersion: Int = 0
    /**
     * The unique constraint allows one answer set per combination of survey, event code, session,
     * session category, entity and entity category. Deleting a survey cascades to its answer sets,
     * and through the answer and answer_survey references to their rows as well.
     */
    override val createTableSql = """
        CREATE TABLE "$tableName" (
        "$idColumn" INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE NOT NULL,
        "$surveyIdColumn" TEXT REFERENCES "survey"("id") ON DELETE CASCADE NOT NULL,
        "$eventCodeColumn" TEXT NOT NULL DEFAULT '$cv',
        "$sessionIdColumn" INTEGER  NOT NULL DEFAULT '$cv',
        "$sessionCategoryColumn" INTEGER  NOT NULL DEFAULT '$cv',
        "$entityIdColumn" INTEGER  NOT NULL DEFAULT '$cv',
        "$entityCategoryColumn" INTEGER NOT NULL DEFAULT '$cv',
        CONSTRAINT answer_set_linked UNIQUE ("$surveyIdColumn", "$eventCodeColumn", "$sessionIdColumn", "$sessionCategoryColumn", "$entityIdColumn", "$entityCategoryColumn")
        );""".asSqlText()

    /**
     * Returns null for every fromVersion, while schemaVersion is 0.
     */
    override fun upgradeSql(fromVersion: Int): List<String>? = null
}
