/*
 * Passes the service provider into a ContactMeComponentImpl and ignores other implementations; a
 * second handle call on the same instance throws.
 */
package app.ids

import app.component.PayloadRunnable
import contactme.service.ContactMeService

class ContactMeProviderInjector(private val contactMeServiceProvider: () -> ContactMeService) :
    PayloadRunnable<ContactMeComponent>() {
    override fun handle(component: ContactMeComponent) {
        if (component is ContactMeComponentImpl)
            component.setProvider(contactMeServiceProvider)
    }
}
