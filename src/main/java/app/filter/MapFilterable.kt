package app.filter

import actions.core.ActionItem
import actions.core.ActionKey
import app.filters.schedule.ScheduleMarker

/**
 * MapFilterable provides hash lookups for easy filter predicates
 */
interface MapFilterable: ScheduleMarker {

    /**
     * Hash map representing filter fields
     */
    val valueMap: Map<ActionKey, ActionItem>
}
