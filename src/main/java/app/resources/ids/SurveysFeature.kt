/*
 * Extends the generic Feature contract with access to survey strings.
 */
package app.resources.ids

import app.feature.Feature

interface SurveysFeature : Feature {

    fun surveyEntry(): SurveyStrings
}
