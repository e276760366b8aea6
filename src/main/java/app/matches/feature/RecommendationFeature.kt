/*
 * Wires the recommendations feature together. It hands out new string, cell-config and
 * details-display objects on each access, and builds the fragment, its presenter and the header
 * row factory. The shared recommendations component is obtained lazily. It comes from the product
 * manager when that call succeeds; otherwise a default component is built, readied and handed to a
 * background init task.
 */
package app.matches.feature

import androidx.fragment.app.Fragment
import app.menu.drawer.item.ScreenTransition
import app.menu.drawer.item.TabViewHolder
import app.component.shortcut.ProductManager
import app.recommendations.cell.ListScreenPresenter
import app.recommendations.cell.MatchRowViewFactory
import app.recommendations.cell.RecommendationFragment
import recommendations.app.DefaultRecommendationsAppComponent
import recommendations.app.RecommendationsAppComponent
import recommendations.app.RecommendationsLazyInit
import com.selbero.azimov.contracts.ScreenHost
import com.selbero.azimov.services.AppExecutors

/**
 * The matches' feature.
 */
internal open class RecommendationFeature(private val product: ProductManager) : RecommendationFeatureApi {

    /**
     * Initialise the [RecommendationsAppComponent] if not initialised.
     */
    private val productLazy = lazy {
        // The lazy delegate runs this block once, on the first read of recommendations. Kotlin's
        // default lazy mode is synchronized, so concurrent callers share one component.
        try {
            product.getComponent(RecommendationsAppComponent::class.java)
        } catch (e: IllegalArgumentException) {
            // An IllegalArgumentException from getComponent leads to creating a default component
            // here.
            DefaultRecommendationsAppComponent(product)
                .also {
                    it.onReady()
                    // onReady runs first. The init task is then queued on the network executor
                    // with the new component as its payload, and the component is returned without
                    // waiting for that task.
                    AppExecutors.getNetwork().execute(
                        RecommendationsLazyInit().apply {
                            setPayload(it)
                        }
                    )
                }
        }
    }

    override val strings: ActionStrings
        get() = DefaultRecommendationStrings()

    override val settings: MatchesCellConfig
        get() = DefaultMatchesCellConfig()

    override val detailsDisplay: RecommendationDetailsDisplay
        get() = DefaultRecommendationDetailsDisplay()

    override val path: String
        get() = "/recommendations"

    override val recommendations: RecommendationsAppComponent
        get() = productLazy.value

    override fun onReady() {
    }

    override fun getScreenTransition(): ScreenTransition = TabViewHolder.Companion

    /**
     * Recommendation header provider.
     */
    open fun createHeaderProvider(): RecommendationHeaderProvider = ConfigRecommendationHeaderProvider()

    /**
     * Header view model.
     */
    override fun createHeaderViewModel(): MatchRowViewFactory = MatchRowViewFactory(
        createHeaderProvider()
    )

    override fun createFragment(): Fragment = RecommendationFragment()

    /**
     * The presenter receives this feature itself along with the screen host.
     */
    override fun createFragmentViewModel(fragment: ScreenHost): ListScreenPresenter = ListScreenPresenter(
        this,
        fragment
    )
}
