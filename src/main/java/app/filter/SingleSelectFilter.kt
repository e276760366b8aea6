package app.filter

import app.component.shortcut.ObjectType
import filter.type.FilterType
import io.reactivex.Observable

/**
 * Abstract class capable of selecting one item from a [FilterItem]
 * @param sourceData source of the filter items
 * @param categoryType category among [ObjectType]
 * @param title title of the filter item
 */
abstract class SingleSelectFilter internal constructor(
        title: String,
        sourceData: Observable<List<FilterTreeItem>>,
        categoryType: ObjectType
) : CategoryFilter(title, sourceData, categoryType) {

    /**
     * The predicate from CategoryFilter still accepts any number of selected IDs; only the
     * selection mode differs.
     */
    override val selectionMode = FilterType.RangeType
}
