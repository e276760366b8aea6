/*
 * Names the navigation item table, its device and sort-order columns, and the projected columns
 * with the position each one is read at.
 */
package app.navigation.store

object NavigationItemTable {
    val tableName = "navigation_item"
    val deviceColumn = "device"
    val sortOrderColumn = "sort_order"
    val columns = arrayOf(
        "serial",
        "navigation_section",
        "icon",
        "name",
        "url",
        "options"
    )
    /**
     * Each index is the position of its name in columns, so the array and these indexes must
     * change together.
     */
    val idIndex = 0
    val sectionIdIndex = 1
    val iconIndex = 2
    val titleIndex = 3
    val linkUriIndex = 4
    val optionsIndex = 5
}
