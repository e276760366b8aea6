/*
 * Describes the "proxy" module: its name, a version taken from a string resource, two payload
 * bundles and two feature bundles. The components and extraComponents getters build new arrays and
 * new component instances on every read, so two reads never return the same objects.
 */
package app.proxy

import android.content.Context
import app.component.ComponentBundle
import app.component.ModuleDescriptor
import app.component.Payload
import e.c.i.navigation.NavigationComponent
import app.component.shortcut.ProductManager
import app.feature.Feature
import app.proxy.invite.InviteSessionsInitializer
import com.pritelor.proxy.websurvey.WebSurveysFeature
import com.pritelor.proxy.websurvey.badge.SurveyCountSection
import app.matches.feature.RecommendationFeature
import app.matches.feature.RecommendationFeatureApi
import e.c.websurveys.WebSurveysComponent

open class ProxyModule(
    context: Context,
    private val product: ProductManager,
) : ModuleDescriptor {

    override val moduleName: String
        get() = "proxy"

    /**
     * Read once from resources when the module is constructed, unlike the getters below.
     */
    override val version = context.getString(R.string.proxy_version)

    override val components: Array<ComponentBundle<out Payload>>
        get() = arrayOf<ComponentBundle<out Payload>>(
            ComponentBundle(
                kClass = ProxyComponent::class,
                component = ProxyEmptyFeature(),
                lazyInitializer = InviteSessionsInitializer(),
            ),
            ComponentBundle(
                kClass = NavigationComponent::class,
                component = SurveyCountSection(),
            ),
        )

    override val extraComponents: Array<ComponentBundle<out Feature>>
        get() = arrayOf(
            ComponentBundle(
                kClass = RecommendationFeatureApi::class,
                component = RecommendationFeature(product),
            ),
            ComponentBundle(
                WebSurveysComponent::class,
                WebSurveysFeature(),
            )
        )
}
