package app.schedule

/** Plural resources of the filter counts. */
object FilterPlurals {
    val FILTER_COUNT = R.plurals.schedule_filter_count
    val ITEM_COUNT = R.plurals.schedule_item_count
    val RESULT_COUNT = R.plurals.schedule_result_count
}
