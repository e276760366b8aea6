package app.filter

import app.component.shortcut.ObjectIdentifier
import app.filters.schedule.ScheduleMarker

/**
 * TreeFilterable connects [ScheduleMarker] with a list of filterable IDs
 */
interface TreeFilterable : ScheduleMarker {

    /**
     * IDs of the item in the filter tree
     */
    val nodes: List<ObjectIdentifier>
}
