/*
 * Supplies the text for the today screen's greetings, list section headers and carousel cards.
 * Each method passes a fixed SEMANTICS_ settings key and a matching FilterStringKeys value to
 * Settings.requireString and returns its result. Nothing is cached here, so every call reads
 * Settings again. TodaySessionGrouper calls only the three list header methods, and it keeps each
 * result after the first call.
 */
package app.greeting.today

import app.schedule.FilterStringKeys
import com.selbero.azimov.Settings

/**
 * The class is open, but its methods are final, so a subclass can add members but cannot change
 * these lookups.
 */
open class TodaySemantics {

    /**
     * Each greeting comes as a pair: the plain text and a name variant, each with its own key.
     */
    fun afternoonGreeting(): String {
        return Settings.requireString("SEMANTICS_today_greeting_afternoon", FilterStringKeys.todayGreetingAfternoon)
    }

    fun afternoonGreetingName(): String {
        return Settings.requireString("SEMANTICS_today_greeting_afternoon_name", FilterStringKeys.todayGreetingAfternoonName)
    }

    fun eveningGreeting(): String {
        return Settings.requireString("SEMANTICS_today_greeting_evening", FilterStringKeys.todayGreetingEvening)
    }

    fun eveningGreetingName(): String {
        return Settings.requireString("SEMANTICS_today_greeting_evening_name", FilterStringKeys.todayGreetingEveningName)
    }

    fun morningGreeting(): String {
        return Settings.requireString("SEMANTICS_today_greeting_morning", FilterStringKeys.todayGreetingMorning)
    }

    fun morningGreetingName(): String {
        return Settings.requireString("SEMANTICS_today_greeting_morning_name", FilterStringKeys.todayGreetingMorningName)
    }

    /**
     * This title comes from the sign-in list section key, while the next three come from the
     * today, tomorrow and upcoming sessions keys.
     */
    fun signInSectionTitle(): String {
        return Settings.requireString("SEMANTICS_today_list_section_sign_in", FilterStringKeys.todayListSectionSignIn)
    }

    fun todayHeader(): String {
        return Settings.requireString("SEMANTICS_today_list_section_today_header", FilterStringKeys.todayListSectionTodayHeader)
    }

    fun tomorrowHeader(): String {
        return Settings.requireString("SEMANTICS_today_list_section_tomorrow_header", FilterStringKeys.todayListSectionTomorrowHeader)
    }

    fun upcomingSessionsHeader(): String {
        return Settings.requireString("SEMANTICS_today_list_section_upcoming_sessions", FilterStringKeys.todayListSectionUpcomingSessions)
    }

    /**
     * The login card and the schedule card each have action, body and header texts under parallel
     * keys.
     */
    fun loginCardAction(): String {
        return Settings.requireString("SEMANTICS_today_carousel_login_card_action_text", FilterStringKeys.todayCarouselLoginCardActionText)
    }

    fun loginCardBody(): String {
        return Settings.requireString("SEMANTICS_today_carousel_login_card_body", FilterStringKeys.todayCarouselLoginCardBody)
    }

    fun loginCardHeader(): String {
        return Settings.requireString("SEMANTICS_today_carousel_login_card_header", FilterStringKeys.todayCarouselLoginCardHeader)
    }

    fun scheduleCardAction(): String {
        return Settings.requireString("SEMANTICS_today_carousel_schedule_card_action_text", FilterStringKeys.todayCarouselScheduleCardActionText)
    }

    fun scheduleCardBody(): String {
        return Settings.requireString("SEMANTICS_today_carousel_schedule_card_body", FilterStringKeys.todayCarouselScheduleCardBody)
    }

    fun scheduleCardHeader(): String {
        return Settings.requireString("SEMANTICS_today_carousel_schedule_card_header", FilterStringKeys.todayCarouselScheduleCardHeader)
    }

}
