/*
 * Registers the surveys component together with its registrar, and registers the surveys screen as
 * an extra feature; both get the product manager.
 */
package app.modules.product.features.resources.module

import android.content.Context
import app.component.ComponentBundle
import app.component.ModuleDescriptor
import app.component.Payload
import app.component.shortcut.ProductManager
import app.feature.Feature
import app.resources.ids.DefaultSurveysComponent
import app.resources.ids.DefaultSurveysFeature
import app.resources.ids.SurveysComponent
import app.resources.ids.SurveysComponentRegistrar
import app.resources.ids.SurveysFeature
import com.selbero.azimov.R

/**
 * The surveys: their component (registered for events and cache changes once ready) and their
 * screen at "/surveys".
 */
class ResourcesModule(private val context: Context, private val product: ProductManager) : ModuleDescriptor {

    override val moduleName: String = "resources"

    override val version: String = context.getString(R.string.product_version)

    /**
     * This is a getter, so each read creates a new DefaultSurveysComponent and a new registrar.
     */
    override val components: Array<ComponentBundle<out Payload>>
        get() = arrayOf(ComponentBundle(SurveysComponent::class, DefaultSurveysComponent(context, product),
                SurveysComponentRegistrar()))

    /**
     * Extra components must be features, unlike the plain payload components above.
     */
    override val extraComponents: Array<ComponentBundle<out Feature>>
        get() = arrayOf(ComponentBundle(SurveysFeature::class, DefaultSurveysFeature(product)))
}
