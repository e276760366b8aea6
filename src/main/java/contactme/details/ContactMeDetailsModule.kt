/*
 * Registers the contact-me feature under the path "/contact_me" and keeps the ProductManager it is
 * given.
 */
package contactme.details

import app.component.shortcut.ProductManager

class ContactMeDetailsModule(val product: ProductManager) : ContactMeDetailsComponent {
    override val path: String = "/contact_me"
}
