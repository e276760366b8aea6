/*
 * Supplies the user-facing texts of the matches screen. Each one is read on every access from a
 * settings string with a SEMANTICS_ key, falling back to a bundled string resource. They cover the
 * bottom bar, the empty and permission views, the badge, and the rating dialog with its buttons,
 * confirmations and failure message.
 */
package app.matches.feature

import app.core.modules.social.matches.R
import com.selbero.azimov.Settings

internal class DefaultRecommendationStrings : ActionStrings {

    override val onNow: String
        get() = Settings.requireString(
            "SEMANTICS_matches_bottom_bar_on_now",
            R.string.on_now
        )

    override val showAll: String
        get() = Settings.requireString(
            "SEMANTICS_matches_bottom_bar_show_all",
            R.string.show_all
        )

    override val emptyViewNoResultsTitle: String
        get() = Settings.requireString(
            "SEMANTICS_empty_view_no_results_title",
            R.string.empty_view_no_results_title
        )

    /**
     * Here the fallback is itself a settings lookup. The login title setting is tried next, and
     * only after that the tag login resource. The inner call's String result serves as the
     * fallback, not a resource id.
     */
    override val emptyViewLoginSubtitle: String
        get() = Settings.requireString(
            "SEMANTICS_empty_view_login_subtitle",
            Settings.requireString("SEMANTICS_tag_login_title", R.string.tag_login_title)
        )

    /**
     * Shares its fallback resource with noPermissionAttendeeList below, so both texts read the
     * same unless one of their settings is set.
     */
    override val attendeesPermissionViewSubtitle: String
        get() = Settings.requireString(
            "SEMANTICS_attendees_permission_view_subtitle",
            R.string.no_permission_attendee_list
        )

    override val noPermissionAttendeeList: String
        get() = Settings.requireString(
            "SEMANTICS_no_permission_attendee_list",
            R.string.no_permission_attendee_list
        )

    override val tagBadgeTitle: String
        get() = Settings.requireString("SEMANTICS_tag_badge_title", R.string.matches_no_badge)

    /**
     * This getter and the ones after it back the rating dialog: cancel, alert title and message,
     * positive and negative buttons with their confirmations, and the text for a failed response.
     */
    override val cancelButton: String
        get() = Settings.requireString(
            "SEMANTICS_recommendation_rating_cancel_button",
            R.string.recommendation_rating_cancel_button
        )

    /**
     * Because each getter builds its string anew, a changed setting shows on the next read without
     * recreating this object.
     */
    override val alertTitle: String
        get() = Settings.requireString(
            "SEMANTICS_recommendation_rating_alert_title",
            R.string.recommendation_rating_alert_title
        )

    override val alertMessage: String
        get() = Settings.requireString(
            "SEMANTICS_recommendation_rating_alert_message",
            R.string.recommendation_rating_alert_message
        )

    override val positiveButton: String
        get() = Settings.requireString(
            "SEMANTICS_recommendation_rating_positive_button",
            R.string.recommendation_rating_positive_button
        )

    override val positiveConfirmationMessage: String
        get() = Settings.requireString(
            "SEMANTICS_recommendation_rating_positive_confirmation_message",
            R.string.recommendation_rating_positive_confirmation_message
        )

    override val negativeButton: String
        get() = Settings.requireString(
            "SEMANTICS_recommendation_rating_negative_button",
            R.string.recommendation_rating_negative_button
        )

    override val negativeConfirmationMessage: String
        get() = Settings.requireString(
            "SEMANTICS_recommendation_rating_negative_confirmation_message",
            R.string.recommendation_rating_negative_confirmation_message
        )

    override val notSuccessfulResponseMessage: String
        get() = Settings.requireString(
            "SEMANTICS_recommendation_rating_not_successful_response_message",
            R.string.recommendation_rating_not_successful_response_message
        )

    override val descriptionMatches: String
        get() = Settings.requireString(
            "SEMANTICS_description_matches",
            R.string.description_matches
        )
}
