/*
 * Describes the contact_me module to the component framework: a version read from string
 * resources, one payload bundle pairing ContactMeComponent with its implementation and a provider
 * injector, one extra details bundle, and a cursor handler for contact_request entries. Both
 * bundle arrays are built lazily on first read and then reused, so every later read returns the
 * same instances.
 */
package app.ids

import android.content.Context
import android.database.Cursor
import app.component.ComponentBundle
import app.component.ModuleDescriptor
import app.component.Payload
import app.component.shortcut.ProductManager
import app.feature.Feature
import com.selbero.azimov.contracts.CursorItem
import com.selbero.azimov.contracts.TabHost
import com.selbero.azimov.model.DataObject
import contactme.details.ContactMeDetailsComponent
import contactme.details.ContactMeDetailsModule
import contactme.details.ContactMeDetailsView
import contactme.service.ContactMeService

/**
 * Sets up all the required Components for the ContactMe flow.
 *
 * @property context current context for getting resources from.
 * @property version the current version of the contact me feature.
 * @property product the shortcut to product configuration.
 */
class ContactMeFeature(context: Context,
                       product: ProductManager,
                       contactMeServiceProvider: () -> ContactMeService) : ModuleDescriptor {
    override val version: String = context.getString(R.string.contact_me_version)
    override val moduleName: String = "contact_me"
    /**
     * Built once, so the injector in this bundle acts on the same implementation instance that
     * later reads of components return.
     */
    private val componentSet: Array<ComponentBundle<out Payload>> by lazy {
        arrayOf(
            ComponentBundle(
                ContactMeComponent::class,
                ContactMeComponentImpl(product),
                ContactMeProviderInjector(contactMeServiceProvider)
            )
        )
    }
    private val detailsComponents: Array<ComponentBundle<out Feature>> by lazy {
        arrayOf(
            ComponentBundle(
                ContactMeDetailsComponent::class,
                ContactMeDetailsModule(product)
            )
        )
    }
    override val extraComponents: Array<ComponentBundle<out Feature>>
        get() = detailsComponents
    /**
     * Rebuilt on every read; the constructor of ContactMeDetailsView serves as the handler for the
     * key.
     */
    override val cursorHandlers: Map<String, ((Cursor, TabHost, DataObject) -> CursorItem)>
        get() = mapOf(
            "contact_request" to (::ContactMeDetailsView)
        )
    override val components: Array<ComponentBundle<out Payload>>
        get() = componentSet
}
