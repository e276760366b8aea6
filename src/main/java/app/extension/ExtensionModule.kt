package app.extension

import android.content.Context
import app.component.ComponentBundle
import app.component.ModuleDescriptor
import app.component.Payload
import app.component.shortcut.ProductManager
import com.selbero.azimov.R

/**
 * The extension module, registered after the core module; it adds no components of its own.
 */
class ExtensionModule(private val context: Context, private val product: ProductManager) : ModuleDescriptor {

    override val moduleName: String = "extension"

    override val version: String = context.getString(R.string.product_version)

    override val components: Array<ComponentBundle<out Payload>> = emptyArray()
}
