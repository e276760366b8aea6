/*
 * Intents for ContactMePresenter: a display request, and a submission carrying a nullable id,
 * subtype and reason.
 */
package contactme.intent

import app.mvi.intent.MviIntent

sealed class ContactMeIntent : MviIntent {
    class DisplayIntent : ContactMeIntent()
    data class SubmitContactMe(val objId: String?, val subtype: String?, val contactMeReason: String?) : ContactMeIntent()
}
