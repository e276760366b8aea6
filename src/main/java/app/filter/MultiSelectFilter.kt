package app.filter

import app.component.shortcut.ObjectType
import filter.type.FilterType
import io.reactivex.Observable

/**
 * Abstract class capable of selecting multiple items from a [FilterItem]
 * @param sourceData source of the filter items
 * @param categoryType category among [ObjectType]
 * @param title title of the filter item
 */
abstract class MultiSelectFilter internal constructor(
        title: String,
        sourceData: Observable<List<FilterTreeItem>>,
        categoryType: ObjectType
) : CategoryFilter(title, sourceData, categoryType) {

    /**
     * Any single selected ID matching one of the marker's nodes keeps that marker.
     */
    override val selectionMode = FilterType.ToggleType
}
