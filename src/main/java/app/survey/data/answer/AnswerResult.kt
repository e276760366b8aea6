/*
 * Outcome of answer operations: merged survey answer items, or a failure.
 */
package app.survey.data.answer

sealed class AnswerResult {
    data class Success(val surveyAnswers: List<SurveyAnswerItem>) : AnswerResult()
    data class Error(val reason: Throwable?) : AnswerResult()
}
