package contactme.settings

import app.ids.R
import com.selbero.azimov.Settings

/**
 * The link is off unless configured, because the flag defaults to false. The URL falls back to
 * R.string.terms_link_url.
 */
class ContactMeTermsSettings {
    /**
     * Returns true if the terms and conditions is enabled for contact me.
     *
     * @returns false by default.
     */
    fun isTermsLinkEnabled(): Boolean =
        Settings.getBoolean(
            "CONFIG_contact_me_more_details_enable_terms_and_conditions_link_enabled",
            false
        )

    /**
     * Returns the url for the terms and conditions link.
     *
     * @returns the url from the resources by default.
     */
    fun getTermsLinkUrl(): String =
        Settings.requireString(
            "CONFIG_contact_me_more_details_enable_terms_and_conditions_link_url",
            R.string.terms_link_url
        )
}
