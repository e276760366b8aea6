/*
 * Sets up the registration component when it is initialised. It installs the service provider,
 * registers the handler if an action component can be found, then starts the push tag listener if
 * one exists. The provider must come first, since building the listener builds the repository,
 * which reads the service.
 */
package app.registration

import app.component.PayloadRunnable
import app.component.shortcut.ProductManager
import com.pritelor.registration.api.RegistrationService

/**
 * The binder for the main registration component
 */
open class RegistrationComponentBinder(
    private val product: ProductManager,
    private val registrationServiceProvider: () -> RegistrationService
) : PayloadRunnable<RegistrationComponent>() {

    override fun handle(component: RegistrationComponent) {
        component.setRegistrationServiceProvider(registrationServiceProvider)

        val actionComponent = with(RegistrationModule) { product.actionComponent() }
        if (actionComponent != null) {
            actionComponent.registry.register(component.createHandler())
        }

        // Start the optional component
        component.optionalComponent?.start()
    }
}
