package com.pritelor.reminders.feature.data.local

/**
 * Event columns read for reminders
 */
object ReminderColumns {

    /**
     * Names are qualified with their table, so they stay unambiguous in joined queries.
     */
    val columns = arrayOf("event.serial", "event.name", "event.time_start")
}
