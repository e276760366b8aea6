/*
 * Three filter kinds that FilterViewFactory turns into widget views.
 */
package filter.type

interface FilterType {
    object ListType : FilterType
    object ToggleType : FilterType
    object RangeType : FilterType
}
