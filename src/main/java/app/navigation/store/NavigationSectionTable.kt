/*
 * Names the section table, its device and sort columns, and the selected columns whose positions
 * the index constants mirror.
 */
package app.navigation.store

/**
 * Contract used for the navigation section table.
 */
object NavigationSectionTable {
    val tableName = "navigation_section"
    val deviceColumn = "device"
    val sortOrderColumn = "sort_order"
    val columns = arrayOf(
        "serial",
        "name",
        "pinned"
    )
    val serialIndex = 0
    val nameIndex = 1
    val pinnedIndex = 2
}
