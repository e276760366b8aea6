/*
 * Supplies the survey screen texts. Each text is read from a Settings key on every access, with
 * the matching bundled string resource passed alongside. This class caches nothing, so a changed
 * setting shows up on the next read. Kotlin evaluates arguments first, so each getter loads its
 * resource string even when the setting exists.
 */
package app.resources.ids

import android.content.Context
import com.selbero.azimov.Settings

open class SurveyStringsReader(private val context: Context) : SurveyStrings {

    /**
     * Each key is the SEMANTICS_ prefix plus the resource name, so adding a text means adding both
     * under one name.
     */
    override val loginTitle: String
        get() = Settings.requireString("SEMANTICS_surveys_empty_view_login_title", context.getString(R.string.surveys_empty_view_login_title))

    override val loginSubtitle: String
        get() = Settings.requireString("SEMANTICS_surveys_empty_view_login_subtitle", context.getString(R.string.surveys_empty_view_login_subtitle))

    override val loginCallToAction: String
        get() = Settings.requireString("SEMANTICS_surveys_empty_view_login_call_to_action", context.getString(R.string.surveys_empty_view_login_call_to_action))

    override val errorTitle: String
        get() = Settings.requireString("SEMANTICS_surveys_empty_view_error_title", context.getString(R.string.surveys_empty_view_error_title))

    override val errorSubtitle: String
        get() = Settings.requireString("SEMANTICS_surveys_empty_view_error_subtitle", context.getString(R.string.surveys_empty_view_error_subtitle))

    override val emptyTitle: String
        get() = Settings.requireString("SEMANTICS_surveys_empty_view_empty_title", context.getString(R.string.surveys_empty_view_empty_title))

    override val emptySubtitle: String
        get() = Settings.requireString("SEMANTICS_surveys_empty_view_empty_subtitle", context.getString(R.string.surveys_empty_view_empty_subtitle))

    override val detailsSectionTitle: String
        get() = Settings.requireString("SEMANTICS_surveys_details_section_title", context.getString(R.string.surveys_details_section_title))

    override val detailsSectionSubtitle: String
        get() = Settings.requireString("SEMANTICS_surveys_details_section_subtitle", context.getString(R.string.surveys_details_section_subtitle))

    override val submitButtonTitle: String
        get() = Settings.requireString("SEMANTICS_surveys_submit_button_title", context.getString(R.string.surveys_submit_button_title))

    /**
     * Unlike the other getters, this property name drops the submit_button part that its key and
     * resource share.
     */
    override val submittedTitle: String
        get() = Settings.requireString("SEMANTICS_surveys_submit_button_submitted_title", context.getString(R.string.surveys_submit_button_submitted_title))
}
