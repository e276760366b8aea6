package com.pritelor.library.feature.surveys.data.answer.remote

import app.survey.data.answer.SurveyAnswerItem
import io.reactivex.Flowable

/**
 * The server side of AnswerRepository. [version] is the answer version last saved, null for none.
 */
interface RemoteAnswerDataSource {
    fun fetchAnswers(version: String?): Flowable<RemoteAnswerResult>

    fun submitAnswers(surveyAnswers: List<SurveyAnswerItem>, version: String?): Flowable<RemoteAnswerResult>
}

sealed class RemoteAnswerResult {
    /**
     * The server's answers and the answer version they bring the app to.
     */
    data class Success(val surveyAnswers: List<SurveyAnswerItem>, val version: String) : RemoteAnswerResult()

    data class Error(val reason: Throwable?) : RemoteAnswerResult()
}
