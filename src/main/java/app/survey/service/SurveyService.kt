package app.survey.service

import app.survey.data.answer.AnswerRepository
import app.survey.data.survey.Record
import app.survey.data.survey.SurveyLinkQuery
import app.survey.data.survey.SurveyRepository
import io.reactivex.Completable
import io.reactivex.Flowable

interface SurveyService {
    /**
     * The visible surveys of the event (link type "all"), brought up to date from the server first.
     */
    fun loadSurveys(): Flowable<Record>

    /**
     * Brings the stored surveys and answers up to date with the server.
     */
    fun syncAll(): Completable
}

class SurveyServiceImpl(
    private val surveyRepository: SurveyRepository,
    private val answerRepository: AnswerRepository
) : SurveyService {

    override fun loadSurveys(): Flowable<Record> = surveyRepository.load(SurveyLinkQuery("all", "survey"))

    override fun syncAll(): Completable =
        loadSurveys().ignoreElements().andThen(answerRepository.fetchAnswers().ignoreElements())
}
