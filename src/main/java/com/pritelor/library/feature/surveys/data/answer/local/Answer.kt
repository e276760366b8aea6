/*
 * Converts survey answers between answer-table cursor rows and ContentValues, using a type tag of
 * "number", "text" or "array" stored next to a string value. Numbers are stored as decimal text
 * and arrays as a JSON string array, and reading reverses each encoding. A row that cannot be
 * decoded becomes null instead of throwing, and so does an answer of any other subtype.
 */
package com.pritelor.library.feature.surveys.data.answer.local

import android.content.ContentValues
import android.database.Cursor
import app.survey.data.answer.Answer
import app.survey.data.answer.ArrayAnswer
import app.survey.data.answer.NumberAnswer
import app.survey.data.answer.SurveyAnswerItem
import app.survey.data.answer.TextAnswer
import app.survey.data.booleanToInt
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonSyntaxException

private val gson: Gson = Gson()

/**
 * Reads columns by position, so the cursor must be queried with AnswerTable.columns in their
 * declared order: 1 is answer_id, 3 survey_item_id, 4 type and 5 value. A missing value or type,
 * an unknown type or unparsable content returns null.
 */
internal fun Cursor.toAnswer(): Answer<*>? {

    val surveyItemId = getString(3)
    val answerId = getString(1)
    val value = getString(5)
    val type = getString(4)

    if (value == null || type == null) {
        return null
    }

    return when (type) {
        "number" -> try {
            // For example, a stored "42" gives 42, while "4.2" or "" throws NumberFormatException
            // and gives null.
            NumberAnswer(surveyItemId, answerId, value.toInt())
        } catch (e: NumberFormatException) {
            null
        }
        "text" -> TextAnswer(surveyItemId, answerId, value)
        "array" -> try {
            // For example, ["a","b"] becomes the list a, b, while malformed JSON gives null.
            val values = gson.fromJson(value, JsonArray::class.java)
            val transformed = values.map { it.asString }
            ArrayAnswer(surveyItemId, answerId, transformed)
        } catch (e: JsonSyntaxException) {
            null
        }
        else -> null
    }
}

/**
 * Returns null for any Answer subtype other than the three handled, so callers must skip such
 * answers. The identifying columns are added only after the type and value have been set.
 */
internal fun Answer<*>.toContentValues(answerSetId: Int): ContentValues? {

    val contentValues = ContentValues()
    when (this) {
        is TextAnswer -> {
            contentValues.put(AnswerTable.typeColumn, "text")
            contentValues.put(AnswerTable.valueColumn, value)
        }
        is NumberAnswer -> {
            contentValues.put(AnswerTable.typeColumn, "number")
            contentValues.put(AnswerTable.valueColumn, value.toString())
        }
        is ArrayAnswer -> {
            try {
                contentValues.put(AnswerTable.typeColumn, "array")
                contentValues.put(AnswerTable.valueColumn, gson.toJson(value))
            } catch (e: JsonSyntaxException) {
                // on failure the value column is left out, the other columns are still written
            }
        }
        else -> return null
    }

    contentValues.put(AnswerTable.answerIdColumn, answerId)
    contentValues.put(AnswerTable.answerSetIdColumn, answerSetId)
    contentValues.put(AnswerTable.surveyItemColumn, surveyItemId)

    return contentValues
}

/**
 * Builds the AnswerSurveyTable row that records whether the answer set was submitted, with the
 * flag stored as an integer through booleanToInt.
 */
internal fun SurveyAnswerItem.toSubmittedContentValues(answerSetId: Int): ContentValues {
    val contentValues = ContentValues()
    contentValues.put(AnswerSurveyTable.answerSetIdColumn, answerSetId)
    contentValues.put(AnswerSurveyTable.submittedColumn, submitted.booleanToInt())
    return contentValues
}
