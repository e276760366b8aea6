package com.pritelor.library.feature.today.view

/**
 * Base interface for all items in the list.
 */
interface ListItem {

    /**
     * A unique value to identify an item across updates.
     */
    val id: Any
}
