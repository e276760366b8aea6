/*
 * Fixes the MviViewModel type parameters to the contact-me intent, state and result types.
 */
package contactme.presenter

import app.mvi.MviViewModel
import contactme.intent.ContactMeIntent
import contactme.state.ContactMeResult
import contactme.state.ContactMeState

abstract class ContactMePresenterBase : MviViewModel<ContactMeIntent, ContactMeState, ContactMeResult>()
