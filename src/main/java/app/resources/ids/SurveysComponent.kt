/*
 * Factory contract for survey presenters, services, answer services and launchers, exposed to the
 * app as a Payload.
 */
package app.resources.ids

import app.component.Payload
import app.survey.service.SurveyService
import app.survey.service.answer.AnswerService
import app.survey.service.launcher.SurveyLauncher
import app.survey.service.presenter.SurveyPresenter

interface SurveysComponent : Payload {

    fun createSurveyPresenter(): SurveyPresenter

    fun createSurveyService(): SurveyService

    fun createAnswerService(): AnswerService

    fun createSurveyLauncher(): SurveyLauncher

}
