/*
 * Outcome of a survey submission, echoing its survey id, linked objects and answer on success.
 */
package app.survey.data.answer

import app.survey.data.LinkedObject

sealed class SurveySubmitResult {
    data class Success(val surveyId: String, val linkedObjects: List<LinkedObject>, val answer: Answer<*>) : SurveySubmitResult()
    data class Error(val reason: Throwable?) : SurveySubmitResult()
}
