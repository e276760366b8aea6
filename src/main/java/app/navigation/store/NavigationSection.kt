package app.navigation.store

/**
 * Each section is a holder for [NavigationItem]'s.
 *
 * @property id [NavigationSection] unique identifier.
 *
 * @property title [NavigationSection] title.
 *
 * @property pinned whether [NavigationSection] is pinned or not.
 */
data class NavigationSection(
    val id: Int,
    val title: String,
    val pinned: Boolean = false
)
