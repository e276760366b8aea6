package e.c.websurveys.model

import g.a.h_2

/**
 * Obtained through WebSurveysComponent.getSurveyRepository.
 */
interface WebSurveySource {
    fun getSurveys(): h_2<WebSurvey>
}
