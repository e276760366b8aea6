package app.modules.core

import android.content.Context
import app.component.ComponentBundle
import app.component.ModuleDescriptor
import app.component.Payload
import app.feature.Feature
import app.notifications.AppComponent
import com.pritelor.push.feature.ScreenComponent
import com.pritelor.push.urbanairship.AirshipComponent
import com.pritelor.push.urbanairship.InboxScreenComponent
import com.selbero.azimov.R

/**
 * The product's core module, registered after the default ones: it adds the push component (Urban Airship) and the
 * push inbox screen, and leaves the app.component.CoreModule components and their overrides in place.
 */
class CoreModule(private val context: Context) : ModuleDescriptor {

    override val moduleName: String = "product_core"

    override val version: String = context.getString(R.string.product_version)

    override val components: Array<ComponentBundle<out Payload>>
        get() = arrayOf(ComponentBundle(AppComponent::class, AirshipComponent()))

    override val extraComponents: Array<ComponentBundle<out Feature>>
        get() = arrayOf(ComponentBundle(ScreenComponent::class, InboxScreenComponent()))
}
