package contactme.details

import app.feature.Feature

/**
 * The contact-me feature of the detail pages (the "contact_request" section).
 */
interface ContactMeDetailsComponent : Feature
