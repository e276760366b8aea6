package app.modules.calendar

import android.content.Context
import app.component.ComponentBundle
import app.component.ModuleDescriptor
import app.component.Payload
import app.component.shortcut.ProductManager
import com.selbero.azimov.R

/**
 * The calendar module of the product; it adds no components of its own.
 */
class CalendarModule(private val context: Context, private val product: ProductManager) : ModuleDescriptor {

    override val moduleName: String = "calendar"

    override val version: String = context.getString(R.string.product_version)

    override val components: Array<ComponentBundle<out Payload>> = emptyArray()
}
