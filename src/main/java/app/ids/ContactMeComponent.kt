package app.ids

import app.component.Payload
import contactme.view.ContactMeViewComponent

/**
 * Entry point for the core ContactMe component.
 */
interface ContactMeComponent : Payload {
    /**
     * ContactMeComponentImpl throws here until its service provider has been set.
     */
    fun getViewComponent(): ContactMeViewComponent
}
