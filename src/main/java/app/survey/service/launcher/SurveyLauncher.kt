package app.survey.service.launcher

import app.survey.service.SurveyInteractor

/**
 * Opens the survey linked to an object.
 */
interface SurveyLauncher

class SurveyLauncherImpl(private val interactor: SurveyInteractor) : SurveyLauncher
