package app.filter

/**
 * Data filter tree items, capable of holding related items
 * parent child related
 * @param id ID of the item
 * @param name name of the filter tree item
 * @param children list of any children
 */
data class FilterTreeItem(
        val id: String,
        val name: String,
        val children: List<FilterTreeItem>)
