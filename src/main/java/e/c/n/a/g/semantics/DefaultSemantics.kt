/*
 * Supplies every schedule and agenda text through Settings, each paired with a FilterStringKeys
 * constant. Every property is a custom getter, so each read performs a new lookup and nothing is
 * cached, and the class is open so a subclass can override single texts. Most keys carry the
 * SEMANTICS_schedulev2_ prefix, but the empty-view, link-action, recommendation and gap-cell texts
 * use SEMANTICS_ alone, so each key must be copied exactly as written.
 */
package e.c.n.a.g.semantics

import com.selbero.azimov.Settings
import app.schedule.FilterStringKeys

open class DefaultSemantics : ScheduleSemantics {

    /**
     * These four texts use keys without the schedulev2 part; adding it would look up a different
     * setting.
     */
    override val scheduleEmptyViewEmptyTitle: String
        get() = Settings.requireString("SEMANTICS_schedule_empty_view_empty_title", FilterStringKeys.SCHEDULE_EMPTY_VIEW_EMPTY_TITLE)

    override val scheduleEmptyViewEmptySubtitle: String
        get() = Settings.requireString("SEMANTICS_schedule_empty_view_empty_subtitle", FilterStringKeys.SCHEDULE_EMPTY_VIEW_EMPTY_SUBTITLE)

    override val scheduleEmptyViewErrorTitle: String
        get() = Settings.requireString("SEMANTICS_schedule_empty_view_error_title", FilterStringKeys.SCHEDULE_EMPTY_VIEW_ERROR_TITLE)

    override val scheduleEmptyViewErrorSubtitle: String
        get() = Settings.requireString("SEMANTICS_schedule_empty_view_error_subtitle", FilterStringKeys.SCHEDULE_EMPTY_VIEW_ERROR_SUBTITLE)

    /**
     * Empty-day texts for the schedule tab; the agenda has its own pair below.
     */
    override val scheduleEmptyDayTitle: String
        get() = Settings.requireString("SEMANTICS_schedulev2_schedule_empty_day_title", FilterStringKeys.SCHEDULE_EMPTY_DAY_TITLE)

    override val scheduleEmptyDaySubtitle: String
        get() = Settings.requireString("SEMANTICS_schedulev2_schedule_empty_day_subtitle", FilterStringKeys.SCHEDULE_EMPTY_DAY_SUBTITLE)

    /**
     * Texts for an agenda that is empty overall, separate from the per-day pair that follows.
     */
    override val agendaEmptyTitle: String
        get() = Settings.requireString("SEMANTICS_schedulev2_agenda_empty_title", FilterStringKeys.AGENDA_EMPTY_TITLE)

    override val agendaEmptySubtitle: String
        get() = Settings.requireString("SEMANTICS_schedulev2_agenda_empty_subtitle", FilterStringKeys.AGENDA_EMPTY_SUBTITLE)

    override val agendaEmptyDayTitle: String
        get() = Settings.requireString("SEMANTICS_schedulev2_agenda_empty_day_title", FilterStringKeys.AGENDA_EMPTY_DAY_TITLE)

    override val agendaEmptyDaySubtitle: String
        get() = Settings.requireString("SEMANTICS_schedulev2_agenda_empty_day_subtitle", FilterStringKeys.AGENDA_EMPTY_DAY_SUBTITLE)

    /**
     * Shown when filtering leaves no items, as opposed to an empty schedule.
     */
    override val filteredListEmptyTitle: String
        get() = Settings.requireString("SEMANTICS_schedulev2_filtered_list_empty_title", FilterStringKeys.FILTERED_LIST_EMPTY_TITLE)

    override val filteredListEmptySubtitle: String
        get() = Settings.requireString("SEMANTICS_schedulev2_filtered_list_empty_subtitle", FilterStringKeys.FILTERED_LIST_EMPTY_SUBTITLE)

    /**
     * Texts for an agenda that needs the user to log in first.
     */
    override val agendaLoginRequiredEmptyTitle: String
        get() = Settings.requireString("SEMANTICS_schedulev2_agenda_login_required_empty_title", FilterStringKeys.AGENDA_LOGIN_REQUIRED_EMPTY_TITLE)

    override val agendaLoginRequiredEmptySubtitle: String
        get() = Settings.requireString("SEMANTICS_schedulev2_agenda_login_required_empty_subtitle", FilterStringKeys.AGENDA_LOGIN_REQUIRED_EMPTY_SUBTITLE)

    /**
     * Label for the agenda's login button, paired with the two login-required texts above.
     */
    override val agendaLoginButtonText: String
        get() = Settings.requireString("SEMANTICS_schedulev2_agenda_login_button_text", FilterStringKeys.AGENDA_LOGIN_BUTTON_TEXT)

    /**
     * agendaGapFilteredListTitle and filteredListTitle share the filtered_list part of their keys
     * but read separate settings.
     */
    override val agendaGapFilteredListTitle: String
        get() = Settings.requireString("SEMANTICS_schedulev2_agenda_gap_filtered_list_title", FilterStringKeys.AGENDA_GAP_FILTERED_LIST_TITLE)

    override val filteredListTitle: String
        get() = Settings.requireString("SEMANTICS_schedulev2_filtered_list_title", FilterStringKeys.FILTERED_LIST_TITLE)

    override val tabTitleAgenda: String
        get() = Settings.requireString("SEMANTICS_schedulev2_tab_title_agenda", FilterStringKeys.TAB_TITLE_AGENDA)

    override val tabTitleSchedule: String
        get() = Settings.requireString("SEMANTICS_schedulev2_tab_title_schedule", FilterStringKeys.TAB_TITLE_SCHEDULE)

    /**
     * From here to agendaGapCellActionText, keys again omit schedulev2.
     */
    override val watchLiveActionText: String
        get() = Settings.requireString("SEMANTICS_watch_live_action_text", FilterStringKeys.WATCH_LIVE_ACTION_TEXT)

    /**
     * Ticket, URL and document links each have their own action label key.
     */
    override val ticketLinkActionText: String
        get() = Settings.requireString("SEMANTICS_ticket_link_action_text", FilterStringKeys.TICKET_LINK_ACTION_TEXT)

    override val urlLinkActionText: String
        get() = Settings.requireString("SEMANTICS_url_link_action_text", FilterStringKeys.URL_LINK_ACTION_TEXT)

    override val documentLinkActionText: String
        get() = Settings.requireString("SEMANTICS_document_link_action_text", FilterStringKeys.DOCUMENT_LINK_ACTION_TEXT)

    override val sessionRecommendationReason: String
        get() = Settings.requireString("SEMANTICS_session_recommendation_reason", FilterStringKeys.SESSION_RECOMMENDATION_REASON)

    override val agendaGapCellActionText: String
        get() = Settings.requireString("SEMANTICS_agenda_gap_cell_action_text", FilterStringKeys.AGENDA_GAP_CELL_ACTION_TEXT)

    /**
     * The three filter titles are read by SessionTemporalFilter, VenueCategoryFilter and
     * SessionCategoryFilter when each filter is built, so a new value from Settings appears only
     * in filters created afterwards.
     */
    override val filtersTemporalTitle: String
        get() = Settings.requireString("SEMANTICS_schedulev2_filters_temporal_title", FilterStringKeys.FILTERS_TEMPORAL_TITLE)

    override val filtersVenueCategoryTitle: String
        get() = Settings.requireString("SEMANTICS_schedulev2_filters_venue_category_title", FilterStringKeys.FILTERS_VENUE_CATEGORY_TITLE)

    override val filtersSessionCategoryTitle: String
        get() = Settings.requireString("SEMANTICS_schedulev2_filters_session_category_title", FilterStringKeys.FILTERS_SESSION_CATEGORY_TITLE)
}
