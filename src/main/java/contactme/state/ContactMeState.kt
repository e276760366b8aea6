/*
 * Immutable view state: the screen to show, plus an outcome flag and status that stay null and
 * empty unless set.
 */
package contactme.state

import app.mvi.ViewState
import contactme.ContactMeScreen

class ContactMeState(val successful: Boolean? = null,
                     val contactMeStatus: String = "",
                     val viewScreen: ContactMeScreen): ViewState
