/*
 * Local storage contract used by the answer repository for submissions, single answer saves and
 * caching survey answer items from the remote.
 */
package app.survey.data.answer

import app.survey.data.LinkedObject
import io.reactivex.Flowable

interface LocalAnswerDataSource {
    fun saveSubmission(
        surveyId: String,
        linkedObjects: List<LinkedObject>,
        answer: Answer<*>
    ): Flowable<SurveySubmitResult>

    fun saveAnswer(surveyId: String, linkedObjects: List<LinkedObject>): Flowable<AnswerResult>

    fun saveSurvey(survey: SurveyAnswerItem): Flowable<AnswerResult>
}
