/*
 * Turns contact-me intents into result streams for an MVI view model. Display yields no results,
 * and submission calls the submit service with the object id, subtype, reason, the app info event
 * code and the external credentials from SyncPrefs. Each submission stream first emits
 * ResetResult, then maps the service response to RequestComplete, recording the request in
 * preferences along the way. Any error in the chain becomes RequestComplete(false, "failed").
 */
package contactme.presenter

import app.component.shortcut.AppInfoProvider
import app.component.shortcut.PrefsProvider
import app.component.shortcut.ProductManager
import com.selbero.azimov.contracts.AppPreferences
import com.selbero.azimov.services.SyncPrefs
import contactme.ContactMeScreen
import contactme.intent.ContactMeIntent
import contactme.view.ContactMeViewComponent
import contactme.state.ContactMeResult
import contactme.state.ContactMeState
import io.reactivex.Observable

open class ContactMePresenter(protected open val contactMeProvider: ContactMeViewComponent) : ContactMePresenterBase() {
    /**
     * Both credential getters read SyncPrefs on every access, so a submission uses the values
     * current at that moment.
     */
    val externalUserId: String
        get() = SyncPrefs.getExternalUserId()

    val externalToken: String
        get() = SyncPrefs.getExternalToken()

    /**
     * Resolved once per presenter and reused by every submission.
     */
    private val preferences: AppPreferences = PrefsProvider().getSyncPrefs()

    /**
     * The first intent is a display request, and the screen starts on the form from
     * initialState.
     */
    override val initialIntent: ContactMeIntent get() {
        return ContactMeIntent.DisplayIntent()
    }

    override val initialState: ContactMeState get() {
        return ContactMeState(viewScreen = ContactMeScreen.Form)
    }

    /**
     * The when is exhaustive over the sealed intent class without an else, so adding an intent
     * subtype forces a new branch here.
     */
    override fun mapIntent(intent: ContactMeIntent): Observable<ContactMeResult> {
        return when (intent) {
            is ContactMeIntent.DisplayIntent -> {
                displayView(intent)
            }
            is ContactMeIntent.SubmitContactMe -> {
                submitContactMe(intent)
            }
        }
    }

    /**
     * The empty create block emits no result, so no reducer runs for a display intent.
     */
    protected open fun displayView(intent: ContactMeIntent.DisplayIntent): Observable<ContactMeResult> {
        return Observable.create { }
    }


    /**
     * let passes the AppInfoProvider as it, which is used only to read the event code. The submit
     * call's emissions are then mapped through their success flag.
     */
    protected open fun submitContactMe(intent: ContactMeIntent.SubmitContactMe): Observable<ContactMeResult> {
        return ProductManager.getInstance()
                .getComponent(AppInfoProvider::class.java)
                .let {
                    // A null objId or event code is sent as an empty string; subtype and reason
                    // pass through unchanged.
                    contactMeProvider.submitService
                            .submit(intent.objId ?: "", intent.subtype, intent.contactMeReason,
                                    it.createAppInfo().eventCode ?: "",
                                    externalUserId,
                                    externalToken)
                }
                .map<ContactMeResult> {

                    // String plus on nullable values writes null as text: subtype "call" with
                    // objId "42" gives "call42", while a null subtype gives "null42".
                    val contactMeRequest = intent.subtype + intent.objId

                    // remember submitted requests, keyed by subtype and object id
                    if (preferences.contains("contactRequests")) {

                        (preferences.getStringSet("contactRequests", emptySet()) as? MutableSet<String>)?.apply {

                            // The as? cast yields null when the stored set is not a MutableSet,
                            // and the add is then skipped.
                            add(contactMeRequest)
                        }
                    } else {

                        // The first request creates the key with a one-element HashSet, written
                        // through the encrypted setter.
                        preferences.putEncryptedStringSet("contactRequests", HashSet(setOf(contactMeRequest)))
                    }

                    // Both branches report status "approved", and only the flag differs; the
                    // status "failed" comes only from onErrorReturn.
                    if (it.success) {

                        ContactMeResult.RequestComplete(true, "approved")
                    } else {
                        ContactMeResult.RequestComplete(false, "approved")
                    }
                }
                .startWith(ContactMeResult.ResetResult())
                .onErrorReturn { ContactMeResult.RequestComplete(false, "failed") }
    }
}
