package app.filter

import app.action.ActionKey
import app.action.ActionValue
import app.filters.schedule.ScheduleMarker

/**
 * MapFilterable provides hash lookups for easy filter predicates
 */
interface MapFilterable: ScheduleMarker {

    /**
     * Hash map representing filter fields
     */
    val valueMap: Map<ActionKey, ActionValue>
}
