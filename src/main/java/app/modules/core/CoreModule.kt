package app.modules.core

import android.content.Context
import app.component.ComponentBundle
import app.component.ModuleDescriptor
import app.component.Payload
import com.selbero.azimov.R

/**
 * The product's core module, registered after the default ones; it adds no components of its own,
 * so it leaves the app.component.CoreModule components and their overrides in place.
 */
class CoreModule(private val context: Context) : ModuleDescriptor {

    override val moduleName: String = "product_core"

    override val version: String = context.getString(R.string.product_version)

    override val components: Array<ComponentBundle<out Payload>> = emptyArray()
}
