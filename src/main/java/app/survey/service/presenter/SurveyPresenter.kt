/*
 * Connects the survey screens to their data. The survey list comes from SurveyService, while
 * stored answers, single answers and full submissions go through AnswerRepository.
 * SurveyPresenterHelper does the pure list work: merging stored answers into question rows,
 * collecting non-empty answers, and finding unanswered required questions. A submit is checked
 * against required questions before anything is sent.
 */
package app.survey.service.presenter

import app.survey.data.LinkedObject
import app.survey.data.answer.Answer
import app.survey.data.answer.AnswerRepository
import app.survey.data.answer.AnswerResult
import app.survey.data.answer.SurveyAnswerItem
import app.survey.data.answer.SurveySubmitResult
import app.survey.data.survey.Record
import app.survey.data.survey.Survey
import app.survey.model.ChoiceQuestion
import app.survey.model.SurveyElement
import app.survey.model.TextQuestion
import app.survey.service.SurveyService
import com.pritelor.library.feature.surveys.view.error.SurveyPresentationException
import io.reactivex.Flowable

/**
 * What the survey screens show and do: the survey list, one survey's rows with the answers stored
 * for it, keeping an answer as it is given, and submitting the survey.
 */
interface SurveyPresenter {
    fun loadSurveys(): Flowable<List<Survey>>

    fun loadSurvey(survey: Survey, linkedObjects: List<LinkedObject>): Flowable<Pair<List<SurveyElement>, Boolean>>

    fun answer(surveyId: String, linkedObjects: List<LinkedObject>, answer: Answer<*>): Flowable<SurveySubmitResult>

    /**
     * Sends the answers of [rows]; an Error without sending when a required question is unanswered.
     */
    fun submit(surveyId: String, linkedObjects: List<LinkedObject>, rows: List<SurveyElement>): Flowable<AnswerResult>
}

class SurveyPresenterHelper {
    /**
     * The rows with each question's stored answer filled in.
     */
    fun withAnswers(rows: List<SurveyElement>, answers: List<Answer<*>>): List<SurveyElement> {
        // If two stored answers share an item id, the later one wins.
        val byItem = answers.associateBy { it.surveyItemId }
        return rows.map { row ->
            val answer = byItem[row.id]?.value?.toString() ?: return@map row
            when (row) {
                is TextQuestion -> row.copy(answer = row.answer.copy(answerId = byItem[row.id]?.answerId, value = answer))
                is ChoiceQuestion -> row.copy(answer = row.answer.copy(answerId = byItem[row.id]?.answerId, value = answer))
                else -> row
            }
        }
    }

    /**
     * Only question rows count, and an empty value means unanswered, so it is not sent; a value
     * made only of spaces is still sent.
     */
    fun answers(rows: List<SurveyElement>): List<Answer<*>> = rows.mapNotNull {
        when (it) {
            is TextQuestion -> it.answer
            is ChoiceQuestion -> it.answer
            else -> null
        }
    }.filter { it.value.isNotEmpty() }

    /**
     * A required text answer made only of spaces counts as missing, while a required choice only
     * needs a non-empty value. For example, text "  " blocks submit, but a choice with value "0"
     * passes.
     */
    fun missingRequired(rows: List<SurveyElement>): List<SurveyElement> = rows.filter {
        (it is TextQuestion && it.required && it.answer.value.isBlank()) ||
            (it is ChoiceQuestion && it.required && it.answer.value.isEmpty())
    }
}

class SurveyPresenterImpl(
    private val surveyService: SurveyService,
    private val answerRepository: AnswerRepository,
    private val helper: SurveyPresenterHelper
) : SurveyPresenter {

    override fun loadSurveys(): Flowable<List<Survey>> =
        surveyService.loadSurveys().map {
            // Any record other than Success, such as a failed load, becomes an error on the
            // returned stream.
            if (it is Record.Success) it.surveys else throw SurveyPresentationException("Surveys could not be loaded", null)
        }

    override fun loadSurvey(survey: Survey, linkedObjects: List<LinkedObject>): Flowable<Pair<List<SurveyElement>, Boolean>> =
        answerRepository.saveAnswer(survey.id, linkedObjects).map { result ->
            val stored = (result as? AnswerResult.Success)?.surveyAnswers?.firstOrNull()
            // Only the first answer set of a Success result fills the rows. Any other result
            // leaves the questions blank and reports the survey as not submitted.
            helper.withAnswers(survey.elements, stored?.answers.orEmpty()) to (stored?.submitted ?: false)
        }

    override fun answer(surveyId: String, linkedObjects: List<LinkedObject>, answer: Answer<*>): Flowable<SurveySubmitResult> =
        answerRepository.submitSurvey(surveyId, linkedObjects, answer)

    override fun submit(surveyId: String, linkedObjects: List<LinkedObject>, rows: List<SurveyElement>): Flowable<AnswerResult> {
        val missing = helper.missingRequired(rows)
        if (missing.isNotEmpty()) {
            // Names only the first missing question; the fragment tells this case apart from a
            // send failure by the SurveyPresentationException reason.
            return Flowable.just(AnswerResult.Error(SurveyPresentationException("Required question not answered: ${missing.first().id}", null)))
        }
        // Sends one answer item, marked submitted, that carries every non-empty answer of the
        // rows.
        return answerRepository.submitAnswers(listOf(SurveyAnswerItem(surveyId, linkedObjects, true, helper.answers(rows))))
    }
}
