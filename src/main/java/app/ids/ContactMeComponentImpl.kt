/*
 * Builds view components for the flow from the product configuration and a service obtained
 * through a provider, which must be set once before getViewComponent is called.
 */
package app.ids

import app.component.shortcut.ProductManager
import contactme.service.ContactMeService
import contactme.view.ContactMeViewComponent
import contactme.view.ContactMeViewComponentImpl

/**
 * Component implementation class.
 *
 * Holds the provider for the contact me service.
 *
 * @property product the shortcut to product configuration.
 */
class ContactMeComponentImpl(private val product: ProductManager) :
    ContactMeComponent {
    override fun onReady() {

    }

    override fun getViewComponent(): ContactMeViewComponent =
        ContactMeViewComponentImpl(product, getService())

    private var contactMeServiceProvider: (() -> ContactMeService)? = null

    fun setProvider(provider: () -> ContactMeService) {
        // A second call throws and leaves the first provider in place.
        if (this.contactMeServiceProvider != null)
            throw IllegalArgumentException("ContactMeService provider has already been set!")
        this.contactMeServiceProvider = provider
    }

    /**
     * Invokes the provider anew on each call and throws if none was set.
     */
    fun getService() =
        contactMeServiceProvider?.invoke()
            ?: throw IllegalArgumentException("A ContactMeService provider has not been setup!")
}
