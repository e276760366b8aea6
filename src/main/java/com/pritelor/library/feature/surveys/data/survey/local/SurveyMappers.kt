/*
 * Converts between SQLite rows and survey model objects. The two cursor readers build Survey and
 * SurveyItem from the cursor's current row, and the three writers turn Survey, SurveyItem and
 * SurveyLink into ContentValues keyed by column name for insert or update. Booleans are stored as
 * integers: they are written with booleanToInt and read back with intToBoolean, so both directions
 * must use the same pair.
 */
package com.pritelor.library.feature.surveys.data.survey.local

import android.content.ContentValues
import android.database.Cursor
import app.survey.data.booleanToInt
import app.survey.data.intToBoolean
import app.survey.data.survey.Survey
import app.survey.data.survey.SurveyItem
import app.survey.data.survey.SurveyLink
import app.survey.model.SurveyElement

/**
 * Reads columns by fixed position, so the cursor must present them in the Survey constructor's
 * argument order, with integer flags at positions 2 and 8. Column 0, the survey id, is also the
 * key into surveyItemsLookup, and a survey with no entry there gets an empty element list instead
 * of failing.
 */
fun Cursor.cursorToSurvey(surveyItemsLookup: Map<String, List<SurveyElement>>): Survey {
    return Survey(
        getString(0),
        getString(1),
        getInt(2).intToBoolean(),
        getString(3),
        getString(4),
        getString(5),
        getString(6),
        getString(7),
        getInt(8).intToBoolean(),
        surveyItemsLookup[getString(0)] ?: emptyList()
    )
}

/**
 * The positions come from SurveyItemTable, so the query projection must keep its columns in the
 * order those index constants assume.
 */
fun Cursor.cursorToSurveyItem(): SurveyItem {
    return SurveyItem(
        getString(SurveyItemTable.idIndex),
        getString(SurveyItemTable.titleIndex),
        getString(SurveyItemTable.typeIndex),
        getString(SurveyItemTable.questionTypeIndex),
        getInt(SurveyItemTable.activeIndex).intToBoolean(),
        getInt(SurveyItemTable.positionIndex),
        getString(SurveyItemTable.externalIdIndex),
        getString(SurveyItemTable.surveyIdIndex),
        getString(SurveyItemTable.optionsIndex),
        getString(SurveyItemTable.parametersIndex)
    )
}

fun Survey.surveyToContentValues(): ContentValues {
    return ContentValues().apply {
        // These column names are literals, unlike the other writers, and must match the survey
        // table schema exactly.
        put("id", id)
        put("title", title)
        put("active", active.booleanToInt())
        put("external_id", externalId)
        put("version", version)
        put("type", type)
        put("link_type", linkType)
        put("link_parent", linkParent)
        put("visible", visible.booleanToInt())
    }
}

fun SurveyItem.surveyItemToContentValues(): ContentValues {
    return ContentValues().apply {
        put(SurveyItemTable.idColumn, id)
        put(SurveyItemTable.titleColumn, title)
        put(SurveyItemTable.typeColumn, type)
        put(SurveyItemTable.questionTypeColumn, questionType)
        put(SurveyItemTable.activeColumn, active.booleanToInt())
        put(SurveyItemTable.positionColumn, position)
        put(SurveyItemTable.externalIdColumn, externalId)
        put(SurveyItemTable.surveyIdColumn, surveyId)
        put(SurveyItemTable.optionsColumn, options)
        put(SurveyItemTable.parametersColumn, parameters)
    }
}

fun SurveyLink.linkToContentValues(): ContentValues {
    return ContentValues().apply {
        put(LinkTable.idColumn, id)
        put(LinkTable.surveyIdColumn, surveyId)
        put(LinkTable.activeColumn, active.booleanToInt())
        put(LinkTable.objectIdColumn, objectId)
        put(LinkTable.objectTypeColumn, objectType)
    }
}
