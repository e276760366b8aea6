/*
 * Declares what the recommendations feature offers beyond Feature: a presenter for a screen host,
 * the shared component, a header row factory, and providers for texts, cell settings and the
 * details display.
 */
package app.matches.feature

import app.feature.Feature
import app.recommendations.cell.ListScreen
import app.recommendations.cell.MatchRowViewFactory
import recommendations.app.RecommendationsAppComponent
import com.selbero.azimov.contracts.ScreenHost

/**
 * The matches' feature.
 */
interface RecommendationFeatureApi : Feature {

    fun createFragmentViewModel(fragment: ScreenHost): ListScreen

    val recommendations: RecommendationsAppComponent

    /**
     * Header view model.
     */
    fun createHeaderViewModel(): MatchRowViewFactory

    val strings: ActionStrings

    val settings: MatchesCellConfig

    val detailsDisplay: RecommendationDetailsDisplay
}
