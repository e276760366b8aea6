package app.navigation.store

import android.net.Uri

/**
 * Side menu item.
 *
 * @property id [NavigationItem] unique identifier.
 *
 * @property sectionId section to which a [NavigationItem] belongs.
 *
 * @property icon Menu item icon.
 *
 * @property title Menu item title.
 *
 * @property linkUri Menu item link uri.
 *
 * @property options Menu item options blob.
 */
data class NavigationItem(
    val id: Int,
    val sectionId: Int,
    val icon: String,
    val title: String,
    val linkUri: Uri,
    val options: String = ""
) {
    /**
     * Same value as id, exposed under a second name.
     */
    val itemId: Int
        get() = id
}
