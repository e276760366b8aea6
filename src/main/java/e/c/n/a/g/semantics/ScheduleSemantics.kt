/*
 * Read-only texts for the schedule screens. They cover titles and subtitles for each empty state
 * (whole schedule, error, empty day, agenda, filtered list, agenda needing login), tab and list
 * titles, labels of session actions, and the section titles of the filters.
 */
package e.c.n.a.g.semantics

/** Texts of the schedule screens, filters and session actions; DefaultSemantics reads them from Settings. */
interface ScheduleSemantics {
    val scheduleEmptyViewEmptyTitle: String
    val scheduleEmptyViewEmptySubtitle: String
    val scheduleEmptyViewErrorTitle: String
    val scheduleEmptyViewErrorSubtitle: String
    val scheduleEmptyDayTitle: String
    val scheduleEmptyDaySubtitle: String
    val agendaEmptyTitle: String
    val agendaEmptySubtitle: String
    val agendaEmptyDayTitle: String
    val agendaEmptyDaySubtitle: String
    val filteredListEmptyTitle: String
    val filteredListEmptySubtitle: String
    /**
     * The agenda's login-required state pairs its title and subtitle with a button label.
     */
    val agendaLoginRequiredEmptyTitle: String
    val agendaLoginRequiredEmptySubtitle: String
    val agendaLoginButtonText: String
    val agendaGapFilteredListTitle: String
    val filteredListTitle: String
    val tabTitleAgenda: String
    val tabTitleSchedule: String
    /**
     * Labels of a session's action buttons and cells.
     */
    val watchLiveActionText: String
    val ticketLinkActionText: String
    val urlLinkActionText: String
    val documentLinkActionText: String
    val sessionRecommendationReason: String
    val agendaGapCellActionText: String
    val filtersTemporalTitle: String
    val filtersVenueCategoryTitle: String
    val filtersSessionCategoryTitle: String
}
