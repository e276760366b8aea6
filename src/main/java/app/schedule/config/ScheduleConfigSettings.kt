/*
 * Reads every schedule option from Settings on each property access without caching, so a changed
 * setting is seen on the next read.
 */
package app.schedule.config

import app.schedule.R
import com.selbero.azimov.Settings

/**
 * the settings implementation
 */
open class ScheduleConfigSettings : ScheduleConfig {

    constructor()

    /**
     * Falls back to a string resource when the key is absent.
     */
    override val pagesJson: String
        get() = Settings.requireString("CONFIG_schedule_v2_pages", R.string.schedule_v2_pages_default)

    override val actionBarLayout: String
        get() = Settings.requireString("CONFIG_schedule_v2_action_bar_layout", R.string.schedule_v2_action_bar_layout_default)

    /**
     * The boolean flags here all pass false as their fallback.
     */
    override val isAgendaGapsVisible: Boolean
        get() = Settings.getBoolean("CONFIG_schedule_v2_agenda_gaps_visible", false)

    override val isAgendaForceLogin: Boolean
        get() = Settings.getBoolean("CONFIG_schedule_v2_agenda_force_login", false)

    /**
     * The literal "UTC" is the fallback.
     */
    override val defaultTimezone: String
        get() = Settings.requireString("CONFIG_default_timezone", "UTC")

    override val sessionStatus: String
        get() = Settings.requireString("CONFIG_schedule_v2_session_status", R.string.schedule_v2_session_status_default)

    override val isFiltersHidden: Boolean
        get() = Settings.getBoolean("CONFIG_schedule_v2_hide_filters", false)
}
