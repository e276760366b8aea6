/*
 * Describes the recommendations module: its name, a version read from a string resource, and a
 * single bundle. That bundle pairs RecommendationsAppComponent with the default component for the
 * product and a lazy initializer.
 */
package com.pritelor.recommendations.app.feature

import android.content.Context
import app.component.ComponentBundle
import app.component.ModuleDescriptor
import app.component.Payload
import app.component.shortcut.ProductManager
import com.selbero.azimov.R
import recommendations.app.DefaultRecommendationsAppComponent
import recommendations.app.RecommendationsAppComponent
import recommendations.app.RecommendationsLazyInit

/**
 * The recommendations: one [RecommendationsAppComponent] for the product, set up by
 * [RecommendationsLazyInit] (a product may register another initializer in its place).
 */
class RecommendationsModule(context: Context, private val product: ProductManager) : ModuleDescriptor {

    override val moduleName: String = "recommendations"

    /**
     * Read from resources once, when the module is constructed.
     */
    override val version: String = context.getString(R.string.recommendations_version)

    /**
     * Built on the first read of components; every later read returns the same array and
     * component.
     */
    private val componentBundles: Array<ComponentBundle<out Payload>> by lazy {
        arrayOf<ComponentBundle<out Payload>>(ComponentBundle(RecommendationsAppComponent::class,
                DefaultRecommendationsAppComponent(product), RecommendationsLazyInit()))
    }

    override val components: Array<ComponentBundle<out Payload>>
        get() = componentBundles
}
