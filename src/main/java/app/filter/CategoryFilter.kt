/*
 * Filters schedule markers by whether any of their tree node IDs of the configured object type
 * appear in a given list of strings. The source tree is passed through unchanged, and the default
 * selection is a fresh empty list on each read, so markers pass until a non-empty string list is
 * supplied.
 */
package app.filter

import app.component.shortcut.ObjectIdentifier
import app.component.shortcut.ObjectType
import app.filters.schedule.ScheduleMarker
import io.reactivex.Observable

/**
 * responsible for filtering where a [ScheduleMarker] is filterable by an object ID
 */
abstract class CategoryFilter internal constructor(
        override val title: String,
        private val sourceData: Observable<List<FilterTreeItem>>,
        protected open val categoryType: ObjectType
) : FilterItem<List<FilterTreeItem>, List<ObjectIdentifier>> {


    override fun observeSource(): Observable<List<FilterTreeItem>> = sourceData

    override val selection: List<ObjectIdentifier>
        get() = arrayListOf()

    override fun createPredicate(value: Any?): (ScheduleMarker) -> Boolean = {
        when {
            // Matching applies only to TreeFilterable markers with a non-empty all-string value;
            // any other marker or value (null, empty, mixed types) lets the marker through.
            it is TreeFilterable && value is List<*> && value.all { it is String } && value.isNotEmpty() -> {
                // Example: nodes "a" (matching type) and "b" (other type) with value ["b"] leave
                // an empty intersection, so the marker is rejected.
                val items = it.nodes
                        .filter { it.objectType == categoryType }
                        .map { it.id }.intersect(value as List<String>)

                items.isNotEmpty()
            }
            else -> true

        }
    }
}
