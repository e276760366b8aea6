package app.survey.service

import app.survey.data.answer.AnswerRepository
import app.survey.data.survey.SurveyRepository

/**
 * Surveys and their answers for the survey launcher.
 */
interface SurveyInteractor

class SurveyInteractorHelper

class SurveyInteractorImpl(
    private val surveyRepository: SurveyRepository,
    private val answerRepository: AnswerRepository,
    private val helper: SurveyInteractorHelper
) : SurveyInteractor
