package contactme.view

import contactme.service.ContactMeService

/**
 * What the contact-me screen needs: the service its requests are submitted to.
 */
interface ContactMeViewComponent {
    val submitService: ContactMeService
}
