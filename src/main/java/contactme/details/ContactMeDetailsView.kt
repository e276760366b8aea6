/*
 * A detail-page section. createContent reads the synced "contactRequests" string set to choose
 * between the submitted text and a button. The button opens a dialog form, and its submit builds a
 * presenter from the ContactMeComponent. A one-shot subscription waits for the first Result state
 * before the submit intent is sent. A successful result shows a toast and calls notifyListener;
 * any other result shows an error alert.
 */
package contactme.details

import android.app.AlertDialog
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import app.component.shortcut.PrefsProvider
import app.component.shortcut.ProductManager
import app.ids.ContactMeComponent
import com.selbero.azimov.contracts.TabHost
import com.selbero.azimov.model.DataObject
import com.selbero.azimov.section.DetailsSection
import contactme.ContactMeScreen
import contactme.intent.ContactMeIntent
import contactme.presenter.ContactMePresenter
import contactme.settings.ContactMeStringsSettings
import contactme.settings.ContactMeTermsSettings
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * The "contact_request" section of a detail page: a button opening the request form (more details and
 * the terms link), submitted through the ContactMeComponent's service; once requested it shows the
 * submitted text.
 */
class ContactMeDetailsView(cursor: Cursor, host: TabHost, item: DataObject) : DetailsSection(cursor, host, item) {
    private val strings = ContactMeStringsSettings()
    private val terms = ContactMeTermsSettings()
    /**
     * Falls back to the numeric serial as text when there is no original serial.
     */
    private val objId: String? = item.originalSerial ?: item.serial.toString()
    private val subtype: String? = item.typeName

    /**
     * The key is subtype and objId joined as text: subtype "session" with id "42" gives
     * "session42". Any other entry, or a missing set, means not submitted.
     */
    private fun isSubmitted() = PrefsProvider().getSyncPrefs()
        .getStringSet("contactRequests", emptySet())?.contains(subtype + objId) == true

    override fun createContent(container: ViewGroup): android.view.View {
        // Without an activity, an empty TextView stands in for the content.
        val activity = getActivity() ?: return TextView(container.context)
        return if (isSubmitted()) TextView(activity).apply { text = strings.getSubmittedText() }
        else Button(activity).apply {
            text = strings.getDetailsDisplayButtonText()
            setOnClickListener { showForm() }
        }
    }

    private fun showForm() {
        val activity = getActivity() ?: return
        val details = EditText(activity).apply { hint = strings.getMoreDetailsHint() }
        val form = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            addView(TextView(activity).apply { text = strings.getMoreDetailsHeader() })
            addView(details)
            // The terms button is added only when the link is enabled; it opens the URL through an
            // ACTION_VIEW intent.
            if (terms.isTermsLinkEnabled()) addView(Button(activity).apply {
                text = strings.getTermsLinkButtonText()
                setOnClickListener { activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(terms.getTermsLinkUrl()))) }
            })
        }
        // Cancel has no listener and only dismisses the dialog. Submit passes the typed text as it
        // is, so it can be empty.
        AlertDialog.Builder(activity).setTitle(strings.getViewTitle()).setView(form)
            .setNegativeButton(strings.getCancelButtonText(), null)
            .setPositiveButton(strings.getSubmitButtonText()) { _, _ -> submit(details.text.toString()) }
            .show()
    }

    private fun submit(reason: String) {
        // The component is looked up and a new presenter is built on every submit.
        val component = ProductManager.getInstance().getComponent(ContactMeComponent::class.java)
        val presenter = ContactMePresenter(component.getViewComponent())
        // Only the first state with the Result screen is taken, then the stream completes. It is
        // handled on the main thread, and the subscription is in place before sendIntent below
        // runs.
        presenter.states.filter { it.viewScreen == ContactMeScreen.Result }.firstElement()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { state ->
                val activity = getActivity() ?: return@subscribe
                // A null result counts as failure, like false.
                if (state.successful == true) {
                    android.widget.Toast.makeText(activity, strings.getSuccessIndicatorMessage(), android.widget.Toast.LENGTH_SHORT).show()
                    notifyListener()
                } else AlertDialog.Builder(activity).setTitle(strings.getErrorAlertTitle())
                    .setMessage(strings.getErrorAlertMessage()).setPositiveButton(strings.getErrorAlertButtonText(), null).show()
            }
        // objId and subtype may be null here.
        presenter.sendIntent(ContactMeIntent.SubmitContactMe(objId, subtype, reason))
    }
}
