package app.navigation.menu

import android.net.Uri

/**
 * An entry of the side menu: its icon, title and link uri (with the title as query parameter), its
 * options (JSON) and its position in the menu.
 */
data class NavMenuItem(
    val id: Int,
    val icon: String,
    val title: String,
    val uri: Uri,
    val options: String,
    val index: Int
) {
    val url: String
        get() = uri.toString()
    val path: String
        get() = uri.path ?: ""
}
