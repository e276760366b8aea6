/*
 * Marks schedule items that no registered action accepts. apply maps each list from upstream and
 * wraps every MapFilterable item whose value map matches no action in FilteredScheduleItem. All
 * other items pass through unchanged. Actions are indexed by key once, at construction.
 */
package app.agenda.schedule

import actions.core.Action
import app.filter.MapFilterable
import app.schedule.repository.ScheduleItemsNamer
import app.schedule.model2.FilteredScheduleItem
import app.schedule.model2.ScheduleItem
import io.reactivex.Observable
import io.reactivex.ObservableSource

open class ActionFilterStage(actionSet: Set<Action>): ScheduleItemsNamer {
    /**
     * If two actions share a key, associateBy keeps only the last one.
     */
    private val actionsByKey = actionSet.associateBy { it.key }

    override fun apply(upstream: Observable<List<ScheduleItem>>): ObservableSource<List<ScheduleItem>> {
        return upstream
            .map<List<ScheduleItem>> { items ->
                items.map { item ->
                    when(item) {
                        is MapFilterable -> {
                            if (!matchesAnyAction(item)) {
                                FilteredScheduleItem(item)
                            } else {
                                item
                            }
                        }
                        else -> item
                    }
                }
            }
    }

    // True when an action is registered for one of the item's keys and accepts its value
    protected open fun matchesAnyAction(scheduleItem: MapFilterable): Boolean {
        // Stops at the first entry whose key has an action that accepts its value, so an empty map
        // yields false and the item is wrapped.
        return (scheduleItem.valueMap.entries)
            ?.asSequence()
            ?.any { (key, itemValue) ->
                actionsByKey[key]?.let { it.matcher(itemValue) } ?: false
            }
            ?: false
    }
}
