package app.survey.data.answer

import app.survey.data.LinkedObject
import io.reactivex.Flowable

/**
 * In the implementation, remote failures arrive as Error items in the stream, so subscribers must
 * check each result's type.
 */
interface AnswerRepository {
    /**
     * Creates an answer for the given [surveyId]. [surveyId] is relative to the [linkedObjects]
     */
    fun submitSurvey(
        surveyId: String,
        linkedObjects: List<LinkedObject>,
        answer: Answer<*>
    ): Flowable<SurveySubmitResult>

    /**
     * Fetches any submitted [SurveyAnswerItem]s from the backend
     */
    fun fetchAnswers(): Flowable<AnswerResult>

    /**
     * Saves [SurveyAnswerItem] to backend
     */
    fun submitAnswers(surveyAnswers: List<SurveyAnswerItem>): Flowable<AnswerResult>

    /**
     * Saves a [SurveyAnswerItem] to cache
     */
    fun saveAnswer(surveyId: String, linkedObjects: List<LinkedObject>): Flowable<AnswerResult>
}
