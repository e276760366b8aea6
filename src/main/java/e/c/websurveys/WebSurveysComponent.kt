/*
 * Feature entry for web surveys that supplies the survey source and screen resources. By default
 * it opens WebSurveysFragment with the standard transition, and implementers must provide path and
 * getSurveyRepository.
 */
package e.c.websurveys

import androidx.fragment.app.Fragment
import app.menu.drawer.item.ScreenTransition
import app.core.common.menu.drawer.item.ScreenTransitions
import app.feature.Feature
import e.c.websurveys.model.WebSurveySource
import e.c.websurveys.ui.WebSurveysFragment

interface WebSurveysComponent : Feature {

    override val path: String
    fun getSurveyRepository(): WebSurveySource
    /**
     * Unless overridden, this builds a fresh WebSurveysResources on each call.
     */
    fun getStrings(): WebSurveysResources = WebSurveysResources()

    override fun createFragment(): Fragment = WebSurveysFragment()

    override fun getScreenTransition(): ScreenTransition = ScreenTransitions.STANDARD

    companion object
}
