/*
 * Results that double as state reducers. Each builds a fresh ContactMeState and ignores
 * previousState, so no field carries over from one result to the next.
 */
package contactme.state

import app.mvi.StateReducer
import contactme.ContactMeScreen

sealed class ContactMeResult : StateReducer<ContactMeState>() {
    class ResetResult : ContactMeResult() {
        override fun reduce(previousState: ContactMeState): ContactMeState {
            // The defaults leave successful null and the status empty, clearing any earlier
            // completion.
            return ContactMeState(viewScreen = ContactMeScreen.Reset)
        }
    }
    data class RequestComplete(val successful: Boolean,
                               val contactMeStatus: String) : ContactMeResult() {
        override fun reduce(previousState: ContactMeState): ContactMeState {
            return ContactMeState(successful = successful,
                    contactMeStatus = contactMeStatus,
                    viewScreen = ContactMeScreen.Result)
        }
    }
}
