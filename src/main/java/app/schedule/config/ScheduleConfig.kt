package app.schedule.config

/**
 * Defines a configuration options that are supported by the library
 *
 */
interface ScheduleConfig {

    /**
     * the JSON array string of the enabled pages
     *
     */
    val pagesJson: String

    /**
     * Provides action bar layout
     */
    val actionBarLayout: String

    /**
     * if agenda item gaps are visible
     */
    val isAgendaGapsVisible: Boolean

    /**
     * if user is forced to login
     */
    val isAgendaForceLogin: Boolean

    /**
     * defines if filters are hidden
     */
    val isFiltersHidden: Boolean

    /**
     * a default time zone. UTC by default
     */
    val defaultTimezone: String

    /**
     * the session status configuration
     */
    val sessionStatus: String
}
