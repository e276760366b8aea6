package contactme.settings

import app.ids.R
import com.selbero.azimov.Settings

/**
 * Each getter reads its SEMANTICS_ key from Settings on every call, with nothing cached here. The
 * paired string resource is the default. The error and no-internet alert buttons share
 * R.string.alert_button as their default but use separate keys, so each can be overridden alone.
 * The terms link button key shares the terms and conditions link prefix read by
 * ContactMeTermsSettings.
 */
class ContactMeStringsSettings {
    /**
     * The settings string for the cancel button in the cancel alert.
     */
    fun getCancelButtonText(): String =
        Settings.requireString(
            "SEMANTICS_contact_me_cancel_alert_button_cancel", R.string.cancel_alert_button_cancel
        )
    /**
     * Text for the cancel alert's delete-draft button, defaulting to
     * R.string.cancel_alert_button_delete_draft.
     */
    fun getCancelAlertDeleteDraftButtonText(): String =
        Settings.requireString(
            "SEMANTICS_contact_me_cancel_alert_button_delete_draft",
            R.string.cancel_alert_button_delete_draft
        )

    /**
     * The settings string for the message in the cancel alert.
     */
    fun getCancelAlertMessage(): String =
        Settings.requireString(
            "SEMANTICS_contact_me_cancel_alert_message", R.string.cancel_alert_message
        )

    /**
     * The settings string for the title in the cancel alert.
     */
    fun getCancelAlertTitle(): String =
        Settings.requireString(
            "SEMANTICS_contact_me_cancel_alert_title", R.string.cancel_alert_title
        )

    /**
     * The settings string for the submitted text in the details display.
     */
    fun getSubmittedText(): String =
        Settings.requireString(
            "SEMANTICS_contact_me_details_display_submitted_text",
            R.string.details_display_submitted_text
        )

    /**
     * The settings string for the title of the view.
     */
    fun getViewTitle(): String =
        Settings.requireString(
            "SEMANTICS_contact_me_view_title", R.string.view_title
        )

    /**
     * The settings string for the header of the more details text box.
     */
    fun getMoreDetailsHeader(): String =
        Settings.requireString(
            "SEMANTICS_contact_me_more_details_header", R.string.more_details_header
        )

    /**
     * The settings string that is shown as the hint in the more details text box.
     */
    fun getMoreDetailsHint(): String =
        Settings.requireString(
            "SEMANTICS_contact_me_more_details_hint_text", R.string.more_details_hint_text
        )

    /**
     * The settings string for the button text in the error dialog.
     */
    fun getErrorAlertButtonText(): String =
        Settings.requireString(
            "SEMANTICS_contact_me_error_alert_button", R.string.alert_button
        )

    /**
     * The settings string for the message in the error dialog.
     */
    fun getErrorAlertMessage(): String =
        Settings.requireString(
            "SEMANTICS_contact_me_error_alert_message", R.string.error_alert_message
        )

    /**
     * The settings string for the title in the error dialog.
     */
    fun getErrorAlertTitle(): String =
        Settings.requireString(
            "SEMANTICS_contact_me_error_alert_title", R.string.error_alert_title
        )

    /**
     * The settings string for the button text in the alert dialog shown when the user has no internet connection.
     */
    fun getNoInternetAlertButtonText(): String =
        Settings.requireString(
            "SEMANTICS_contact_me_no_internet_alert_button", R.string.alert_button
        )

    /**
     * The settings string for the message in the alert dialog when the user has no internet connection.
     */
    fun getNoInternetAlertMessage(): String =
        Settings.requireString(
            "SEMANTICS_contact_me_no_internet_alert_message", R.string.no_internet_alert_message
        )

    /**
     * The settings string for the title in the alert dialog when the user has no internet connection.
     */
    fun getNoInternetAlertTitle(): String =
        Settings.requireString(
            "SEMANTICS_contact_me_no_internet_alert_title", R.string.no_internet_alert_title
        )

    /**
     * The settings string for the button text in the details display.
     */
    fun getDetailsDisplayButtonText(): String =
        Settings.requireString(
            "SEMANTICS_contact_me_details_display_button_text",
            R.string.details_display_button_text
        )

    /**
     * The settings string that is displayed on the button to submit the more details.
     */
    fun getSubmitButtonText(): String =
        Settings.requireString(
            "SEMANTICS_contact_me_submit_button_text", R.string.submit_button_text
        )

    /**
     * The settings string that is displayed as a message to say that the more details were added successfully.
     */
    fun getSuccessIndicatorMessage(): String =
        Settings.requireString(
            "SEMANTICS_contact_me_more_details_success_indicator",
            R.string.more_details_success_indicator
        )

    /**
     * The settings string for the terms of service text.
     */
    fun getTermsOfServiceText(): String = Settings.requireString(
        "SEMANTICS_contact_me_terms_of_service",
        R.string.terms_of_service
    )

    /**
     * The settings string that is displayed on the terms and conditions link button.
     */
    fun getTermsLinkButtonText(): String =
        Settings.requireString(
            "SEMANTICS_contact_me_more_details_enable_terms_and_conditions_link_button_text",
            R.string.terms_link_button_text
        )
}
