package app.schedule.query

/** Columns of the event queries (with venue joined), in the order eventFromCursor reads them. */
object EventColumns {
    fun all() = arrayOf(
        "event.serial",
        "event.name",
        "event.time_start",
        "event.time_stop",
        "event.picture_url",
        "venue.name",
        "event.sort_order",
        "(SELECT group_concat(ecl.event_category) FROM event_event_category_links ecl WHERE ecl.event = event.serial)",
        "(SELECT group_concat(vcl.venue_category) FROM venue_venue_category_links vcl WHERE vcl.venue = event.venue)",
        "event.details_display_type",
    )
}

/** Columns of event_category in the order sessionCategoryFromCursor reads them (no image id in the table). */
object CategoryColumns {
    fun all() = arrayOf("event_category.serial", "event_category.name", "NULL", "event_category.background_color")
}

/** Columns of venue_category in the order venueCategoryFromCursor reads them (no image id or colour in the table). */
object VenueColumns {
    fun all() = arrayOf("venue_category.serial", "venue_category.name", "NULL", "NULL")
}

/** Columns of data_extensions in the order extraDataFromCursor reads them. */
object DataExtensionColumns {
    fun all() = arrayOf("data_extensions.serial_ref", "data_extensions.key", "data_extensions.value")
}
