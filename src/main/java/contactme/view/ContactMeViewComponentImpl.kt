/*
 * Holds the ProductManager and the submit service it is constructed with; the service is what
 * ContactMeViewComponent exposes.
 */
package contactme.view

import app.component.shortcut.ProductManager
import contactme.service.ContactMeService

class ContactMeViewComponentImpl(val product: ProductManager, override val submitService: ContactMeService) :
    ContactMeViewComponent
