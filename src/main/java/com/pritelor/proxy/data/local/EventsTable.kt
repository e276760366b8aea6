package com.pritelor.proxy.data.local

/** Columns of a session row of the schedule database's event table (venue joined), in the order the invite source reads them. */
object EventsTable {
    @JvmStatic
    fun columns(): Array<String> = arrayOf("event.serial", "event.name", "event.time_start", "event.time_stop",
        "event.details_display_type", "venue.name", "event.name_index")
}
